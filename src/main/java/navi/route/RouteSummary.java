/*
 * Pairs a coordinate list with a line feature; the field named feature holds the list and routes
 * holds the Feature. getRoutes returns a shallow copy of the list. getFeature returns null when
 * the constructor got a null line.
 */
package navi.route;

import com.mapbox.geojson.Feature;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.map.LatLng;

public class RouteSummary {
    private ArrayList<LatLng> feature = new ArrayList<>();
    private Feature routes;
    public RouteSummary(ArrayList<LatLng> routeGeo, Feature line) {
        this.feature = routeGeo;
        if (line != null) {
            this.routes = line;
        }
    }

    public Feature getFeature() {
        return this.routes;
    }

    public ArrayList<LatLng> getRoutes() {
        return new ArrayList<LatLng>(this.feature);
    }
}
