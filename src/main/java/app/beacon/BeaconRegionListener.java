/*
 * Callback interface for beacon region entry, exit and state changes.
 */
package app.beacon;

import org.altbeacon.beacon.Region;

public interface BeaconRegionListener {
    void onRegionEnter(Region region);
    void  onRegionExit(Region region);
    void onStateChanged(Region region, int state);
}
