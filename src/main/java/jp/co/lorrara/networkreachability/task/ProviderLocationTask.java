/*
 * Gets location fixes from the platform LocationManager, using the network and GPS providers, and
 * forwards each one to the superclass's onLocationUpdate. isReady checks the looper, preference
 * and permissions, then registers each usable provider on the caller's looper for updates every
 * 1000 ms with no minimum distance. The requesting flag records whether at least one registration
 * happened; onComplete reads it and removes both listeners. isReady must run first, on a non-main
 * thread that has a looper.
 */
package jp.co.lorrara.networkreachability.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.Map;

import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;

public class ProviderLocationTask extends SingleLocationTask {

    public static final String TAG2 = ProviderLocationTask.class.getSimpleName();
    public LocationManager locationManager;
    /**
     * Index 0 is registered for the network provider and index 1 for GPS, so each provider has its
     * own listener instance.
     */
    public ProviderLocationListener[] listeners;
    /**
     * Volatile because isReady sets it and onComplete reads and clears it, possibly on different
     * threads.
     */
    public volatile boolean requesting;

    public class ProviderLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            onLocationUpdate(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            DebugLog.debug(TAG2, "onStatusChanged: " + s);
        }

        @Override
        public void onProviderEnabled(String s) {
            DebugLog.debug(TAG2, "onProviderEnabled: " + s);

        }

        @Override
        public void onProviderDisabled(String s) {
            DebugLog.debug(TAG2, "onProviderDisabled: " + s);
        }
    }

    public ProviderLocationTask(Context context, Map<String, Object> attrs,
                                Callback2 callback) {
        super(context, attrs, callback);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listeners = new ProviderLocationListener[] {
                new ProviderLocationListener(),
                new ProviderLocationListener()
        };
    }

    @Override
    public boolean isReady(Context context) {
        String msg = null;
        if (locationManager == null) {
            msg = "LocationManager null";
            DebugLog.error(TAG2, msg);
            return false;
        }
        Looper looper = Looper.myLooper();
        // Updates are delivered on this looper, so a thread without one is refused, and the main
        // thread is refused as well.
        if (looper == null || looper == Looper.getMainLooper()) {
            msg = "Location task must run in a thread backed by a looper";
            DebugLog.error(TAG2, msg);
            return false;
        }

        Boolean backgroundLogging = AppPrefs.getBackgroundLoggingTest(context);
        if (backgroundLogging != null) {

            if (backgroundLogging) {
                // background logging needs the background location permission as well
                if (!TaskUtils.hasLocationPermission(context)) {
                    DebugLog.error(TAG2, "BackgroundLogging permission(ACCESS_BACKGROUND_LOCATION ACCESS_COARSE_LOCATION) denied...");
                    return false;
                }
            } else {
                // foreground logging only needs ACCESS_COARSE_LOCATION
                if (!TaskUtils.isCoarseLocationGranted(context)) {
                    DebugLog.error(TAG2, "ForegroundLogging permission(ACCESS_COARSE_LOCATION) denied...");
                    return false;
                }
            }
            // The network provider needs the coarse permission and must be enabled. GPS, checked
            // next, needs the fine permission. Both may register.
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION")  == PackageManager.PERMISSION_GRANTED &&
                    locationManager.isProviderEnabled("network")) {
                requesting = true;
                locationManager.requestLocationUpdates("network", 1000L, 0.0F, listeners[0], looper);
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED &&
                    locationManager.isProviderEnabled("gps")) {
                requesting = true;
                locationManager.requestLocationUpdates("gps", 1000L, 0.0F, listeners[1], looper);
            }
            // False when no provider qualified, either for lack of permission or because both
            // providers are disabled.
            if (!requesting) {
                msg = "Missing ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission";
                DebugLog.error(TAG2, msg);
            }
            return requesting;
        } else {
            msg = "pref_key_enable_background_logging_test's value is null";
           DebugLog.error(TAG2, msg);
           return false;
        }
    }

    @Override
    public void onComplete() {
        if (requesting) {
            requesting = false;
            // Both listeners are removed whichever provider was actually registered, and only when
            // isReady set the flag.
            locationManager.removeUpdates(listeners[0]);
            locationManager.removeUpdates(listeners[1]);
        }
    }
}
