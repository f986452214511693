/*
 * Holds one searched position to place on the map: a label, a coordinate and a marker type. The
 * constructor stores a new LatLng built from the given latitude and longitude, so the caller's
 * object is not kept. A null point leaves the default LatLng(), a null marker type leaves
 * NO_DATA_MARKER, and the label may be null.
 */
package jp.co.weltalin.android.apps.navi.model;

import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.figures.SearchedLocationFigures;

/**
 * 検索結果位置
 */
public class SearchedLocation {
    private String label;
    private LatLng point = new LatLng();
    private SearchedLocationFigures.SearchedLocationMarkerType markerType = SearchedLocationFigures.SearchedLocationMarkerType.NO_DATA_MARKER;

    public String getLabel() {
        return this.label;
    }

    public LatLng getPoint() {
        return this.point;
    }

    public SearchedLocationFigures.SearchedLocationMarkerType getMarkerType() {
        return this.markerType;
    }

    public SearchedLocation(LatLng latLng, SearchedLocationFigures.SearchedLocationMarkerType searchedLocationMarkerType, String label) {
        if (latLng != null) {
            this.point = new LatLng(latLng.latitude, latLng.longitude);
        }
        if (searchedLocationMarkerType != null) {
            this.markerType = searchedLocationMarkerType;
        }
        this.label = label;
    }
}
