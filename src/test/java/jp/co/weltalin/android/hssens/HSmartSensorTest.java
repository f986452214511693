package jp.co.weltalin.android.hssens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.LoopbackLogServer;

/** The hssens smart sensor and its log collector (a stand-in on this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HSmartSensorTest {
    private LoopbackLogServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void nothingIsSentWhileSignedOut() throws Exception {
        // A device's network always has a type name, which the sensor reports with each log.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        server = new LoopbackLogServer();
        Properties config = new Properties();
        config.put("CONFIG_KEY_APP_SPACEID", "2080000000");
        // Any other environment name is taken as the collector's host.
        config.put("CONFIG_KEY_YQL_SERVER_PRODUCTION", server.baseUrl().substring("http://".length()));
        config.put("CONFIG_KEY_SECURE_TRANSPORT", "0");
        HSmartSensor sensor = HSmartSensor.getInstance();
        assertTrue(sensor.start(RuntimeEnvironment.getApplication(), config));

        HashMap<String, String> params = new HashMap<>();
        params.put("route", "fastest");
        // Logs go out only for a signed-in user; the collector hears nothing.
        assertFalse(sensor.logEventWithParams("route_start", params));
        assertNull(server.takeRequest(1));
    }
}
