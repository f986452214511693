/*
 * Contract for building one detail sub-view from the feature and search data, optionally reusing a
 * view, inside the given container.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;
import android.view.ViewGroup;

import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

/**
 * Creates and initializes view elements.
 */
public interface ViewFactory {
    View createView(JSONObject searchResultsFeature,
                    SearchedData data,
                    View reusedView,
                    ViewGroup containerView);
}
