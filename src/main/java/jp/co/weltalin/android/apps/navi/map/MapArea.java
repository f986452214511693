/*
 * Holds a named rectangular map area with start and end coordinates; update overwrites every
 * field, and the constructor delegates to it.
 */
package jp.co.weltalin.android.apps.navi.map;

import com.mapbox.maps.CoordinateBounds;

import jp.co.weltalin.android.apps.navi.utility.GeoHash;

/**
 * マップエリアの情報
 */
public class MapArea {
    /**
     * 緯度・経度の矩形範囲
     */
    public CoordinateBounds bounds;
    /**
     * エリアの名前
     */
    public String name;
    /**
     * 開始座標
     */
    public LatLng startPoint;
    /**
     * 終了座標
     */
    public LatLng endPoint;

    public MapArea(String name, CoordinateBounds bounds, LatLng startPoint, LatLng endPoint) {
        // The area owns these two LatLng objects, and update copies coordinates into them instead
        // of keeping the caller's objects, so later changes to the passed LatLngs do not affect
        // this area.
        this.startPoint = new LatLng();
        this.endPoint = new LatLng();
        update(name, bounds, startPoint, endPoint);
    }

    /**
     * マップエリアの情報を更新
     */
    public void update(String name, CoordinateBounds bounds, LatLng startPoint, LatLng endPoint) {
        this.bounds = bounds;
        this.name = name;
        GeoHash.decodeValue(name);
        // startPoint and endPoint must be non-null, because their fields are read directly.
        this.startPoint.latitude = startPoint.latitude;
        this.startPoint.longitude = startPoint.longitude;
        this.endPoint.latitude = endPoint.latitude;
        this.endPoint.longitude = endPoint.longitude;
    }
}
