/*
 * Pairs a map coordinate with a marker type for a personal location, and fills in defaults when
 * either constructor argument is null.
 */
package jp.co.weltalin.android.apps.navi.model;

import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.figures.RegisterLocationFigures;

/**
 * パーソナル地点を表現するモデルクラス
 */
public final class PersonalLocation {

    /** 座標 */
    private LatLng point = new LatLng();

    /** 地点マーカー種別 */
    private RegisterLocationFigures.PersonalLocationMarkerType markerType =
            RegisterLocationFigures.PersonalLocationMarkerType.NO_DATA_MARKER;

    /**
     * コンストラクタ
     * @param latLng 座標
     * @param markerType 地点マーカー種別
     */
    public PersonalLocation(LatLng latLng, RegisterLocationFigures.PersonalLocationMarkerType markerType) {

        // Copies the coordinates into a new LatLng so that later changes to the caller's object do
        // not reach this one; a null latLng keeps the default point.
        if (latLng != null) {
            point = new LatLng(latLng.latitude, latLng.longitude);
        }

        // A null marker type keeps NO_DATA_MARKER.
        if (markerType != null) {
            this.markerType = markerType;
        }

    }

    /**
     * コンストラクタ
     * @param lat 緯度
     * @param lon 経度
     * @param markerType 地点マーカー種別
     */
    public PersonalLocation(double lat, double lon, RegisterLocationFigures.PersonalLocationMarkerType markerType) {
        this(new LatLng(lat, lon), markerType);
    }

    /**
     * 座標を取得する
     * @return 座標
     */
    public final LatLng getPoint() {
        // Returns the held LatLng itself, not a copy.
        return this.point;
    }

    /**
     * 地点マーカー種別を取得する
     * @return マーカー種別
     */
    public final RegisterLocationFigures.PersonalLocationMarkerType getMarkerType() {
        return this.markerType;
    }
}
