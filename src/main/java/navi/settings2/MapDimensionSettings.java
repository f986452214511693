/*
 * Holds a single two-dimensional map mode constant; MapSettings uses three dimensions instead.
 */
package navi.settings2;

import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;

public class MapDimensionSettings {
    public static final MapDimensionMode dimensionMode = MapDimensionMode.TWO_DIMENSIONS;
}
