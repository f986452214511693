/*
 * Abstracts location update registration and removal so that an adapter can stand in for
 * LocationManager.
 */
package app.sensor;

import android.location.LocationListener;

public interface LocationAdapter {

    void requestUpdates(String provider, long minTime, float minDistance, LocationListener listener);

    void removeUpdates(LocationListener listener);
}
