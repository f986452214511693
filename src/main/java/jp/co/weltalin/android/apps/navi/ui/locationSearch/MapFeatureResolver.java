/*
 * Turns a map tap into a search condition by querying the features rendered at the tap point. It
 * takes the first feature with a non-empty "source_id" property and reads that feature's geometry
 * coordinates as longitude then latitude. The result is null when no feature has such a property,
 * or when that first named feature lacks a two-element coordinates array. Once a named feature is
 * found, later features are not examined, even if its coordinates cannot be read.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import android.text.TextUtils;

import com.mapbox.geojson.Feature;
import com.mapbox.maps.MapboxMap;

import java.util.List;

import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import app.map.MapUtilsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFeatureResolver {

    public static SearchCondition resolveLocation(MapboxMap map, LatLng tapPosition) {
        SearchCondition searchCondition = null;

        LatLng searchLocation = null;
        String name = null;

        List<Feature> features = MapUtilsKt.queryRenderedFeaturesAtPoint(map, tapPosition.toPoint(), null);

        for(Feature feature : features) {

            // name keeps the value of the last feature examined, so the check after the loop
            // rejects the case where every feature lacked it.
            name = feature.getStringProperty("source_id");

            if (TextUtils.isEmpty(name)) {
                continue;
            }


            try {
                JSONObject json = feature.geometry() != null ? new JSONObject(feature.geometry().toJson()) : null;
                JSONArray coords = json != null ? json.getJSONArray("coordinates") : null;
                if (coords == null || coords.length() != 2) {
                    searchLocation = null;
                } else {
                    // GeoJSON stores longitude first, so index 1 is latitude: coordinates [139.7,
                    // 35.6] give LatLng(35.6, 139.7).
                    searchLocation = new LatLng (coords.getDouble(1), coords.getDouble(0));
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
                searchLocation = null;
            }

            break;
        }

        if (!TextUtils.isEmpty(name) && searchLocation != null) {
            searchCondition = new SearchCondition();
            searchCondition.setNotate(name);
            searchCondition.setLatLng(searchLocation);
        }

        return searchCondition;
    }
}
