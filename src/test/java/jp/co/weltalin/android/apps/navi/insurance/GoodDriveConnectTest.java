package jp.co.weltalin.android.apps.navi.insurance;

import static jp.co.weltalin.android.apps.navi.insurance.InsuranceJobsTest.await;
import static jp.co.weltalin.android.apps.navi.insurance.InsuranceJobsTest.startGuidanceAsLinkedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import app.beacon4.DriveInsuranceManager;
import app.beacon4.stub.InsuranceServerStub;
import app.navi.history.NaviController;
import jp.co.ralbevex.iot.phydsdk.beacon.BeaconSearchService;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

/**
 * A contracted user's drive, measured while the car's beacon is linked: its score, its trip at the insurance
 * server, and the notification whose tap opens the good drive connect screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodDriveConnectTest {

    private static final String SERVICE = "2CB90100-B204-4FB1-AA90-FB38FEE431B0";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void aBeaconDriveIsMeasuredAndItsNotificationOpensGoodDriveConnect() throws Exception {
        InsuranceServerStub server = new InsuranceServerStub().start();
        String drive = driveWithTheContractBeacon(server);

        // the car stands at rest: the drive SDK reports the drive's end, the app stops the measurement, keeps its score
        // and uploads its trip
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return DriveInsuranceManager.INSTANCE.getDriveRecord() != null && !server.trips().isEmpty();
        });
        assertEquals(95, (int) DriveInsuranceManager.INSTANCE.getApplicationConfig().driveInsuranceScore().get());
        assertEquals(List.of(drive), server.trips());

        // the user taps the drive's notification
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7).contentIntent.send();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.headline, R.id.state_bluetooth_text, R.id.state_beacon_text, R.id.notice_text, R.id.gdc_footer}) {
            Taps.assertOnScreen(main.findViewById(id));
        }
        assertEquals(app.getString(R.string.gdc_title_pair_beacon), ((TextView) main.findViewById(R.id.headline)).getText().toString());
        server.stop();
    }

    /** A linked user's drive with the contract's beacon, up to the car pulling up; its drive id. */
    String driveWithTheContractBeacon(InsuranceServerStub server) throws Exception {
        crypto.FakeAndroidKeyStore.install();
        ShadowStatFs.registerStats(app.getFilesDir() + "/TmpInsuranceDir", 1000, 1000, 1000);
        ShadowStatFs.registerStats(app.getFilesDir() + "/SharedInsuranceDir", 1000, 1000, 1000);
        // the user's phone: Bluetooth LE on, location allowed, no battery optimization, motion sensors
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // AltBeacon's scanning service, made when it is bound, as Android makes it
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BeaconService.class),
                new ComponentName(app, BeaconService.class), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return Robolectric.buildService(BeaconService.class).create().get().onBind(new Intent()).queryLocalInterface(descriptor);
                    }
                });
        // the user has drive records on; the insurer lists the contract with the car's beacon (major 1, minor 10)
        DriveInsuranceManager.INSTANCE.getApplicationConfig().driveRecordEnabled().set(true);
        server.addContract("mdid-taro", "p1", 1, "0001000a");
        server.setDriveDetectorParameter(new byte[] {1, 2});
        server.setRiskParameter("p1", new byte[] {3, 4});
        startGuidanceAsLinkedUser(server);
        await(() -> NaviController.instance.parseInsuranceStatus() != null);

        // the phone restarts: the app searches for the contract's beacon
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> runStartedServices().containsKey(BeaconSearchService.class.getName()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        runStartedServices();

        // the beacon advertises; the app links to it and a contracted drive starts
        BluetoothDevice beacon = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ScanResult advert = new ScanResult(beacon, advertisement(), -60, System.nanoTime());
        await(() -> advertise(advert) && !shadowOf(beacon).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(beacon).getBluetoothGatts().get(0);
        BluetoothGattService info = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("2CB90101-B204-4FB1-AA90-FB38FEE431B0"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        info.addCharacteristic(notify);
        BluetoothGattCharacteristic settings = new BluetoothGattCharacteristic(UUID.fromString("2CB90102-B204-4FB1-AA90-FB38FEE431B0"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        settings.setValue(new byte[] {5, 0x34, 0x12});
        info.addCharacteristic(settings);
        shadowOf(gatt).addDiscoverableService(info);
        shadowOf(app.getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, beacon);
        shadowOf(gatt).notifyConnection(beacon.getAddress());
        await(DriveInsuranceManager.INSTANCE::isConnected);
        assertEquals(CONTRACT_MODE.CONTRACT, DriveInsuranceManager.INSTANCE.getContractMode());

        // the beacon sends its settings; the car drives off at 40 km/h, braking hard once, then pulls up at rest, the
        // phone's sensors and GPS recording it
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        for (int second = 0; second < 5; second++) {
            if (second == 4) { // before it pulls up, the drive is kept and its measurement goes on
                await(() -> { // the SDK's threads take and hand on the rows at its clock's ticks
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    return recordedDrive() != null;
                });
                long drove = System.nanoTime();
                await(() -> System.nanoTime() - drove > 3_000_000_000L || !DriveInsuranceManager.INSTANCE.isConnected());
                assertTrue(DriveInsuranceManager.INSTANCE.isConnected());
                assertEquals(List.of(), server.trips());
            }
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {second == 2 ? -9f : 0.3f, 0.1f, 9.8f}).setTimestamp(second * 1_000_000_000L).build(), accelerometer);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.6812 + second * 0.0001);
            fix.setLongitude(139.7671);
            fix.setSpeed(second < 4 ? 11.1f : 0);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return recordedDrive();
    }

    /** Runs the beacon services that the app started, one instance a service, as Android runs them. */
    private Map<String, ServiceController<? extends Service>> runStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            Class<? extends Service> type = name.equals(BeaconSearchService.class.getName()) ? BeaconSearchService.class
                    : name.equals(BeaconSDKManagerService.class.getName()) ? BeaconSDKManagerService.class : null;
            if (type != null) {
                Intent first = intent;
                services.computeIfAbsent(name, n -> Robolectric.buildService(type, first).create()).withIntent(intent).startCommand(0, 1);
            }
        }
        return services;
    }

    /** The drive whose sensor rows the drive SDK keeps (its folder is named by the drive's id). */
    private String recordedDrive() {
        try (var files = Files.walk(app.getFilesDir().toPath())) {
            return files.filter(f -> f.getFileName().toString().startsWith("series_sensor.bin"))
                    .map(f -> f.getParent().getFileName().toString()).findFirst().orElse(null);
        } catch (IOException | UncheckedIOException e) {
            return null; // a file the SDK removed while it was listed
        }
    }

    /** Hands the beacon's advertisement to each running scan whose filters it passes. */
    private static boolean advertise(ScanResult advert) {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            if (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(advert))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
            }
        }
        return true;
    }

    /** An iBeacon advertisement (the app's UUID, major 1, minor 10) that lists the beacon's GATT service. */
    private static ScanRecord advertisement() {
        ByteBuffer bytes = ByteBuffer.allocate(48).put(new byte[] {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15});
        UUID uuid = UUID.fromString("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421");
        bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        bytes.put(new byte[] {0x00, 0x01, 0x00, 0x0a, (byte) 0xc5, 0x11, 0x07});
        UUID service = UUID.fromString(SERVICE);
        bytes.order(java.nio.ByteOrder.LITTLE_ENDIAN).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        return ScanRecord.parseFromBytes(bytes.array());
    }
}
