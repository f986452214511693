package jp.co.weltalin.android.yssens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.telvevel.TrackingTask;
import stubs.server.LoopbackLogServer;

/** The yssens page-view request, sent through the pv library (the CSC tracker). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YSSensPvRequestTest {
    private LoopbackLogServer server;

    @After
    public void tearDown() {
        System.clearProperty(TrackingTask.URL_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void pageViewIsSentAndReported() throws Exception {
        server = new LoopbackLogServer();
        System.setProperty(TrackingTask.URL_PROPERTY, server.baseUrl() + "/pv");
        final List<String> outcome = new ArrayList<>();
        YSSensPvRequest request = new YSSensPvRequest(RuntimeEnvironment.getApplication());
        request.setYSSensPvRequestListener(new YSSensPvRequestListener() {
            @Override public void requestStart() { outcome.add("start"); }
            @Override public void requestSuccess() { outcome.add("success"); }
            @Override public void requestFail(YSSensPvRequestErrorInfo errInfo) { outcome.add("fail " + errInfo.getErrorCode()); }
        });

        request.pvRequest("navi/top", "launcher");
        shadowOf(Looper.getMainLooper()).idle();

        LoopbackLogServer.Request sent = server.takeRequest(20);
        assertNotNull(sent);
        assertEquals("/pv", sent.path);
        for (int i = 0; i < 600 && !outcome.contains("success"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(outcome.toString(), outcome.contains("start") && outcome.contains("success"));
    }
}
