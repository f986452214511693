/*
 * Answers each beacon data request with a DataProviderException saying no data service is
 * configured.
 */
package app.beacon3;

import android.os.Handler;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconDataNotifier;
import org.altbeacon.beacon.client.DataProviderException;

public class ConfigErrorCallback implements BeaconDataCallback {
    public ConfigErrorCallback() {
        super();
    }

    @Override
    public void onFailure(final Beacon beacon, final BeaconDataNotifier callback) {
        // Handler() binds to the calling thread's Looper, so onFailure needs a Looper thread and
        // the error is delivered later, not inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                callback.beaconDataUpdate(null, null, new DataProviderException("You need to configure a beacon data service to use this feature."));
            }
        });
    }
}
