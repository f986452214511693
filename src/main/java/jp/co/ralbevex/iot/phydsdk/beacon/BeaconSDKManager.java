/*
 * Public entry point of the beacon SDK. initialize stores the callback and context, startScan runs
 * a one-shot ranging scan for a fixed beacon UUID, and startSearch and stopSearch drive the
 * longer-running BeaconSearchService. On Android O and later the scan binds the AltBeacon
 * BeaconManager to this object directly; below O it delegates to BeaconScanService. A Handler
 * timer ends each scan after its duration and reports a null result when nothing was ranged. The
 * class also receives BeaconManager2 events, turning them into BeaconCallback calls or retries,
 * and it shares the static found flag with BeaconSearchService; initialize must succeed first or
 * calls return NOT_INITIALIZED.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Collection;
import java.util.List;

import app.beacon.HexCodePair;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.RangeNotifier;

public class BeaconSDKManager implements BeaconConsumer, BeaconManager2.BeaconEventListener {
    private Context context;
    private BeaconManager beaconManager;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this manager, and that thread must have a Looper. It carries only the scan timeout, which
     * stopScanning removes.
     */
    private Handler handler = new Handler();

    private BeaconCallback callback;
    /**
     * Set only by startSearch and cleared by stopSearch; startScan checks it but never sets it.
     */
    private boolean started = false;

    /**
     * Counts reconnect attempts made from onScanTimeout; it is not reset in this class, so the
     * limit of two applies over the manager's lifetime.
     */
    private int restartCount = 0;
    /**
     * True once the O-and-later range notifier has seen a beacon; the scan timeout reads it to
     * decide on the null report, and stopScanning resets it.
     */
    private boolean beaconFound = false;

    /**
     * Result codes returned by the public methods and also passed to BeaconCallback.onScanError
     * and onConnectError.
     */
    public enum LibErrorCode {
        /** 成功。 */
        OK,
        /** Bluetooth の設定が OFF に設定されていた。 */
        BLUETOOTH_SETTING_OFF,
        /** ロケーション権限がない。または、位置情報サービスの設定がOFFに設定されていた。 */
        LOCATION_PERMISSION_DENIED,
        /** ストレージ権限がない。 */
        STORAGE_PERMISSION_DENIED,
        /** 電池最適化有効化されていた。  */
        BATTERY_OPTIMIZATION,
        /** 引数にnull もしくは指定不可の値が指定されていた。 */
        ARGUMENT,
        /** すでに BLE探索 点数の常時検出が開始されていた。 */
        ALREADY_STARTED,
        /** SDK を初期化していなかった。 */
        NOT_INITIALIZED,
        /** 対象の location tag が見つからなかった。 */
        TARGET_NOT_FOUND,
        /** location tag と接続していなかった。 */
        NOT_CONNECTED,
        /** Bluetooth 権限がない。 */
        BLUETOOTH_PERMISSION_DENIED,
        /** 上記以外のエラー。 */
        GENERIC
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on; startScan and
     * startSearch treat both off the same as a missing permission.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    private void stopScanning() {
        // Drops every pending Runnable on the handler, including the scan timeout, so a stopped
        // scan never fires a late result.
        handler.removeCallbacksAndMessages(null);

        // Mirrors the version split in startScan: O and later ranged through this object, older
        // versions through BeaconScanService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // beaconManager stays null until the first O-and-later startScan, so the first
                // call skips this block.
                if (beaconManager != null) {
                    // Built with the same unique id and identifiers as the region started in
                    // onBeaconServiceConnect, since ranging is stopped per region.
                    Region myRegion = new Region("TargetBeacon",
                            Identifier.parse("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421"), null, null);

                    beaconManager.stopRangingBeaconsInRegion(myRegion);
                    beaconManager.unbind(this);
                }
                beaconFound = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BeaconScanService.stop(context);
        }
    }

    @Override
    public void onScanTimeout(HexCodePair beaconInfo) {
        if (2 > restartCount){
            restartCount++;
            BeaconSearchService.reportBeacon(beaconInfo);

        } else {
            onIdle();
        }
    }

    @Override
    public void onScanError(int reason) {
        // Only reason 2 is acted on: a restart broadcast is sent and the search is stopped; every
        // other reason is ignored.
        switch (reason) {
            case 2:
                Intent intent = new Intent("INTENT_RESTART_SERVICE_ACTION");
                context.sendBroadcast(intent);
                stopSearch();
                break;
        }
    }

    @Override
    public void onConnecting(HexCodePair beaconInfo) {
        callback.onDeviceDisconnected(beaconInfo);
    }

    @Override
    public void onIdle() {
        BeaconSearchService.found = false;
    }

    @Override
    public void onBeaconServiceConnect(){
        try {
            Region myRegion = new Region("TargetBeacon",
                    Identifier.parse("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421"), null, null);

            beaconManager.startRangingBeaconsInRegion(myRegion);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any notifier left from an earlier scan is removed first so each ranged beacon is
        // reported once.
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                for (Beacon beacon : collection) {
                    // Each ranged beacon sets beaconFound, which keeps the timeout from reporting
                    // null, and is passed to onDeviceConnected as its second and third
                    // identifiers.
                    if (callback != null && beacon.getId2().toString() != null && beacon.getId3().toString() != null) {
                        beaconFound = true;
                        HexCodePair beaconInfo = new HexCodePair(
                                beacon.getId2().toString(), beacon.getId3().toString());

                        callback.onDeviceConnected(beaconInfo);
                    }
                }
            }
        });
    }

    @Override
    public void onLinkLost(HexCodePair beaconInfo) {
        BeaconSearchService.found = false;
        callback.onDeviceFound(beaconInfo);
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return false;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {

    }

    public String getVersion() {
        return "1.1.2";
    }

    /**
     * Both arguments are required. Without a BluetoothManager, bluetoothAdapter stays null and the
     * Bluetooth-off checks in startScan and startSearch are skipped. A second call replaces the
     * callback and context.
     */
    public LibErrorCode initialize(BeaconCallback callback, Context context) {
        if (callback == null || context == null)
            return LibErrorCode.ARGUMENT;
        this.callback = callback;
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return LibErrorCode.OK;
    }

    /**
     * Checks run in order: initialized, not searching, non-negative time, fine-location permission
     * on M and later, a location provider on, Bluetooth on; the first failure is returned and
     * nothing is started.
     */
    public LibErrorCode startScan(int scan_time) {
        if (callback == null)
            return LibErrorCode.NOT_INITIALIZED;
        if (started)
            return LibErrorCode.ALREADY_STARTED;
        if (scan_time < 0) {
            return LibErrorCode.ARGUMENT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return LibErrorCode.LOCATION_PERMISSION_DENIED;
            }
        }

        if (!isLocationEnabled()) {
            return LibErrorCode.LOCATION_PERMISSION_DENIED;
        }

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            return LibErrorCode.BLUETOOTH_SETTING_OFF;
        }

        // scan_time is in seconds and 0 selects the 30-second default. Example: 5 gives 5000 ms, 0
        // gives 30000 ms. Values above 2147483 overflow the int product.
        int duration = scan_time * 1000;
        if (duration == 0) {
            duration = 30 * 1000;
        }

        // Cancels any earlier scan and its timeout before a new one starts.
        stopScanning();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                beaconManager = BeaconManager.getInstanceForApplication(context);
                // Clearing first keeps a single parser on the application-wide BeaconManager
                // across repeated scans.
                beaconManager.getBeaconParsers().clear();
                BeaconParser beaconParser = new BeaconParser().
                        setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
                beaconManager.getBeaconParsers().add(beaconParser);
                // bind leads to onBeaconServiceConnect, where ranging actually starts.
                beaconManager.bind(this);

            } catch (Exception e) {
                return LibErrorCode.GENERIC;
            }

        } else {
            try {
                // Below O the service does its own ranging and reports through the same callback.
                BeaconScanService.start(context, callback);

            } catch (Exception e) {
                return LibErrorCode.GENERIC;
            }
        }

        // After the duration, a null onDeviceConnected signals that nothing was ranged; below O,
        // BeaconScanService.onDestroy sends that signal instead when stopScanning stops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (callback != null && !beaconFound) {
                        callback.onDeviceConnected(null);
                    }
                }
                stopScanning();
            }
        }, duration);

        return LibErrorCode.OK;
    }

    /**
     * Accepts 1 to 10 HexCodePair entries. Permission, location and Bluetooth failures are returned
     * as codes. A bad list or an already-running search is reported through callback.onScanError
     * while the method returns OK.
     */
    public LibErrorCode startSearch(List<HexCodePair> beaconInfoList, String notificationTitle, int notificationImgResource, String notificationText, String channelName) {

        if (callback == null)
            return LibErrorCode.NOT_INITIALIZED;

        // Location permission and location-off failures are also reported through onScanError;
        // Bluetooth permission, Bluetooth off and battery optimization are only returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                callback.onScanError(LibErrorCode.LOCATION_PERMISSION_DENIED);
                return LibErrorCode.LOCATION_PERMISSION_DENIED;
            }
        }

        if (!BeaconSearchService.checkBluetoothPermissions(context)) {
            return LibErrorCode.BLUETOOTH_PERMISSION_DENIED;
        }

        if (!isLocationEnabled()) {
            callback.onScanError(LibErrorCode.LOCATION_PERMISSION_DENIED);
            return LibErrorCode.LOCATION_PERMISSION_DENIED;
        }
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            return LibErrorCode.BLUETOOTH_SETTING_OFF;
        }
        if (beaconInfoList == null || beaconInfoList.isEmpty() || beaconInfoList.size() > 10) {
            callback.onScanError(LibErrorCode.ARGUMENT);
            return LibErrorCode.OK;
        }

        if (started) {
            callback.onScanError(LibErrorCode.ALREADY_STARTED);
            return LibErrorCode.OK;
        }


        // On M and later the search requires the app to be exempt from battery optimization; with
        // no PowerManager the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            if (powerManager != null) {
                if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    return LibErrorCode.BATTERY_OPTIMIZATION;
                }
            }
        }

        // Any one-shot scan is stopped first so it does not run alongside the search.
        stopScanning();
        // Set before the service call and undone if that call throws, so a failed start leaves no
        // stale flag.
        started = true;

        try {
            // This object is passed as the BeaconManager2 event listener, which connects the
            // listener methods above to the search.
            BeaconSearchService.startSearch(context, callback, this, beaconInfoList, notificationTitle, notificationImgResource, notificationText, channelName);
        } catch (Exception e) {
            started = false;
            return LibErrorCode.GENERIC;
        }
        return LibErrorCode.OK;

    }

    /**
     * started is cleared before the service is stopped, so a new search can begin even when
     * stopping throws and GENERIC is returned.
     */
    public LibErrorCode stopSearch() {
        if (callback == null)
            return LibErrorCode.NOT_INITIALIZED;
        started = false;
        try {
            BeaconSearchService.stopSearch(context);
        } catch (Exception e) {
            return LibErrorCode.GENERIC;
        }

        return LibErrorCode.OK;
    }

    public void stop() {
        stopSearch();
    }

}
