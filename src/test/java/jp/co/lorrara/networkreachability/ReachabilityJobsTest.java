package jp.co.lorrara.networkreachability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import jp.co.lorrara.networkreachability.receiver.RestartServiceReceiver;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.lorrara.networkreachability.receiver.ForwardLocalBroadcastReceiver;
import jp.co.lorrara.networkreachability.service.NetworkTestingJobService;
import jp.co.lorrara.networkreachability.service.NetworkTestingService;
import jp.co.lorrara.networkreachability.stub.LocalLorraraServer;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;
import jp.co.lorrara.networkreachability.utils.ServerSettings;

/** The SDK's services, receivers and schedules, as HaaS starts them and Android runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK as HaaS starts it, not with the app's own start
public class ReachabilityJobsTest {
    private Application app;
    private LocalLorraraServer server;

    @Before
    public void setUp() throws Exception {
        app = (Application) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        server = new LocalLorraraServer();
        new PreferenceHelper(app).putString(ServerSettings.KEY_SERVER_BASE_URL, server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private JobScheduler jobScheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void backgroundLogPeriodicSchedulesTheJobServiceAndStopCancelsIt() {
        grantLocation();
        NetworkConnectivity.initializeSdk(app, new NetworkConnectivity.Configuration(
                NetworkConnectivity.LoggingType.Both, NetworkConnectivity.GroundType.Background));
        assertEquals("navi-lorrara", AppPrefs.getAuthentication(app)); // ag.ak from the manifest

        NetworkConnectivity.logPeriodic(30);

        JobInfo network = jobScheduler().getPendingJob(889001);
        assertNotNull(network);
        assertEquals(NetworkTestingJobService.class.getName(), network.getService().getClassName());
        assertEquals("ACTION_NOTIFICATION_ALARM_NETWORK", network.getExtras().getString("ACTION_KEY"));
        assertEquals(29 * 60 * 1000L, network.getIntervalMillis());
        assertNotNull(jobScheduler().getPendingJob(889003));

        NetworkConnectivity.stopLogPeriodic();
        assertTrue(jobScheduler().getAllPendingJobs().isEmpty());
        assertFalse(AppPrefs.isStartAlarm(app));
    }

    @Test
    public void logPeriodicWithoutBackgroundLocationSchedulesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        NetworkConnectivity.initializeSdk(app, new NetworkConnectivity.Configuration(
                NetworkConnectivity.LoggingType.Network, NetworkConnectivity.GroundType.Background));

        NetworkConnectivity.logPeriodic(30);

        assertTrue(jobScheduler().getAllPendingJobs().isEmpty());
    }

    @Test
    public void bootCompletedReschedulesTheJobsOfAStartedSdk() {
        new NetworkConnectivity.Configuration(NetworkConnectivity.LoggingType.Network,
                NetworkConnectivity.GroundType.Background).save(app);
        AppPrefs.setStartAlarm(app, true);

        // Only the SDK's receiver: the app's own boot receivers need the app's start.
        new RestartServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(jobScheduler().getPendingJob(889001));
    }

    @Test
    public void forwardLocalBroadcastReceiverRelaysToLocalReceivers() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("jp.co.lorrara.TEST"));

        app.sendBroadcast(new Intent("jp.co.lorrara.TEST").setClass(app, ForwardLocalBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
    }

    @Test
    public void testingServiceStartsASessionForTheAlarmActionAndStopsItOnDestroy() {
        grantLocation();
        ServiceController<NetworkTestingService> controller = Robolectric.buildService(NetworkTestingService.class,
                new Intent(app, NetworkTestingService.class).setAction("ACTION_NOTIFICATION_ALARM_NETWORK"));
        NetworkTestingService service = controller.create().startCommand(0, 1).get();

        assertNotNull(service.testProcess);
        assertEquals(12, service.testProcess.testType);
        assertTrue(service.testProcess.running.get());
        assertEquals(1, new PreferenceHelper(app).preferences.getInt("pref_key_maxbackground_in_onesession", 0));

        controller.destroy();
        assertFalse(service.testProcess.running.get());
    }

    /** The app's listener class named to the SDK; the session's log records are sent to it. */
    public static class LogListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Test
    public void testingServiceSessionMeasuresAndHandsItsRecordsToTheAppsListener() throws Exception {
        grantLocation();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        new NetworkConnectivity.Configuration(NetworkConnectivity.LoggingType.Network,
                NetworkConnectivity.GroundType.Background).save(app);
        new PreferenceHelper(app).putString("pref_on_network_connectivity_listener_key", LogListener.class.getName());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)); // as a device always has
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        NetworkTestingService service = Robolectric.buildService(NetworkTestingService.class,
                new Intent(app, NetworkTestingService.class).setAction("ACTION_NOTIFICATION_ALARM_NETWORK"))
                .create().startCommand(0, 1).get();

        // the location task listens on the session's worker thread: give it a fix, then let its 1 s pass
        long deadline = System.currentTimeMillis() + 30000;
        while (shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        // two latency tests (3 s wait each, 2 s apart), a record each, then SendLogTask; then the service stops
        deadline = System.currentTimeMillis() + 30000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        List<JSONObject> records = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String json = intent.getStringExtra(NetworkConnectivity.KEY_ON_NETWORK_CONNECTIVITY_LISTENER_JSON_STRING);
            if (json != null) {
                records.add(new JSONObject(json));
            }
        }
        assertEquals(2, records.size()); // the primary (12) and the secondary (20) latency test
        assertEquals(200, records.get(0).getInt("responseCode"));
        assertTrue(records.get(0).toString(), records.get(0).toString().contains("35.68"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/test.gif")));
    }

    @Test
    public void testingServiceWithoutLocationPermissionStartsNoSession() {
        NetworkTestingService service = Robolectric.buildService(NetworkTestingService.class,
                new Intent(app, NetworkTestingService.class).setAction("ACTION_NOTIFICATION_ALARM_NETWORK"))
                .create().startCommand(0, 1).get();

        assertNull(service.testProcess);
    }

    @Test
    public void jobServiceRunsOneSessionAtATimeAndStopsIt() throws Exception {
        grantLocation();
        NetworkTestingJobService service = Robolectric.setupService(NetworkTestingJobService.class);

        assertTrue(service.onStartJob(jobParameters(889003, "ACTION_NOTIFICATION_ALARM_THROUGHPUT")));
        assertFalse(service.onStartJob(jobParameters(889001, "ACTION_NOTIFICATION_ALARM_NETWORK")));
        assertEquals(1, service.runningJobs.size());
        assertEquals(35, service.runningJobs.get(0).second.testType);

        assertFalse(service.onStopJob(jobParameters(889003, "ACTION_NOTIFICATION_ALARM_THROUGHPUT")));
        assertTrue(service.runningJobs.isEmpty());
    }

    /** JobParameters has no public constructor: build one with empty values, then set its id and extras. */
    private static JobParameters jobParameters(int jobId, String action) throws Exception {
        Constructor<?> constructor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (constructor == null || c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c; // the full one, not the Parcel one
            }
        }
        constructor.setAccessible(true);
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            }
        }
        JobParameters params = (JobParameters) constructor.newInstance(args);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("ACTION_KEY", action);
        ReflectionHelpers.setField(params, "jobId", jobId);
        ReflectionHelpers.setField(params, "extras", extras);
        return params;
    }
}
