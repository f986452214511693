/*
 * Holds navigation-drive settings in the private "navi_drive_config" file: on/off flags, voice
 * volume, zoom, 3D elevation and three enum modes. Most flags default to true when unset;
 * suspend-navi and recovery-reroute default to false. The azimuth, dimension and destination-info
 * modes are cached in fields after a read or a successful write, so later gets skip the file. The
 * elevation methods branch on getDimensionMode, so the map elevation depends on the current
 * dimension mode.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.apps.navi.constant.enums.DestinationInfoType;
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import navi.settings2.MapSettings;

public class NaviDriveConfigPreferenceHelper extends BasePreferenceHelper {

    /**
     * Null when the Context was null; the getters then return their defaults and the setters
     * return false.
     */
    private SharedPreferences mPref = null;

    /**
     * Mode caches, where null means not yet loaded. A cache is filled only by its getter or by a
     * setter whose commit succeeded, so a failed write leaves it unchanged. Once a cache is
     * filled, later writes to the same file through another instance are not seen by this one.
     */
    private MapAzimuthMode azimuthMode = null;
    private MapDimensionMode dimensionMode = null;
    private DestinationInfoType destinationInfoType = null;

    public NaviDriveConfigPreferenceHelper(Context context) {
        mPref = openPreferences(context, Context.MODE_PRIVATE);
    }

    @Override
    public String getPreferenceName() {
        return "navi_drive_config";
    }

    public boolean isShowCaution() {
        return (mPref != null)?mPref.getBoolean("show_caution_flag", true):true;
    }

    public boolean setShowCaution(boolean flag) {
        return putBoolean(mPref, "show_caution_flag", flag);
    }

    public boolean setEnableSkewer(boolean flag) {
        return putBoolean(mPref, "enable_skewer_flag", flag);
    }

    public boolean isEnableSkewer() {
        return (mPref != null)?mPref.getBoolean("enable_skewer_flag", true):true;
    }

    public boolean setEnableSmartIc(boolean flag) {
        return putBoolean(mPref, "enable_smart_ic_flag", flag);
    }

    public boolean isEnableSmartIc() {
        return (mPref != null)?mPref.getBoolean("enable_smart_ic_flag", true):true;
    }

    public boolean setEnableVoice(boolean flag) {
        return putBoolean(mPref, "enable_voice_flag", flag);
    }

    public boolean isEnableVoice() {
        return (mPref != null)?mPref.getBoolean("enable_voice_flag", true):true;
    }

    public boolean setVoiceVolumeIndex(int index) {
        return putInt(mPref, "voice_volume_index", index);
    }

    public int getVoiceVolumeIndex() {
        // Default volume index is 3 when unset or no file is open.
        return (mPref != null)?mPref.getInt("voice_volume_index", 3):3;
    }

    public boolean setEnableBackgroundVoice(boolean flag) {
        // Stores false whenever voice is disabled, whatever flag says:
        // setEnableBackgroundVoice(true) with isEnableVoice() false writes false.
        return putBoolean(mPref, "enable_background_voice_flag", flag && isEnableVoice());
    }

    public boolean isEnableBackgroundVoice() {
        // Background voice counts as on only while voice is also on. With no file open it simply
        // mirrors isEnableVoice, which then returns true.
        return (mPref != null)?(mPref.getBoolean("enable_background_voice_flag", true) && isEnableVoice()) : isEnableVoice();
    }

    public boolean setEnableVoiceGuidanceJoin(boolean flag) {
        return putBoolean(mPref, "enable_voice_guidance_join_flag", flag);
    }

    public boolean isEnableVoiceGuidanceJoin() {
        return (mPref != null)?mPref.getBoolean("enable_voice_guidance_join_flag", true) : true;
    }

    public boolean setEnableSpeedWarning(boolean flag) {
        return putBoolean(mPref, "enable_speed_warning_flag", flag);
    }

    public boolean isEnableSpeedWarning() {
        return (mPref != null)?mPref.getBoolean("enable_speed_warning_flag", true):true;
    }

    public boolean setEnableEtc(boolean flag) {
        return putBoolean(mPref, "enable_etc_flag", flag);
    }

    public boolean isEnableEtc() {
        return (mPref != null)?mPref.getBoolean("enable_etc_flag", true) : true;
    }

    public boolean setEnableVoiceJumpsMannerMode(boolean flag) {
        return putBoolean(mPref, "enable_voice_jumps_manner_mode_flag", flag);
    }

    public boolean isEnableVoiceJumpsMannerMode() {
        return (mPref != null)?mPref.getBoolean("enable_voice_jumps_manner_mode_flag", true) : true;
    }

    public boolean setEnableSuspendNavi(boolean flag) {
        return putBoolean(mPref, "enable_suspend_navi_flag", flag);
    }

    public boolean isEnableSuspendNavi() {
        return (mPref != null)?mPref.getBoolean("enable_suspend_navi_flag", false) : false;
    }

    public boolean setEnableRecoveryReroute(boolean flag) {
        return putBoolean(mPref, "enable_recovery_reroute_flag", flag);
    }

    public boolean isEnableRecoveryReroute() {
        return (mPref != null)?mPref.getBoolean("enable_recovery_reroute_flag", false) : false;
    }

    public double getMapZoomLevel() {
        // Zoom is kept as a string for full double precision; the default "16.0" parses to 16.0,
        // the same value the no-file branch returns.
        return (mPref != null)
                ? Double.valueOf(mPref.getString("map_zoom_level", "16.0"))
                : 16.0;
    }

    public boolean setMapZoomLevel(double level) {
        return putString(mPref, "map_zoom_level", Double.toString(level));
    }

    public float getMapElevation() {
        // Three-dimensional mode reads the stored value (default 45.0F), two-dimensional mode
        // always gives 0.0F, and any other mode gives 45.0F without reading the file.
        switch (getDimensionMode()) {
            case THREE_DIMENSIONS:
                return (mPref != null) ? mPref.getFloat("map_elevation_for_3_dimensions", 45.0F) : 45.0F;
            case TWO_DIMENSIONS:
                return 0.0F;
            default:
                return 45.0F;
        }
    }

    public boolean setMapElevation(float value) {
        // Only three-dimensional mode stores anything; in any other mode nothing is written and
        // false is returned, so set the dimension mode before the elevation.
        switch (getDimensionMode()) {
            case THREE_DIMENSIONS:
                return putFloat(mPref, "map_elevation_for_3_dimensions", value);
            case TWO_DIMENSIONS:
            default:
                break;
        }
        return false;
    }

    public MapAzimuthMode getAzimuthMode() {
        if (azimuthMode != null) {
            return azimuthMode;
        }
        // The stored name is parsed by MapAzimuthMode.getAzimuthMode, using
        // MapSettings.azimuthMode's string as the default, and the result is cached. With no file
        // open, MapSettings.azimuthMode is returned without caching, so each call checks again.
        return (mPref != null)
                ? (azimuthMode = MapAzimuthMode.getAzimuthMode(mPref.getString("map_azimuth_mode", MapSettings.azimuthMode.toString())))
                : MapSettings.azimuthMode;
    }

    public boolean setAzimuthMode(MapAzimuthMode azimuthMode) {
        // The cache changes only after a successful commit, so a false return keeps the previously
        // cached mode.
        if (putString(mPref, "map_azimuth_mode", azimuthMode.toString())) {
            this.azimuthMode = azimuthMode;
            return true;
        }
        return false;
    }

    public MapDimensionMode getDimensionMode() {
        if (dimensionMode != null) {
            return dimensionMode;
        }
        if (mPref != null) {
            // When the parse yields null, the cache stays null and the fallback below is returned,
            // so the file is read again on the next call.
            dimensionMode = MapDimensionMode.getDimensionMode(mPref.getString("map_dimension_mode", null));
            if (dimensionMode != null) {
                return dimensionMode;
            }
        }

        // Fallback from MapSettings; it is not cached.
        return MapSettings.dimensionMode;
    }

    public boolean setDimensionMode(MapDimensionMode mode) {
        // A null mode is rejected before any write, returning false.
        if (mode != null && putString(mPref, "map_dimension_mode", mode.toString())) {
            dimensionMode = mode;
            return true;
        }
        return false;
    }

    public DestinationInfoType getDestinationInfoType() {
        if (destinationInfoType != null) {
            return destinationInfoType;
        }

        if (mPref != null) {
            DestinationInfoType type = DestinationInfoType.getDestinationInfoType(mPref.getString("destination_info_type", null));
            if (type != null) {
                return destinationInfoType = type;
            }
        }

        // Unlike getDimensionMode, this fallback is cached as well, including when no file is
        // open. Once MapSettings.infoType has been returned, later calls keep returning it without
        // reading the file.
        return destinationInfoType = MapSettings.infoType;
    }

    public boolean setDestinationInfoType(DestinationInfoType type) {
        if (type != null && putString(mPref, "destination_info_type", type.toString())) {
            destinationInfoType = type;
            return true;
        }
        return false;
    }
}
