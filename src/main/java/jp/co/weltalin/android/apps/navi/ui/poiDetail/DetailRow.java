/*
 * Base for one POI detail row. createView inflates the row layout, sets its title text, and passes
 * the view to the subclass's bindRow with the stored key. Subclasses supply the layout through
 * getLayoutId and fill the row in bindRow.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

/**
 * 상세 row.
 */
public abstract class DetailRow implements ViewFactory {

	private final String title;
	private final String key;

	DetailRow(String parentTitle, String titleKey) {
		title = parentTitle;
		key = titleKey;
	}

	@Override
	public View createView(JSONObject data, SearchedData searchedData, View convertView, ViewGroup parent) {
		View view = inflateRow(convertView, parent);

		TextView titleView = (TextView)view.findViewById(R.id.title);
		titleView.setText(title);

		return bindRow(data, searchedData, key, view);
	}

	/**
	 * convertView is ignored and a new view is inflated on each call. It is not attached to
	 * parent, which only supplies layout parameters.
	 */
	public View inflateRow( View convertView, ViewGroup parent ) {
		return LayoutInflater.from(parent.getContext())
						.inflate(getLayoutId(), parent, false);
	}

	abstract int getLayoutId();
	abstract View bindRow(JSONObject parent, SearchedData searchedData, String titleKey, View view);
}
