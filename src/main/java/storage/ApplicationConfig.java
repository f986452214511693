package storage;

import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.domain.model.IconType;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;

/**
 * The app's own settings and flags.
 */
public class ApplicationConfig {
    private final PreferenceStore store;
    private final int cacheSize;

    public ApplicationConfig(StoreFactory factory, int cacheSize) {
        this.store = factory.open("application_config");
        this.cacheSize = cacheSize;
    }

    public Preference<Boolean> parkingPlacePending() {
        return store.booleanPreference("parking_place_pending", false);
    }

    public Preference<Boolean> parkingPlaceRecorded() {
        return store.booleanPreference("parking_place_recorded", false);
    }

    public Preference<Boolean> getParkingPlaceFlag() {
        return store.booleanPreference("parking_place_flag", false);
    }

    public Preference<Boolean> getShortcutShown() {
        return store.booleanPreference("shortcut_shown", false);
    }

    public Preference<Boolean> getCameraPermissionRequested() {
        return store.booleanPreference("camera_permission_requested", false);
    }

    public Preference<Boolean> getMicPermissionRequested() {
        return store.booleanPreference("mic_permission_requested", false);
    }

    /** Whether the link to the EV charger (EvnoNix) is set up; the connect screen's switch. */
    public Preference<Boolean> evnoNixSetup() {
        return store.booleanPreference("evnonix_setup", false);
    }

    public Preference<Boolean> getFeedbackFlag() {
        return store.booleanPreference("feedback_flag", false);
    }

    public Preference<Boolean> getParkingChargeDialogShown() {
        return store.booleanPreference("parking_charge_dialog_shown", false);
    }

    public Preference<Boolean> driveRecordEnabled() {
        return store.booleanPreference("drive_record_enabled", false);
    }

    public Preference<Boolean> signedIn() {
        return store.booleanPreference("signed_in", false);
    }

    public Preference<Long> getLastShownTime() {
        return store.longPreference("last_shown_time", 0L);
    }

    public Preference<Long> myCarBubbleClosedTime() {
        return store.longPreference("my_car_bubble_closed_time", 0L);
    }

    /** Notices updated before this time (seconds) count as outdated. */
    public Preference<Long> getCutoffTime() {
        return store.longPreference("notification_cutoff_time", 0L);
    }

    // map display
    public Preference<MapAzimuthMode> azimuthMode() {
        return new EnumPreference<>(store, "azimuth_mode", MapAzimuthMode.class, MapAzimuthMode.HEADING_UP);
    }

    public Preference<ColorScheme> colorScheme() {
        return new EnumPreference<>(store, "color_scheme", ColorScheme.class, ColorScheme.DAYTIME);
    }

    public Preference<DisplayMode> displayMode() {
        return new EnumPreference<>(store, "display_mode", DisplayMode.class, DisplayMode.AUTO);
    }

    public Preference<IconType> iconType() {
        return new EnumPreference<>(store, "icon_type", IconType.class, IconType.values()[0]);
    }

    public Preference<Integer> carIcon() {
        return store.intPreference("car_icon", 0);
    }

    public Preference<Boolean> compassVisible() {
        return store.booleanPreference("compass_visible", true);
    }

    public Preference<Boolean> hideRoutes() {
        return store.booleanPreference("hide_routes", false);
    }

    public Preference<Boolean> tiltEnabled() {
        return store.booleanPreference("tilt_enabled", true);
    }

    public Preference<Boolean> rotateEnabled() {
        return store.booleanPreference("rotate_enabled", true);
    }

    public Preference<Boolean> showTraffic() {
        return store.booleanPreference("show_traffic", true);
    }

    public Preference<Boolean> safeDriving() {
        return store.booleanPreference("safe_driving", false);
    }

    public Preference<Boolean> showRouteLine() {
        return store.booleanPreference("show_route_line", true);
    }

    /** The settings screen's drive record switch, as NaviController names it. */
    public Preference<Boolean> showLandmark() {
        return driveRecordEnabled();
    }

    public Preference<Boolean> showBuildings() {
        return store.booleanPreference("show_buildings", true);
    }

    // vehicle and voice
    public Preference<VehicleClassification> vehicleClassification() {
        return new EnumPreference<>(store, "vehicle_classification", VehicleClassification.class, VehicleClassification.STANDARD);
    }

    public Preference<VehicleWeight> vehicleWeight() {
        return new EnumPreference<>(store, "vehicle_weight", VehicleWeight.class, VehicleWeight.UNDER_ONE);
    }

    public Preference<VehicleCategory> vehicleCategory() {
        return new EnumPreference<>(store, "vehicle_category", VehicleCategory.class, VehicleCategory.GASOLINE_CAR);
    }

    public Preference<NavigationVoiceVolume> voiceVolume() {
        return new EnumPreference<>(store, "voice_volume", NavigationVoiceVolume.class, NavigationVoiceVolume.MEDIUMVOLUME);
    }

    // drive record
    public Preference<Boolean> enableDriveRecord() {
        return driveRecordEnabled();
    }

    public Preference<Integer> score() {
        return store.intPreference("score", -1);
    }

    public Preference<Integer> previousScore() {
        return store.intPreference("previous_score", -1);
    }

    public Preference<Integer> accelScore() {
        return store.intPreference("accel_score", -1);
    }

