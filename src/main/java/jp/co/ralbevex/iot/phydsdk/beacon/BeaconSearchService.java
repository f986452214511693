/*
 * Foreground service that runs a long-lived beacon search: it monitors one AltBeacon region per
 * requested code pair under a fixed UUID, plus an alert region under a second UUID, and hands the
 * first match to a BeaconManager2 detector to connect. Control enters through the static
 * startSearch, which stores the request, callback and notification text in static fields and then
 * starts the service; the instance reads those fields in onStartCommand and
 * onBeaconServiceConnect. onCreate waits two seconds before binding the scanner and starting the
 * BeaconScanScheduler loop. The static found flag, also cleared by BeaconSDKManager, lets one
 * match at a time reach the detector, and cleanup reports the teardown result through
 * onConnectError.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.beacon.HexCodePair;
import app.beacon.BeaconRegionListener;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;

public class BeaconSearchService extends Service implements BeaconConsumer {
    /**
     * Receives enter, exit and state events whenever it is not null.
     */
    private static BeaconRegionListener regionListener;
    /**
     * The pairs passed to startSearch; onBeaconServiceConnect makes one region per entry.
     */
    private static List<HexCodePair> messages;
    private static BeaconCallback callback;
    /**
     * Set once an error has been reported through onScanError; while set, onBeaconServiceConnect
     * and cleanup report nothing more. stopSearch clears it.
     */
    private static boolean failed;
    /**
     * Set by startSearch; restartIfRunning does nothing while it is false.
     */
    private static boolean started;
    private static BeaconScanScheduler receiverManager;
    private static BeaconManager2 detector;
    private static String notificationTitle, notificationText, channelName;
    private static int notificationIcon;

    private List<Region> regions = new ArrayList<>();
    private BeaconManager beaconManager;

    private Handler handler = null;
    /**
     * Number of initial state determinations still expected, one per region; only those may report
     * an inside state.
     */
    private int pendingEvents;

    /**
     * Set only when ranging starts on an entered alert region, so cleanup stops ranging just for
     * that region.
     */
    private Region alertRegion;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Headset profile proxy kept so onDestroy can close it.
     */
    private BluetoothProfile profile;

    /**
     * True from the first reported match until cleared by BeaconSDKManager.onIdle or onLinkLost or
     * by a new startSearch; while true, no further match reaches the detector.
     */
    public static boolean found;

    /**
     * Relays any received broadcast to restartIfRunning on the service held in its field.
     */
    public class BeaconRestartReceiver extends BroadcastReceiver {

        BeaconSearchService service;

        @Override
        public void onReceive(Context context, Intent intent) {

            service.restartIfRunning();

        }
    }

    /**
     * Keeps the headset proxy for later release; losing the profile service also stops the
     * detector.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                BeaconSearchService.this.profile = proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (detector != null) {
                detector.stop();
            }
            if (profile == BluetoothProfile.HEADSET) {
                BeaconSearchService.this.profile = null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // One scheduler and one delayed setup per service instance; cleanup removes the delayed
        // Runnable if the service ends within the two seconds.
        receiverManager = new BeaconScanScheduler(this);
        handler = new Handler(Looper.myLooper());
        // After two seconds, configureScanner binds the scanner, which leads to
        // onBeaconServiceConnect, and the scheduler loop starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                configureScanner();
                receiverManager.startLoop();

            }
        }, 2000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The adapter and headset proxy are requested only on the first start of this instance.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
            }
        }
        // Notification id 10 is used for the foreground notification. Without location
        // permission or with location off, the service leaves the foreground state right away.
        startForeground(10, createNotification());
        // A start without permission or with location off returns the superclass result rather
        // than START_STICKY and schedules no alarm.
        if (!hasLocationPermission(this)) {
            stopForeground(true);
            return super.onStartCommand(intent, flags, startId);
        }
        // Schedules the scheduler alarm when a search is running.
        restartIfRunning();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        Context context = getApplicationContext();
        if (receiverManager != null) {
            receiverManager.stopLoop(context);
        }

        if (detector != null) {
            detector.stop();
        }
        cleanup();
        if (bluetoothAdapter != null && profile != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, profile);
        }

        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onBeaconServiceConnect(){

        BeaconSDKManager.LibErrorCode reason = BeaconSDKManager.LibErrorCode.OK;
        if (detector == null) {
            Intent intent = new Intent("INTENT_RESTART_SERVICE_ACTION");
            sendBroadcast(intent);
            stopSelf();
            return;
        }

        try {

            int count = 0;
            // One initial state determination is expected per region, the alert region included:
            // three pairs give 3 + 1 = 4.
            pendingEvents = messages.size() + 1;
            for (HexCodePair message : messages) {

                // Each pair becomes a region with the fixed UUID and the pair's codes as second
                // and third identifiers; count keeps unique ids distinct, as in
                // message_unique_id0, message_unique_id1.
                Region messageRegion = new Region("message_unique_id" + count,
                        Identifier.parse("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421"),
                        Identifier.parse(message.firstCode),
                        Identifier.parse(message.secondCode));

                beaconManager.startMonitoringBeaconsInRegion(messageRegion);
                regions.add(messageRegion);
                count++;
            }

            Region alertRegion = new Region("alert_unique_id",
                    Identifier.parse("A7CD9E7B-882F-4C13-B0ED-1CA3886E8421"), null, null);
            beaconManager.startMonitoringBeaconsInRegion(alertRegion);
            regions.add(alertRegion);


        } catch (Exception e) {
            // A code that fails to parse or a library failure stops region setup there and makes
            // the report GENERIC; regions already added stay monitored.
            reason = BeaconSDKManager.LibErrorCode.GENERIC;
        }
        // The outcome, OK included, is reported through onScanError once, unless startSearch
        // already reported a failure.
        if (callback != null && !failed) {
            callback.onScanError(reason);
            failed = true;
        }

        beaconManager.removeAllMonitorNotifiers();
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {

                if (regionListener != null) {
                    regionListener.onRegionEnter(region);
                }

                // Entering the alert region starts ranging it; its beacons are reported by the
                // range notifier below.
                if (region.getId1().toString().toUpperCase().equals("A7CD9E7B-882F-4C13-B0ED-1CA3886E8421")) {

                    try {
                        beaconManager.startRangingBeaconsInRegion(region);
                        alertRegion = region;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }

                // Entering a target region is reported only while no match is pending, so
                // simultaneous entries trigger one connect.
                if (region.getId1().toString().toUpperCase().equals("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421") && found == false) {
                    found = true;
                    reportRegion(region);
                }

            }

            @Override
            public void didExitRegion(Region region) {
                if (regionListener != null) {
                    regionListener.onRegionExit(region);
                }

                // Leaving the alert region ends the ranging started on entry.
                if (region.getId1().toString().toUpperCase().equals("A7CD9E7B-882F-4C13-B0ED-1CA3886E8421")) {
                    try {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void didDetermineStateForRegion(int i, Region region) {
                if (regionListener != null) {
                    regionListener.onStateChanged(region, i);
                }
                // Only the first pendingEvents determinations count. State 1 is
                // MonitorNotifier.INSIDE, so a device already inside a target region when
                // monitoring starts is reported without an enter event.
                if (pendingEvents > 0) {
                    if (i == 1 && region.getId1().toString().toUpperCase().equals("D7CD9E7B-882F-4C13-B0ED-1CA3886E8421") && found == false) {
                        found = true;
                        reportRegion(region);
                    }
                    pendingEvents--;
                }

            }
        });

        beaconManager.removeAllRangeNotifiers();
        // Ranging is started only for the alert region in this service, so each beacon seen there
        // is passed to onDeviceLost as its second and third identifiers.
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                for (Beacon beacon : collection) {
                    HexCodePair beaconInfo = new HexCodePair(
                            beacon.getId2().toString(), beacon.getId3().toString());
                    callback.onDeviceLost(beaconInfo);
                }
            }
        });

    }

    public void restartIfRunning() {
        if (!started)
            return;
        receiverManager.scheduleAlarm(this);
    }

    /**
     * Reconfigures the application-wide BeaconManager: one parser for the fixed layout, scheduled
     * scan jobs off, and background scans of 1100 ms separated by 60000 ms. An
     * IllegalStateException from the scan-job switch is ignored and setup continues; bind leads to
     * onBeaconServiceConnect.
     */
    public void configureScanner() {
        beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.getBeaconParsers().clear();
        BeaconParser beaconParser = new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");

        beaconManager.getBeaconParsers().add(beaconParser);
        try {
            beaconManager.setEnableScheduledScanJobs(false);
        } catch (IllegalStateException e) {
        }

        beaconManager.setBackgroundScanPeriod(1100L);
        beaconManager.setBackgroundBetweenScanPeriod(60000l);
        beaconManager.bind(this);
    }

    /**
     * A failure while stopping monitoring or ranging still lets the list clearing, notifier
     * removal and unbind run, and turns the reported result into GENERIC; onConnectError fires
     * only while failed is clear.
     */
    public void cleanup() {

        BeaconSDKManager.LibErrorCode reason = BeaconSDKManager.LibErrorCode.OK;
        // Removes the two-second setup if it has not run yet.
        handler.removeCallbacksAndMessages(null);

        try {

            for (Region region : regions) {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            }

            if (this.alertRegion != null) {
                beaconManager.stopRangingBeaconsInRegion(this.alertRegion);
                this.alertRegion = null;
            }

        } catch (Exception e) {
            reason = BeaconSDKManager.LibErrorCode.GENERIC;
        }
        regions.clear();

        if (beaconManager != null) {
            beaconManager.removeAllMonitorNotifiers();
            beaconManager.removeAllRangeNotifiers();
            beaconManager.unbind(this);
            beaconManager.shutdownIfIdle();
        }
        if (callback != null && !failed) {
            callback.onConnectError(reason);
        }
    }

    /**
     * Builds the pair from the region's second and third identifiers, the codes given for that
     * region in onBeaconServiceConnect, and asks the detector to connect.
     */
    private void reportRegion(Region region) {

        HexCodePair beaconInfo = new HexCodePair(region.getId2().toString(), region.getId3().toString());
        detector.connect(beaconInfo);
    }

    /**
     * Used by BeaconSDKManager.onScanTimeout to retry a connect for the same pair; the detector
     * must already have been created by startSearch.
     */
    public static void reportBeacon(HexCodePair message) {
        detector.connect(message);
    }

    // Android 12 にて "android.permission.BLUETOOTH_SCAN"、"android.permission.BLUETOOTH_CONNECT" の runtime 権限が必要になっているので
    // location 同様に runtime 権限が付与されているかどうか確認する。
    public static boolean checkBluetoothPermissions(Context context) {
        // Below Android 12 no runtime check is made and the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires both fine-location permission and a location provider turned on.
     */
    private static boolean hasLocationPermission(Context context) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return isLocationEnabled(context);
    }

    private static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }


    /**
     * An empty channel name falls back to the beacon_string resource and an icon of 0 to the app
     * icon, and both fallbacks are written back into the static fields. On O and later the
     * notification uses the low-importance BEACON_SEARCH channel without a badge, created before
     * building.
     */
    private Notification createNotification() {
        if (TextUtils.isEmpty(channelName)) {
            channelName = getString(R$string.beacon_string);
        }
        if (notificationIcon == 0) {
            notificationIcon = getApplicationInfo().icon;
        }
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("BEACON_SEARCH", channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(this, "BEACON_SEARCH")
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setSmallIcon(notificationIcon)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setSmallIcon(notificationIcon)
                    .build();
        }
        return notification;
    }


    /**
     * Stores the request in static fields and builds a new detector before any check, so a later
     * service instance reads this request. Permission failures are reported through onScanError
     * and set failed without throwing, so BeaconSDKManager still returns OK. found is reset so the
     * first match of this search is reported.
     */
    public static void startSearch(Context context, BeaconCallback causeListener, BeaconManager2.BeaconEventListener eventListener, List<HexCodePair> beaconInfoList, String notificationTitle, int notificationIcon, String notificationText, String channelName) {
        started = true;
        BeaconSDKManager.LibErrorCode errorCode = BeaconSDKManager.LibErrorCode.OK;
        messages = beaconInfoList;

        callback = causeListener;
        detector = new BeaconManager2(context, causeListener, eventListener);
        found = false;
        BeaconSearchService.notificationTitle = notificationTitle;
        BeaconSearchService.notificationIcon = notificationIcon;
        BeaconSearchService.notificationText = notificationText;
        BeaconSearchService.channelName = channelName;

        if (!BeaconSearchService.hasLocationPermission(context)) {
            callback.onScanError(BeaconSDKManager.LibErrorCode.LOCATION_PERMISSION_DENIED);
            failed = true;
            return;
        }

        if (!BeaconSearchService.checkBluetoothPermissions(context)) {
            callback.onScanError(BeaconSDKManager.LibErrorCode.BLUETOOTH_PERMISSION_DENIED);
            failed = true;
            return;
        }

        try {

            Intent intent = new Intent(context, BeaconSearchService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForegroundService requires the service to call startForeground promptly,
                // which onStartCommand does; without all three texts the service is not started
                // and ARGUMENT is reported.
                if (BeaconSearchService.notificationTitle != null && BeaconSearchService.notificationText != null && BeaconSearchService.channelName != null) {
                    context.startForegroundService(intent);
                } else {
                    errorCode = BeaconSDKManager.LibErrorCode.ARGUMENT;
                }
            } else {
                context.startService(intent);
            }

        } catch (Exception e) {
            errorCode = BeaconSDKManager.LibErrorCode.GENERIC;
        }

        if (callback != null && errorCode != BeaconSDKManager.LibErrorCode.OK) {
            callback.onScanError(errorCode);
            failed = true;
        }
    }


    /**
     * Missing location is reported through onConnectError but does not stop the teardown. failed
     * is cleared so the cleanup in the following onDestroy reports through onConnectError. If no
     * search was started, receiverManager or detector is null, the exception is caught and GENERIC
     * is reported.
     */
    public static void stopSearch(Context context) {
        BeaconSDKManager.LibErrorCode errorCode = BeaconSDKManager.LibErrorCode.OK;

        if (!BeaconSearchService.hasLocationPermission(context)) {
            BeaconSearchService.callback.onConnectError(BeaconSDKManager.LibErrorCode.LOCATION_PERMISSION_DENIED);
            failed = false;
        }

        try {
            receiverManager.stopLoop(context);

            detector.stop();

            Intent intent = new Intent(context, BeaconSearchService.class);
            context.stopService(intent);

            failed = false;

        } catch (Exception e) {
            errorCode = BeaconSDKManager.LibErrorCode.GENERIC;
        }

        if (callback != null && errorCode != BeaconSDKManager.LibErrorCode.OK) {
            callback.onConnectError(errorCode);
            failed = false;
        }
    }

}
