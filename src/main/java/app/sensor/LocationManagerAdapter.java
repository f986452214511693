/*
 * Forwards location update calls straight to a wrapped Android LocationManager.
 */
package app.sensor;

import android.annotation.SuppressLint;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationManagerAdapter implements LocationAdapter {

    private final LocationManager manager;

    public LocationManagerAdapter(LocationManager manager) {
        this.manager = manager;
    }

    /**
     * The lint permission check is suppressed, so the caller must already hold location permission
     * or the platform throws SecurityException.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void requestUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        manager.requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    @Override
    public void removeUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
    }
}
