package jp.co.weltalin.android.yas.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.LoopbackLogServer;

/** The yas core: a log sent while the app is in the background is posted to the stream API at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogSenderTest {
    private LoopbackLogServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpSender.ENDPOINT_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void backgroundLogIsPostedToTheStreamApi() throws Exception {
        server = new LoopbackLogServer();
        System.setProperty(HttpSender.ENDPOINT_PROPERTY, server.baseUrl());
        LogSender sender = LogSender.getInstance();
        sender.initialize(RuntimeEnvironment.getApplication());

        sender.sendLog("navi", "route_start", "top", "{\"distance\":1200,\"cex_secret\":1}");

        LoopbackLogServer.Request request = server.takeRequest(20);
        assertNotNull(request);
        assertEquals("POST", request.method);
        assertEquals("/api/v1/stream/", request.path);
        JSONObject log = new JSONObject(request.body).getJSONArray("r").getJSONObject(0);
        String text = log.toString();
        assertTrue(text, text.contains("route_start") && text.contains("1200"));
        // Keys starting with cex_ are reserved and dropped from the caller's data.
        assertTrue(text, !text.contains("cex_secret"));
    }
}
