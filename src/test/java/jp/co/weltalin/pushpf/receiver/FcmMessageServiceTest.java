package jp.co.weltalin.pushpf.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import common.Logger;

import java.util.List;

import jp.co.weltalin.pushpf.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FcmMessageServiceTest {
    private Application app;

    /** NaviApplication's start has initialized the push manager with the app's settings. */
    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        assertTrue(PushManager.getInstance().isInitialized());
    }

    private static RemoteMessage message() {
        Bundle data = new Bundle();
        data.putString("title", "渋滞情報");
        data.putString("url", "navi://route");
        return new RemoteMessage(data);
    }

    @Test
    public void messageIsBroadcastToTheAppWithItsData() {
        app.getSharedPreferences("pushsdk", Context.MODE_PRIVATE).edit().putString("consumeruri", "fcm-token-1").commit();
        Robolectric.setupService(FcmMessageService.class).onMessageReceived(message());

        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("jp.co.weltalin.pushpf.RECEIVE", sent.get(0).getAction());
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        assertEquals("navi://route", sent.get(0).getStringExtra("url"));
    }

    @Test
    public void messageIsDroppedWithoutAConsumerUri() {
        Robolectric.setupService(FcmMessageService.class).onMessageReceived(message());
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().isEmpty());
    }

    private static boolean refused() {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(
                "failed to update consumeruri on PushPF: Google play services is not available."));
    }

    /** A new FCM token starts the registration, which stops where Play services are missing. */
    @Test
    public void newTokenIsNotRegisteredWithoutPlayServices() throws Exception {
        Logger.setLogEnabled(true); // the push SDK logs as in a debuggable build
        Robolectric.setupService(FcmMessageService.class).onNewToken("fcm-token-2");
        for (int i = 0; i < 3000 && !refused(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(refused());
        assertEquals("", PushManager.getInstance().getToken());
    }
}
