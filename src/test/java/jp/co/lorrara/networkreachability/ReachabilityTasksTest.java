package jp.co.lorrara.networkreachability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.co.lorrara.networkreachability.stub.LocalLorraraServer;
import jp.co.lorrara.networkreachability.task.DeviceInfoCollector;
import jp.co.lorrara.networkreachability.task.NetworkTestTask;
import jp.co.lorrara.networkreachability.task.PowerStateTask;
import jp.co.lorrara.networkreachability.task.SendLogTask;
import jp.co.lorrara.networkreachability.task.SpeedMeasureTask;
import jp.co.lorrara.networkreachability.task.ThroughputTask;
import jp.co.lorrara.networkreachability.task.UserCountryTask;
import jp.co.lorrara.networkreachability.task.WifiScanTask;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameterDatabaseHelper;
import jp.co.lorrara.networkreachability.throughput.speedParameter.SpeedParameterLoader;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;
import jp.co.lorrara.networkreachability.utils.ServerSettings;

/** The measuring tasks and SendLogTask, against the loopback stand-in of the SDK's servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ReachabilityTasksTest {
    private Application app;
    private LocalLorraraServer server;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        SpeedParameterDatabaseHelper.instance = null; // the SDK keeps the first context for the process
        server = new LocalLorraraServer();
        new PreferenceHelper(app).putString(ServerSettings.KEY_SERVER_BASE_URL, server.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private List<String> paths() {
        return server.requests().stream().map(r -> r.method + " " + r.path).collect(Collectors.toList());
    }

    private Map<String, Object> wifiNetwork() {
        Map<String, Object> networkInfo = new HashMap<>();
        networkInfo.put("networkType", 1);
        return networkInfo;
    }

    @Test
    public void speedMeasureBelowTheLowerLimitMeasuresAgainByFileDownload() {
        server.lowerLimitSpeed = "1000000";
        assertTrue(new SpeedParameterLoader(app, "JP").update());
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> networkInfo = wifiNetwork();

        new SpeedMeasureTask(app, result, networkInfo).run();

        assertEquals(8, networkInfo.get("speedStatus"));
        assertEquals(6, networkInfo.get("speedParameterKey")); // the retry detail of network type 1
        assertEquals((long) server.downloadSize, networkInfo.get("speedSize"));
        assertTrue((Double) networkInfo.get("speedValue") > 0);
        assertTrue(paths().contains("GET /spms/down"));
        assertTrue(paths().contains("GET /file/download"));
        assertEquals(1, result.get("endNetworkType"));
    }

    @Test
    public void throughputTaskMeasuresTheUploadAndRecordsIt() {
        assertTrue(new SpeedParameterLoader(app, "JP").update());
        Map<String, Object> networkInfo = wifiNetwork();

        new ThroughputTask(app, new HashMap<>(), networkInfo).run();

        assertEquals(8, networkInfo.get("speedStatus"));
        assertEquals(7, networkInfo.get("speedParameterKey"));
        assertTrue((Double) networkInfo.get("speedValue") > 0);
        assertTrue(paths().contains("POST /spms/up"));
        assertFalse(paths().contains("GET /file/download"));
    }

    @Test
    public void throughputWithoutParametersMeasuresNothing() {
        Map<String, Object> networkInfo = wifiNetwork();

        new ThroughputTask(app, new HashMap<>(), networkInfo).run();

        assertFalse(networkInfo.containsKey("speedStatus"));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void networkTestMeasuresLatencyAgainstTheServer() {
        Map<String, Object> result = new HashMap<>();

        new NetworkTestTask(app, result, 12, wifiNetwork()).run();

        assertEquals(200, result.get("responseCode"));
        assertEquals("", result.get("errorCode"));
        assertEquals(43, result.get("speedSize"));
        assertEquals("GET /test.gif", paths().get(0));
    }

    @Test
    public void sendLogTaskPostsEachLogAndDeletesWhatTheServerTook() throws Exception {
        new PreferenceHelper(app).putString("pref_key_lorrara_device_key", "device-1");
        File dir = new File(app.getFilesDir(), "netLib");
        dir.mkdirs();
        File log = new File(dir, "1.json");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("{\"testType\":12}".getBytes(StandardCharsets.UTF_8));
        }

        server.logStatus = 500;
        new SendLogTask(app).run();
        assertTrue(log.exists()); // kept for the next run

        server.logStatus = 201;
        new SendLogTask(app).run();
        assertFalse(log.exists());
        LocalLorraraServer.Request sent = server.requests().get(1);
        assertEquals("/mobile/log/action", sent.path);
        assertEquals("{\"testType\":12}", sent.bodyText());
        assertEquals("device-1", sent.headers.get("x-authentication-device"));
        assertEquals("gzip", sent.headers.get("content-encoding"));
    }

    @Test
    public void userCountryTaskStoresTheCountryTheServerNames() throws Exception {
        server.country = "US";

        assertFalse(new UserCountryTask(app, null).fetchIsJapan());

        assertEquals("US", AppPrefs.getUserIsoCountry(app));
        assertFalse(AppPrefs.isCurrentCountryJp(app));
    }

    @Test
    public void deviceInfoKeepsTheSessionIdUntilItExpires() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Map<String, Object> first = new HashMap<>();
        new DeviceInfoCollector(app, first, null).run();
        Map<String, Object> second = new HashMap<>();
        new DeviceInfoCollector(app, second, null).run();
        assertNotNull(first.get("sessionID"));
        assertEquals(first.get("sessionID"), second.get("sessionID"));
        assertEquals(android.os.Build.MODEL, first.get("deviceType"));
        assertEquals(90, first.get("batteryLevel"));

        new PreferenceHelper(app).putLong("pref_key_session_expire", 1L);
        Map<String, Object> third = new HashMap<>();
        new DeviceInfoCollector(app, third, null).run();
        assertNotEquals(first.get("sessionID"), third.get("sessionID"));
        assertEquals(first.get("sessionID"),
                new PreferenceHelper(app).preferences.getString("pref_key_lorrara_old_sessionid", null));
    }

    @Test
    public void powerStateTaskReportsPowerSaveAndScreen() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsPowerSaveMode(true);
        shadowOf(powerManager).setIsInteractive(true);
        Map<String, Object> attributes = new HashMap<>();

        PowerStateTask task = new PowerStateTask(app, attributes, null);
        task.run();
        task.releaseResource();

        assertEquals(1, attributes.get("powerSaveMode"));
        assertEquals(1, attributes.get("screenState"));
        assertEquals(0, attributes.get("dozeMode"));
    }

    @Test
    public void wifiScanTaskCountsScansOnlyWithWifiAndLocationPermission() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(new ScanResult(), new ScanResult()));
        Map<String, Object> denied = new HashMap<>();
        new WifiScanTask(app, denied).run();
        assertTrue(denied.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        Map<String, Object> output = new HashMap<>();
        new WifiScanTask(app, output).run();
        assertEquals(2, output.get("wiFiScanCount"));
    }
}
