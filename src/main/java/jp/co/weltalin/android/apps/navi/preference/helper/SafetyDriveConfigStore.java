/*
 * Keeps five on/off switches for the safety-drive feature as booleans in a preferences store
 * opened at construction. Each reader returns true when its key has never been written. Each
 * setter hands the value to the inherited putBoolean and returns its result. getSafetyDriveConfig
 * reads all five at once into a SafetyDriveModeConfig.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

import navi.settings.SafetyDriveModeConfig;

public class SafetyDriveConfigStore extends BasePreferenceHelper {
    /**
     * Set once in the constructor and possibly null; the readers check for null, while the setters
     * pass it on to putBoolean as it is.
     */
    private SharedPreferences prefs = null;

    @Override
    public String getPreferenceName() {
        return "safety_drive_config";
    }

    public SafetyDriveConfigStore(Context context) {
        this.prefs = openPreferences(context, 0);
    }

    // Every flag counts as enabled when no preferences are available.
    public boolean isRailwayEnabled() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences == null || sharedPreferences.getBoolean("enable_railway", true);
    }

    public boolean isSafetyDriveEnabled() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences == null || sharedPreferences.getBoolean("enable_safety_drive", true);
    }

    public boolean isSpeedLimitEnabled() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences == null || sharedPreferences.getBoolean("enable_speed_limit", true);
    }

    public boolean isStopPointEnabled() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences == null || sharedPreferences.getBoolean("enable_stop_point", true);
    }

    public boolean isZone30Enabled() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences == null || sharedPreferences.getBoolean("enable_zone30", true);
    }

    /**
     * The constructor arguments go in the order safety drive, stop point, railway, speed limit,
     * zone30, which differs from the order of the methods here, so a new flag must be placed to
     * match SafetyDriveModeConfig's parameters.
     */
    public SafetyDriveModeConfig getSafetyDriveConfig() {
        return new SafetyDriveModeConfig(isSafetyDriveEnabled(), isStopPointEnabled(), isRailwayEnabled(), isSpeedLimitEnabled(), isZone30Enabled());
    }

    public boolean setRailwayEnabled(boolean enabled) {
        return putBoolean(this.prefs, "enable_railway", enabled);
    }

    public boolean setSafetyDriveEnabled(boolean enabled) {
        return putBoolean(this.prefs, "enable_safety_drive", enabled);
    }

    public boolean setSpeedLimitEnabled(boolean enabled) {
        return putBoolean(this.prefs, "enable_speed_limit", enabled);
    }

    public boolean setStopPointEnabled(boolean enabled) {
        return putBoolean(this.prefs, "enable_stop_point", enabled);
    }

    public boolean setZone30Enabled(boolean enabled) {
        return putBoolean(this.prefs, "enable_zone30", enabled);
    }
}
