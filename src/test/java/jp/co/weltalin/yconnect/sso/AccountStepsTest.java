package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.storage.SecureStorage;
import app.token.AccessToken;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.sso.update.UpdateToV2TokenActivity;
import jp.co.weltalin.yconnect.stub.SignInServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class AccountStepsTest {

    private SignInServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new SignInServerStub();
        YConnectServer.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().initialize(app, "client", "yj-test");
    }

    @After
    public void tearDown() {
        YConnectServer.setBaseUrl(null);
        server.close();
    }

    static void runUntilFinishing(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void switchingToAUserWhoIsNotSignedInFails() throws Exception {
        SecureStorage.getInstance().clearAllTokens(app);
        Intent intent = new Intent(app, SwitchAccountActivity.class).putExtra("EXTRA_YID", "nobody");

        SwitchAccountActivity activity = Robolectric.buildActivity(SwitchAccountActivity.class, intent).setup().get();
        runUntilFinishing(activity);

        assertTrue(activity.isFinishing());
        Map<String, Object> event = YJLoginManager.getInstance().getLiveData().getValue();
        assertEquals("onSwitchFailure", event.get("event"));
        assertEquals(SwitchAccountError.NEED_RELOGIN_ERROR, event.get("error"));
    }

    @Test
    public void tokensAreUpdatedToV2() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        SecureStorage storage = SecureStorage.getInstance();
        storage.saveAccessToken(app, "shiro", new AccessToken("at", now + 3600, server.issueRefreshToken("shiro")));
        storage.saveIdTokenString(app, "shiro", SignInServerStub.idToken("shiro", null, now + 3600));
        storage.addLoginYid(app, "shiro");
        storage.setV2TokenUpdated(app, false);

        UpdateToV2TokenActivity activity = Robolectric.buildActivity(UpdateToV2TokenActivity.class,
                YJLoginManager.getInstance().createUpdateToV2TokenIntent(app)).setup().get();
        runUntilFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(storage.isV2TokenUpdated(app));
    }

    @Test
    public void closingTheSwitchScreenEndsItsWorkerThread() throws Exception {
        SecureStorage.getInstance().clearAllTokens(app);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<SwitchAccountActivity> controller = Robolectric.buildActivity(SwitchAccountActivity.class,
                new Intent(app, SwitchAccountActivity.class).putExtra("EXTRA_YID", "nobody")).setup();
        runUntilFinishing(controller.get());
        controller.pause().stop().destroy();

        assertNoWorkerThreadLeft(before);
    }

    /** Fails when a worker thread started after {@code before} is still alive five seconds on. */
    static void assertNoWorkerThreadLeft(Set<Thread> before) throws InterruptedException {
        Set<Thread> left;
        long deadline = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(20);
            left = new HashSet<>(Thread.getAllStackTraces().keySet());
            left.removeAll(before);
            left.removeIf(t -> !t.getName().startsWith("pool-"));
        } while (!left.isEmpty() && System.currentTimeMillis() < deadline);
        assertTrue("worker threads left: " + left, left.isEmpty());
    }
}
