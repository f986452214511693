/*
 * Shows a list of factory-built sub-views in the "poi_items" container. bindView makes the
 * container visible, then appends one view per factory in list order.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

/**
 * Container for a collection of subviews.
 */
class ViewItemGroup implements DetailSection {

    ArrayList<ViewFactory> views;

    ViewItemGroup(List<ViewFactory> views) {
        // The list is copied, so later changes to the caller's list do not affect this group.
        this.views = new ArrayList<>(views);
    }

    @Override
    public View bindView(JSONObject searchResultsFeature,
                         final SearchedData data,
                         final View view,
                         final MainActivity activity) {
        ViewGroup child = view.findViewById(R.id.poi_items);
        child.setVisibility(View.VISIBLE);

        // Append each created view to the container.
        for (ViewFactory factory : views) {
            // Passing null as reusedView makes each factory build a fresh view. Views are appended
            // after any children the container already has.
            View added = factory.createView(searchResultsFeature, data, null, child);
            child.addView(added);
        }

        return view;
    }

    @Override
    public void release() {}
}
