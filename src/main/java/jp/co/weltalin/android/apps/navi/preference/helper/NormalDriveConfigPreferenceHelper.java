/*
 * Holds normal-drive settings in the private "normal_drive_config" file: a guidance flag, a zoom
 * level, a 3D elevation and a cached map dimension mode. It follows the navigation-drive helper's
 * pattern with its own file, a zoom default of 15.0, and an elevation of 0.0F in every case except
 * three-dimensional mode with a file open.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import navi.settings2.MapDimensionSettings;

public class NormalDriveConfigPreferenceHelper extends BasePreferenceHelper {

    private SharedPreferences mPref = null;

    /**
     * Filled by a successful parse or write; while it is null, each getDimensionMode call reads
     * the file again.
     */
    private MapDimensionMode dimensionMode = null;

    public NormalDriveConfigPreferenceHelper(Context context) {
        mPref = openPreferences(context, Context.MODE_PRIVATE);
    }

    @Override
    public String getPreferenceName() {
        return "normal_drive_config";
    }

    public boolean isEnableNormalDriveGuidance() {
        return (mPref != null) ? mPref.getBoolean("enable_normal_drive_guidance", true) : true;
    }

    public boolean setEnableNormalDriveGuidance(boolean flag) {
        return putBoolean(mPref, "enable_normal_drive_guidance", flag);
    }

    public double getMapZoomLevel() {
        // The default "15.0" parses to the same 15.0 that the no-file branch returns.
        return (mPref != null)
                ? Double.valueOf(mPref.getString("map_zoom_level", "15.0"))
                : 15.0;
    }

    public boolean setMapZoomLevel(double level) {
        return putString(mPref, "map_zoom_level", Double.toString(level));
    }

    public float getMapElevation() {
        // Three-dimensional mode reads the stored value (default 45.0F). Every break path,
        // including three-dimensional mode with no file open, falls through to 0.0F.
        switch (getDimensionMode()) {
            case THREE_DIMENSIONS:
                if (mPref != null) {
                    return mPref.getFloat("map_elevation_for_3_dimensions", 45.0F);
                }
                break;
            case TWO_DIMENSIONS:
            default:
                break;
        }

        return 0.0F;
    }

    public boolean setMapElevation(float value) {
        // Writes only in three-dimensional mode; otherwise returns false without storing.
        switch (getDimensionMode()) {
            case THREE_DIMENSIONS:
                return putFloat(mPref, "map_elevation_for_3_dimensions", value);
            case TWO_DIMENSIONS:
            default:
                break;
        }

        return false;
    }

    public MapDimensionMode getDimensionMode() {
        if (dimensionMode != null) {
            return dimensionMode;
        }

        if (mPref != null) {
            dimensionMode = MapDimensionMode.getDimensionMode(mPref.getString("map_dimension_mode", null));
            if (dimensionMode != null) {
                return dimensionMode;
            }
        }

        // Fallback from MapDimensionSettings, uncached, so a null parse result is retried on the
        // next call.
        return MapDimensionSettings.dimensionMode;
    }

    public boolean setDimensionMode(MapDimensionMode mode) {
        if (mode != null && putString(mPref, "map_dimension_mode", mode.toString())) {
            dimensionMode = mode;
            return true;
        }
        return false;
    }
}
