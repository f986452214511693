package jp.co.weltalin.android.customlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.LoopbackLogServer;

/** Custom logs: an event sent through CustomLogSender reaches the log server with the common data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomLogSenderTest {
    private LoopbackLogServer server;

    @After
    public void tearDown() {
        System.clearProperty(CustomLogConfig.ENDPOINT_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void eventIsQueuedFilteredAndFlushedToTheLogServer() throws Exception {
        server = new LoopbackLogServer();
        System.setProperty(CustomLogConfig.ENDPOINT_PROPERTY, server.baseUrl() + "/customlog");
        Application app = RuntimeEnvironment.getApplication();
        Properties config = new Properties();
        config.setProperty(CustomLogger.CONFIG_KEY_APP_HIERARCHYID, "2080000000");
        CustomLogger logger = CustomLogger.getInstance();
        if (!logger.isStarted()) {
            assertTrue(logger.start(app, config));
        }
        assertTrue(logger.setValueToCommonData("service", "apps.navi"));
        assertFalse(logger.setValueToCommonData("bad key!", "x"));

        HashMap<String, String> pageData = new HashMap<>();
        pageData.put("route", "fastest");
        pageData.put("_cl_action", "forged");
        new CustomLogSender(app).logEvent("route_start", pageData);
        assertTrue(logger.flush());

        LoopbackLogServer.Request request = server.takeRequest(20);
        assertNotNull(request);
        assertEquals("/customlog", request.path);
        JSONObject log = new JSONObject(request.body).getJSONArray("logs").getJSONObject(0);
        assertEquals("event", log.getString("type"));
        JSONObject page = log.getJSONObject(CustomLogger.KEY_PAGEDATA);
        assertEquals("route_start", page.getString("_cl_action"));
        assertEquals("fastest", page.getString("route"));
        assertEquals("apps.navi", page.getString("service"));
    }

    @Test
    public void logsWaitForADestination() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CustomLogger logger = CustomLogger.getInstance();
        if (!logger.isStarted()) {
            assertTrue(logger.start(app, new Properties()));
        }
        new CustomLogSender(app).logEvent("reroute", null);
        // No log server is named yet, so the log stays queued.
        assertFalse(logger.flush());

        server = new LoopbackLogServer();
        System.setProperty(CustomLogConfig.ENDPOINT_PROPERTY, server.baseUrl() + "/customlog");
        assertTrue(logger.flush());
        LoopbackLogServer.Request request = server.takeRequest(20);
        assertNotNull(request);
        assertTrue(request.body, request.body.contains("reroute"));
    }
}
