/*
 * Keeps the last known position as latitude and longitude in a plain preferences store, and can
 * copy it back in from an encrypted store named widget that uses the same keys.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import app.keystore.LocalKeyStore;
import app.navi.history.EncryptedPreferences;

public class WidgetLocationStore extends BasePreferenceHelper {
    private SharedPreferences prefs = null;
    private EncryptedPreferences widgetStore = null;

    @Override
    public String getPreferenceName() {
        return "secured_widget";
    }

    public WidgetLocationStore(Context context, LocalKeyStore localKeyStore) {
        this.prefs = openDefaultPreferences(context);
        this.widgetStore = new EncryptedPreferences(context, "widget", localKeyStore);
    }

    public boolean restoreLastLocation() {
        if (this.prefs == null) {
            return false;
        }
        // NaN marks a missing value, so both coordinates must be present before anything is
        // written.
        double lat = this.widgetStore.getDouble("roadway_last_location_lat", Double.NaN);
        double lon = this.widgetStore.getDouble("roadway_last_location_lon", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return false;
        }
        // Only latitude and longitude are set on the Location, since saveLastLocation reads
        // nothing else from it.
        Location location = new Location("dummyprovider");
        location.setLatitude(lat);
        location.setLongitude(lon);
        saveLastLocation(location);
        return true;
    }

    public boolean saveLastLocation(Location location) {
        // Latitude is written before longitude, and a failed latitude write stops the longitude
        // write.
        return location != null && putDouble(this.prefs, "roadway_last_location_lat", location.getLatitude()) && putDouble(this.prefs, "roadway_last_location_lon", location.getLongitude());
    }
}
