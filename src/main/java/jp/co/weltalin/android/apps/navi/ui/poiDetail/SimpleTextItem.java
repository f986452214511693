/*
 * Shows a module's text in a single text row, and hides the row when PoiModuleParser returns empty
 * text for the given name.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

/**
 * 店舗詳細量項目表示時使用
 */
class SimpleTextItem extends DetailRow {

    SimpleTextItem(String id, String fieldName, View.OnClickListener onClickListener) {
        super(id, fieldName);
    }

    @Override
    int getLayoutId() {
        return R.layout.view_search_detail_cell_wrapper_text;
    }

    @Override
    View bindRow(JSONObject searchResultsFeature,
                 final SearchedData data,
                 final String supplementName,
                 View view) {
        TextView textView = view.findViewById(R.id.detail_textview_text);
        String node = PoiModuleParser.INSTANCE.getModuleText(searchResultsFeature, supplementName);
        // Unlike JoinedListItem, this expects a non-null result from getModuleText. An empty
        // result hides the row instead of showing a blank cell.
        if (node.length() > 0) {
            textView.setText(node);
        } else {
            view.setVisibility(View.GONE);
        }

        return view;
    }

}
