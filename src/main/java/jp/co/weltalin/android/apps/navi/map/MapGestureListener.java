package jp.co.weltalin.android.apps.navi.map;

/**
 * マップジェスチャーリスナ
 */
public interface MapGestureListener {

    /**
     * タッチ
     */
    void onTouch();

    /**
     * 長押し
     * 
     * @param position
     *            押下位置座標
     */
    void onLongPress(LatLng position);

    /**
     * シングルタップ
     * 
     * @param position
     *            タップ位置座標
     */
    void onSingleTap(LatLng position);

    /**
     * Called with the map bearing when the user rotates the map.
     */
    void onRotate(double bearing);

    /**
     * Called with the new zoom level when the zoom changes.
     */
    void onZoomChange(double zoom);

    /**
     * ピッチ操作
     * 
     * @param tilt
     *            角度
     */
    void onTilted(double tilt);

    /**
     * スクロール等
     * 
     * @param touchPosition
     *            タッチの現在地
     * @param diffX
     *            差分移動 x
     * @param diffY
     *            差分移動 y
     * @param zoom
     *            ズーム
     */
    void onTouchMove(LatLng touchPosition, double diffX, double diffY, double zoom);

}
