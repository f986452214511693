/*
 * Background service that performs the one-shot ranging scan on Android versions below O, started
 * and stopped by BeaconSDKManager through the static start and stop helpers. start stores the
 * callback in a static field before starting the service, so every instance reports to the latest
 * caller. onStartCommand creates the AltBeacon BeaconManager and binds it; onBeaconServiceConnect
 * then ranges the fixed-UUID region and reports each beacon. onDestroy stops ranging and, if
 * nothing was ranged, reports a null onDeviceConnected as the not-found result.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collection;

import app.beacon.HexCodePair;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.RangeNotifier;

public class BeaconScanService extends Service implements BeaconConsumer {
    private static BeaconCallback callback;
    private BeaconManager beaconManager;
    /**
     * Set by the range notifier and read in onDestroy to decide whether the null not-found report
     * is sent.
     */
    private boolean beaconFound = false;

    /**
     * Failures to start the service are only printed, so BeaconSDKManager.startScan still returns
     * OK.
     */
    public static void start(Context context, BeaconCallback listener) {
        BeaconScanService.callback = listener;
        try {
            Intent intent = new Intent(context, BeaconScanService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop(Context context) {
        try {
            Intent intent = new Intent(context, BeaconScanService.class);
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBeaconServiceConnect(){
        // The notifier is installed before ranging begins on the same fixed-UUID region that
        // onDestroy stops.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {

                for (Beacon beacon : collection) {
                    // Each ranged beacon is reported as its second and third identifiers through
                    // onDeviceConnected.
                    if (callback != null && beacon.getId2().toString() != null && beacon.getId3().toString() != null) {
                        beaconFound = true;
                        HexCodePair beaconInfo = new HexCodePair(
                                beacon.getId2().toString(), beacon.getId3().toString());

                        BeaconScanService.callback.onDeviceConnected(beaconInfo);
                    }

                }
            }
        });


        try {
            Region myRegion = new Region("TargetBeacon",
                    Identifier.parse("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421"), null, null);
            beaconManager.startRangingBeaconsInRegion(myRegion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            Region myRegion = new Region("TargetBeacon",
                    Identifier.parse("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421"), null, null);
            beaconManager.stopRangingBeaconsInRegion(myRegion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        beaconManager.removeAllRangeNotifiers();
        beaconManager.unbind(this);

        if (beaconFound == false && callback != null) {
            callback.onDeviceConnected(null);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The BeaconManager is obtained here rather than in onCreate, so binding happens per start
        // request; bind leads to onBeaconServiceConnect.
        beaconManager = BeaconManager.getInstanceForApplication(this);
        BeaconParser beaconParser = new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        beaconManager.getBeaconParsers().add(beaconParser);

        try {
            beaconManager.bind(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service if its process is killed while
        // started.
        return START_STICKY;
    }
}
