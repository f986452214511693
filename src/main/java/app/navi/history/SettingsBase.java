package app.navi.history;

import android.content.Context;
import android.content.SharedPreferences;

import app.domain.DomainRegistry;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.preference.helper.NaviDriveConfigPreferenceHelper;
import storage.ApplicationConfig;

/**
 * Base of NaviController: the drive mode that the app is in (one for the process, so a controller
 * built anywhere reads the mode that the screens set) and the remind push's progress, kept in the
 * preference file "settings_base": the order of the last remind detail shown (getZoomLevel) and
 * the time it was shown in ms (getCacheSize).
 */
public abstract class SettingsBase {

    private static volatile DriveMode driveMode = DriveMode.NORMAL;

    /** The context whose preferences hold the stored values; null stores nothing. */
    abstract Context getContext();

    private SharedPreferences preferences() {
        Context context = getContext();
        return context == null ? null : context.getSharedPreferences("settings_base", Context.MODE_PRIVATE);
    }

    public DriveMode getDriveMode() {
        return driveMode;
    }

    public void setDriveMode(DriveMode mode) {
        driveMode = mode;
    }

    public int getZoomLevel() {
        SharedPreferences sp = preferences();
        return sp == null ? 0 : sp.getInt("remind_order", 0);
    }

    public boolean setZoomLevel(int order) {
        SharedPreferences sp = preferences();
        return sp != null && sp.edit().putInt("remind_order", order).commit();
    }

    public long getCacheSize() {
        SharedPreferences sp = preferences();
        return sp == null ? 0L : sp.getLong("remind_time", 0L);
    }

    public boolean setCacheSize(long timeMillis) {
        SharedPreferences sp = preferences();
        return sp != null && sp.edit().putLong("remind_time", timeMillis).commit();
    }

    // The settings that UpdateService sets up, in the stores that the settings snapshot
    // (NaviController.buildSettingsSnapshot) reads them from.
    private ApplicationConfig settings() {
        return DomainRegistry.getInstance().getServiceLocator().getCacheService();
    }

    private NaviDriveConfigPreferenceHelper drivePreferences() {
        return new NaviDriveConfigPreferenceHelper(getContext());
    }

    /** Rerouting back to the route when the car leaves it. */
    public boolean setAutoReroute(boolean enabled) {
        return drivePreferences().setEnableRecoveryReroute(enabled);
    }

    /** The compass on the map (the snapshot's showCompass). */
    public boolean setShowCompass(boolean visible) {
        settings().compassVisible().set(visible);
        return true;
    }

    /** The traffic jams on the map (the snapshot's showTraffic). */
    public boolean isTrafficJam() {
        return settings().showTraffic().get();
    }

    public void setTrafficJam(boolean shown) {
        settings().showTraffic().set(shown);
    }

    /** The speed display while driving (the snapshot's showSpeedLimit). */
    public boolean isSpeedometer() {
        return drivePreferences().isEnableSkewer();
    }
}
