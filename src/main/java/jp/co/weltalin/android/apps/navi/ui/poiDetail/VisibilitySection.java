/*
 * Section that only reveals one child view, chosen by id, and ignores the feature and search data.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

class VisibilitySection implements DetailSection {

    private final int viewId;

    VisibilitySection(int viewId) {
        this.viewId = viewId;
    }

    @Override
    public View bindView(JSONObject searchResultsPoi,
                         final SearchedData data,
                         final View view,
                         MainActivity activity) {
        // The id must exist inside the given view, because setVisibility is called on the lookup
        // result without a null check.
        View child = view.findViewById(viewId);
        child.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void release() {}
}
