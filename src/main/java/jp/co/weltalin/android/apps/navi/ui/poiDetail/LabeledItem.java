/*
 * Shows a yes/no style label row. lookupLabel maps the POI's boolean supplement to key 1 (true) or
 * 2 (false), and falls back to the searched data's drive-through type when the POI has no
 * supplements. bindRow shows the text stored in labels for that key, and hides the row when no
 * label matches or the JSON cannot be read.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI詳細の量項目の真偽値に応じて
 * labelsの値を選び出して表示
 */
public class LabeledItem extends DetailRow {

    /**
     * Maps a label key to its display text. Keys 1 and 2 come from the supplement boolean, and any
     * other key comes from getDriveThroughType.
     */
    private final SparseArray<String> labels;

    LabeledItem(String fieldName, String key, SparseArray<String> labels) {
        super(fieldName, key);
        this.labels = labels;
    }

    @Override
    int getLayoutId() {
        return R.layout.view_search_detail_cell_wrapper_labeled;
    }

    @Override
    View bindRow(JSONObject searchResultsFeature,
                 final SearchedData data,
                 final String supplementName,
                 View view) {

        TextView textView = view.findViewById(R.id.text);
        try {
            String labelText = lookupLabel(searchResultsFeature, data, supplementName);
            // A key with no entry in labels yields "", so an unmapped key hides the row instead of
            // showing a blank line.
            if (labelText.length() == 0) {
                view.setVisibility(View.GONE);
            } else {
                textView.setText(labelText);
            }
        } catch (JSONException e) {
            view.setVisibility(View.GONE);
        }

        return view;
    }

    String lookupLabel(JSONObject searchResultsFeature,
        final SearchedData data,
        final String supplementName)
            throws JSONException {
        int labelType; // labelsのキー
        JSONObject supplements = searchResultsFeature.optJSONObject("supplements");
        if (supplements != null) {
            /* POIにsupplementsがある場合 */
            if (supplements.getBoolean(supplementName)){
                labelType = 1;
            } else {
                labelType = 2;
            }
        } else {
            /* POIにsupplementsが無い場合は検索データのドライブスルー種別を使う */
            labelType = data.getDriveThroughType();
        }
        // The "" default keeps the return value non-null, which the length check in bindRow relies
        // on.
        return labels.get(labelType, "");
    }

}
