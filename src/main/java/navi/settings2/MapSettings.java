/*
 * Fixed map presentation constants: a three-dimensional view, heading-up orientation and
 * arrival-time destination info. The first two differ from MapDimensionSettings and
 * DefaultNaviSettings.
 */
package navi.settings2;

import jp.co.weltalin.android.apps.navi.constant.enums.DestinationInfoType;
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;

public class MapSettings {
    public static final MapDimensionMode dimensionMode = MapDimensionMode.THREE_DIMENSIONS;
    public static final MapAzimuthMode azimuthMode = MapAzimuthMode.HEADING_UP;
    public static final DestinationInfoType infoType = DestinationInfoType.TIME_OF_ARRIVAL;
}