    public Preference<Integer> decelScore() {
        return store.intPreference("decel_score", -1);
    }

    /** Debug builds score drives with the debug scores of PointsStore while this is on (OnNaviService). */
    public Preference<Boolean> debugScoreEnabled() {
        return store.booleanPreference("debug_score_enabled", false);
    }

    public Preference<Integer> cornerScore() {
        return store.intPreference("corner_score", -1);
    }

    public Preference<Integer> handleScore() {
        return store.intPreference("handle_score", -1);
    }

    public Preference<Integer> driveInsuranceScore() {
        return store.intPreference("drive_insurance_score", -1);
    }

    public Preference<Integer> userStage() {
        return store.intPreference("user_stage", 0);
    }

    public Preference<Integer> badgeCount() {
        return store.intPreference("badge_count", -1);
    }

    public Preference<Integer> stageCount() {
        return store.intPreference("stage_count", -1);
    }

    public Preference<Integer> levelCount() {
        return store.intPreference("level_count", -1);
    }

    public Preference<Integer> gradeCount() {
        return store.intPreference("grade_count", -1);
    }

    /** Metres driven over all drives, as the menu shows it. */
    public Preference<Integer> totalDistance() {
        return store.intPreference("total_distance", -1);
    }

    /** The drive record's stage icon, grade icon and grades that NaviController resets. */
    public Preference<Integer> stageLabel() {
        return store.intPreference("stage_label", -1);
    }

    public Preference<Integer> scoreIcon() {
        return store.intPreference("score_icon", -1);
    }

    public Preference<Integer> gradeValue() {
        return store.intPreference("grade_value", -1);
    }

    public Preference<Integer> savedGradeValue() {
        return store.intPreference("saved_grade_value", -1);
    }

    // The drive record's names for the scores that OnNaviService writes.
    public Preference<Integer> driveScore() {
        return score();
    }

    public Preference<Integer> accelerationScore() {
        return accelScore();
    }

    public Preference<Integer> decelerationScore() {
        return decelScore();
    }

    public Preference<Integer> corneringScore() {
        return cornerScore();
    }

    public Preference<Integer> handlingScore() {
        return handleScore();
    }

    /** The debug menu's switch for the debug scores (OnNaviService reads it as debugScoreEnabled). */
    public Preference<Boolean> enableDebugDriveRecord() {
        return debugScoreEnabled();
    }

    /** The insurance score that the debug menu sets for debug-signed builds. */
    public Preference<Integer> debugInsuranceScore() {
        return store.intPreference("debug_insurance_score", 0);
    }

    public Preference<Integer> debugDriveScore() {
        return debugInsuranceScore();
    }

    /** The number of ranks of the insurance cashback, as the drive record last received it. */
    public Preference<Integer> insuranceCbRankConfig() {
        return store.intPreference("insurance_cb_rank_config", 0);
    }

    public Preference<Boolean> showFps() {
        return store.booleanPreference("show_fps", false);
    }

    /** Retries left for the beacon contract's Bluetooth check. */
    public Preference<Integer> getBluetoothRetryCount() {
        return store.intPreference("bluetooth_retry_count", 0);
    }

    /** When the home-register chip was last shown (ms). */
    public Preference<Long> showHomeRegisterToolChip() {
        return store.longPreference("show_home_register_tool_chip", 0L);
    }

    public Preference<Boolean> secondLaunch() {
        return store.booleanPreference("second_launch", false);
    }

    public Preference<Boolean> getOptUserFlag() {
        return store.booleanPreference("opt_user_flag", false);
    }

    public Preference<Boolean> favoriteEnabled() {
        return store.booleanPreference("favorite_enabled", true);
    }

    public Preference<Boolean> getMapboxNoticeSetting() {
        return store.booleanPreference("mapbox_notice", false);
    }

    /** The version code of the app as first installed. */
    public Preference<Integer> getFirstAppVersionCode() {
        return store.intPreference("first_app_version_code", -1);
    }

    public Setting<Boolean> getVoiceAssistant() {
        return new Setting<>(store.booleanPreference("voice_assistant", true));
    }

    /** When the user last opened the notices (seconds). */
    public NoticeStamp getNotification() {
        return new NoticeStamp(store.longPreference("notification_time_stamp", 0L));
    }

    public static final class NoticeStamp {
        private final Preference<Long> timeStamp;

        NoticeStamp(Preference<Long> timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setTimeStamp(long seconds) {
            timeStamp.set(seconds);
        }
    }

    /** Whether the route avoids the congestion (the choice in the avoidance-route dialog). */
    public AvoidanceSetting getAvoidanceSetting() {
        return new AvoidanceSetting(store.booleanPreference("avoidance_enabled", false));
    }

    public static final class AvoidanceSetting {
        private final Preference<Boolean> enabled;

        AvoidanceSetting(Preference<Boolean> enabled) {
            this.enabled = enabled;
        }

        public Boolean get() {
            return enabled.get();
        }

        public void setAvoidanceEnabled(boolean value) {
            enabled.set(value);
        }
    }

    /** A setting of the settings screen: its stored value. */
    public static final class Setting<T> {
        private final Preference<T> value;

        Setting(Preference<T> value) {
            this.value = value;
        }

        public Preference<T> getPreferenceValue() {
            return value;
        }
    }
}
