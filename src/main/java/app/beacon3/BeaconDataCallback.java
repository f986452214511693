/*
 * Callback invoked when beacon data for a given beacon cannot be supplied.
 */
package app.beacon3;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconDataNotifier;

public interface BeaconDataCallback {
    void onFailure(Beacon beacon, BeaconDataNotifier callback);
}
