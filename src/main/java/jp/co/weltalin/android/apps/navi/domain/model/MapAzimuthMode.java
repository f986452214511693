/*
 * Three map orientation modes, heading-up, north-up and free, plus a lookup that turns a stored
 * name back into a constant.
 */
package jp.co.weltalin.android.apps.navi.domain.model;

public enum MapAzimuthMode {
    HEADING_UP,      // 進行方向アップ（デフォルト）
    NORTH_UP,        // 北アップ
    FREE;            // フリー

    /**
     * @param name String
     * @return MapAzimuthMode
     */
    public static MapAzimuthMode getAzimuthMode(String name) {
        // An unknown name makes valueOf throw IllegalArgumentException, which falls back to
        // HEADING_UP; for example "NORTH_UP" gives NORTH_UP but "north_up" gives HEADING_UP.
        try {
            return MapAzimuthMode.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return HEADING_UP;
        }
    }
}
