package app.beacon3;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.c_2;

public interface BeaconDataCallback {
    void onFailure(Beacon beacon, c_2 callback);
}
