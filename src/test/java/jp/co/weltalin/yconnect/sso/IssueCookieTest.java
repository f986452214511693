package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import java.util.Set;

import app.storage.SecureStorage;
import app.token.AccessToken;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.stub.SignInServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class IssueCookieTest {

    private SignInServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The lifecycle library keeps the first Application it saw; each test has a new one.
        java.lang.reflect.Field factory =
                androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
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

    @Test
    public void signedOutUserGetsNoCookies() throws Exception {
        SecureStorage.getInstance().clearAllTokens(app);
        try {
            CookieIssuer.Companion.issueCookieIfNeeded(app);
            fail("expected IssueCookieException");
        } catch (IssueCookieException e) {
            assertEquals(IssueCookieError.NATIVE_LOGGED_OUT_ERROR, e.getError());
        }
    }

    @Test
    public void issueCookieActivityGetsTheWebCookiesOfTheSignedInUser() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        SecureStorage storage = SecureStorage.getInstance();
        storage.saveAccessToken(app, "hanako", new AccessToken("at", now + 3600, server.issueRefreshToken("hanako")));
        storage.saveIdTokenString(app, "hanako", SignInServerStub.idToken("hanako", null, now + 3600));
        storage.addLoginYid(app, "hanako");
        storage.saveSnonce(app, "snonce-1");

        IssueCookieActivity activity = Robolectric.buildActivity(IssueCookieActivity.class,
                IssueCookieActivity.Companion.createIntent(app)).setup().get();
        long deadline = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        String cookies = LoginDataUtil.getLoginData(app);
        assertNotNull(cookies);
        assertTrue(cookies.startsWith("N="));
    }

    @Test
    public void closingTheScreenEndsItsWorkerThread() throws Exception {
        SecureStorage.getInstance().clearAllTokens(app);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<IssueCookieActivity> controller = Robolectric.buildActivity(IssueCookieActivity.class,
                IssueCookieActivity.Companion.createIntent(app)).setup();
        AccountStepsTest.runUntilFinishing(controller.get());
        controller.pause().stop().destroy();

        AccountStepsTest.assertNoWorkerThreadLeft(before);
    }
}
