/*
 * Contract for one section of the POI detail screen: bindView fills the given view from the search
 * feature and data, and release frees per-section resources.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

import org.json.JSONObject;

interface DetailSection {
    View bindView(JSONObject searchResultsFeature,
                  SearchedData data,
                  View view,
                  MainActivity activity);

    void release();
}
