package jp.co.weltalin.pushpf.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.co.weltalin.pushpf.PushConfig;
import jp.co.weltalin.pushpf.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FcmMessageServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef").setApiKey("AIzaTestKey0000000000000000000000000000")
                .setProjectId("navi-test").setGcmSenderId("1234567890").build());
        }
        PushConfig config = new PushConfig();
        config.consumerUri = "navi-push";
        config.appKey = "client";
        config.appSecret = "prod2";
        config.authType = PushConfig.AuthType.NO_AUTH;
        assertTrue(PushManager.getInstance().initialize(app, config));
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
}
