/*
 * Fills a detail row's text view with the string from getDetailText. The whole row is hidden when
 * that string is null or empty, or when getDetailText throws JSONException. Subclasses supply only
 * that string.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TextDetailRow extends DetailRow {

	TextDetailRow( String parentTitle, String titleKey ) {
		super(parentTitle,titleKey);
	}

	@Override
	View bindRow(JSONObject parent, SearchedData searchedData, String titleKey, View view) {
		TextView text = (TextView)view.findViewById(R.id.text);

		try {
			String detail = getDetailText(parent, titleKey);
			DebugLog.writeInfo("devuser", detail);
			if(detail == null || detail.length() == 0) {
				// GONE takes the row out of the layout, not just its content.
				view.setVisibility(View.GONE);
			} else {
				text.setText(detail);
			}
		} catch(JSONException e) {
			// Only JSONException is caught here; any other exception from a subclass propagates.
			view.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	int getLayoutId() {
		return 2131493175;
	}

	//subclass이 implement
	abstract String getDetailText( JSONObject json, String titleKey) throws JSONException;
}
