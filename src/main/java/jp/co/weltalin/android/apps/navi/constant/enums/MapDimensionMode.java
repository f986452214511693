/*
 * Two map view modes; getDimensionMode maps an exact constant name such as "THREE_DIMENSIONS" back
 * to the constant and returns null for null or any other string.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

public enum  MapDimensionMode {

    TWO_DIMENSIONS,
    THREE_DIMENSIONS;

    public static MapDimensionMode getDimensionMode(String dimensionMode) {
        MapDimensionMode[] list = MapDimensionMode.values();
        for (MapDimensionMode dimensionmode : list) {
            if (dimensionmode.toString().equals(dimensionMode)) {
                return dimensionmode;
            }
        }
        return null;
    }

}
