package jp.co.ralbevex.iot.phydsdk.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.beacon.HexCodePair;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconSDKManagerTest {

    /** Records the SDK's callbacks, in order. */
    static class Recorder implements BeaconCallback {
        final List<String> events = new ArrayList<>();

        public void onDeviceFound(HexCodePair identity) { events.add("found " + identity.toHexString()); }
        public void onDeviceConnected(HexCodePair identity) { events.add("connected " + (identity == null ? "none" : identity.toHexString())); }
        public void onScanError(BeaconSDKManager.LibErrorCode reason) { events.add("scanError " + reason); }
        public void onDeviceDisconnected(HexCodePair identity) { events.add("disconnected " + identity.toHexString()); }
        public void onVersion(String version, BeaconSDKManager.LibErrorCode code) { events.add("version " + version); }
        public void onDfuResult(BeaconSDKManager.LibErrorCode code) { events.add("dfu " + code); }
        public void onDeviceLost(HexCodePair identity) { events.add("lost " + identity.toHexString()); }
        public void onDeviceInfo(int firstCode, int secondCode) { events.add("info"); }
        public void onConnectError(BeaconSDKManager.LibErrorCode reason) { events.add("connectError " + reason); }
        public void onNotify() { events.add("notify"); }
        public void onDfuProgress(int progress) { events.add("progress " + progress); }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    private static void bluetoothOn() {
        shadowOf(((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
    }

    @Test
    public void scanWithoutLocationPermissionIsRefused() {
        BeaconSDKManager sdk = new BeaconSDKManager();
        assertEquals(BeaconSDKManager.LibErrorCode.ARGUMENT, sdk.initialize(null, app()));
        assertEquals(BeaconSDKManager.LibErrorCode.NOT_INITIALIZED, sdk.startScan(0));
        assertEquals(BeaconSDKManager.LibErrorCode.OK, sdk.initialize(new Recorder(), app()));
        assertEquals(BeaconSDKManager.LibErrorCode.LOCATION_PERMISSION_DENIED, sdk.startScan(0));
    }

    @Test
    public void timedScanWithNoBeaconReportsNoneAfterThirtySeconds() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Recorder recorder = new Recorder();
        BeaconSDKManager sdk = new BeaconSDKManager();
        sdk.initialize(recorder, app());
        assertEquals(BeaconSDKManager.LibErrorCode.BLUETOOTH_SETTING_OFF, sdk.startScan(0));
        bluetoothOn();

        assertEquals(BeaconSDKManager.LibErrorCode.OK, sdk.startScan(0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(recorder.events.isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("connected none"), recorder.events);
    }

    @Test
    public void searchStartsTheForegroundServiceWithTheDefaultChannel() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        bluetoothOn();
        Recorder recorder = new Recorder();
        BeaconSDKManager sdk = new BeaconSDKManager();
        sdk.initialize(recorder, app());
        List<HexCodePair> beacons = Collections.singletonList(new HexCodePair("1", "10"));

        // the app must be exempt from battery optimizations
        assertEquals(BeaconSDKManager.LibErrorCode.BATTERY_OPTIMIZATION,
                sdk.startSearch(beacons, "title", android.R.drawable.ic_dialog_info, "text", ""));
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app().getPackageName(), true);
        assertEquals(BeaconSDKManager.LibErrorCode.OK,
                sdk.startSearch(beacons, "title", android.R.drawable.ic_dialog_info, "text", ""));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(BeaconSearchService.class.getName(), started.getComponent().getClassName());

        // a second search while one runs is reported through the callback
        assertEquals(BeaconSDKManager.LibErrorCode.OK,
                sdk.startSearch(beacons, "title", android.R.drawable.ic_dialog_info, "text", ""));
        assertEquals("scanError ALREADY_STARTED", recorder.events.get(recorder.events.size() - 1));

        BeaconSearchService service = Robolectric.buildService(BeaconSearchService.class, started)
                .create().startCommand(0, 1).get();
        NotificationChannel channel = ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("BEACON_SEARCH");
        assertEquals("Beacon search", channel.getName().toString());
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void searchReportsRangedBeaconsInTheAlertRegionAsLost() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        bluetoothOn();
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app().getPackageName(), true);
        Recorder recorder = new Recorder();
        BeaconSDKManager sdk = new BeaconSDKManager();
        sdk.initialize(recorder, app());
        sdk.startSearch(Collections.singletonList(new HexCodePair("1", "10")), "title",
                android.R.drawable.ic_dialog_info, "text", "channel");
        BeaconSearchService service = Robolectric.buildService(BeaconSearchService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        // the scanner is configured 2 s after the service starts; AltBeacon then reports the
        // connection
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        service.onBeaconServiceConnect();
        assertEquals("scanError OK", recorder.events.get(recorder.events.size() - 1));

        BeaconManager beacons = BeaconManager.getInstanceForApplication(app());
        Region alert = new Region("alert_unique_id",
                Identifier.parse("A7CD9E7B-882F-4C13-B0ED-1CA3886E8421"), null, null);
        beacons.getMonitoringNotifiers().iterator().next().didEnterRegion(alert);
        Beacon beacon = new Beacon.Builder().setId1("A7CD9E7B-882F-4C13-B0ED-1CA3886E8421")
                .setId2("1").setId3("10").build();
        beacons.getRangingNotifiers().iterator().next().didRangeBeaconsInRegion(
                Collections.singletonList(beacon), alert);
        assertEquals("lost 0001000a", recorder.events.get(recorder.events.size() - 1));
    }
}
