/*
 * Fixed default values for map orientation, vehicle profile, color and display appearance, and
 * voice volume, kept as static final enum constants with no logic.
 */
package navi.settings2;

import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;

public class DefaultNaviSettings {
    /**
     * Differs from MapSettings.azimuthMode, which is HEADING_UP.
     */
    public static final MapAzimuthMode azimuthMode = MapAzimuthMode.NORTH_UP;
    public static final VehicleCategory category = VehicleCategory.GASOLINE_CAR;
    public static final ColorScheme colorScheme = ColorScheme.AUTOMATIC;
    public static final DisplayMode displayMode = DisplayMode.AUTO;
    public static final VehicleClassification classification = VehicleClassification.STANDARD;
    public static final VehicleWeight weight = VehicleWeight.UNDER_ONE_HALF;
    public static final NavigationVoiceVolume voiceVolume = NavigationVoiceVolume.LARGEVOLUME;
}
