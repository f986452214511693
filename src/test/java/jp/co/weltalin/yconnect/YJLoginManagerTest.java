package jp.co.weltalin.yconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import app.storage.SecureStorage;
import app.token.AccessToken;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.stub.SignInServerStub;
import logout.LogoutCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class YJLoginManagerTest {

    private SignInServerStub server;
    private Application app;
    private YJLoginManager manager;

    @Before
    public void setUp() throws Exception {
        server = new SignInServerStub();
        YConnectServer.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        manager = YJLoginManager.getInstance();
        manager.initialize(app, "client", "yj-test");
    }

    @After
    public void tearDown() {
        YConnectServer.setBaseUrl(null);
        server.close();
    }

    private void storeSession(String yid, String refreshToken) {
        long now = System.currentTimeMillis() / 1000L;
        SecureStorage storage = SecureStorage.getInstance();
        storage.saveAccessToken(app, yid, new AccessToken("old-token", now - 10, refreshToken));
        storage.saveIdTokenString(app, yid, SignInServerStub.idToken(yid, null, now + 3600));
        storage.addLoginYid(app, yid);
    }

    @Test
    public void signedOutUserStaysSignedOut() {
        SecureStorage.getInstance().clearAllTokens(app);
        assertFalse(YJLoginManager.isLoggedInSimple(app));
        assertNull(manager.refreshCurrentAccessToken(app));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAtTheServerAndStored() {
        storeSession("taro", server.issueRefreshToken("taro"));

        String token = manager.refreshAccessToken(app, "taro");

        assertNotNull(token);
        assertNotEquals("old-token", token);
        assertEquals(token, manager.getAccessTokenForYid(app, "taro"));
        assertEquals("taro", manager.getCurrentYid(app));
        assertTrue(YJLoginManager.isLoggedInSimple(app));
    }

    @Test
    public void refreshTokenTheServerRefusesFails() {
        storeSession("jiro", "rt-unknown");
        try {
            manager.refreshAccessToken(app, "jiro");
            fail("expected RefreshTokenException");
        } catch (RefreshTokenException e) {
            assertEquals("invalid_grant", e.getError());
            assertTrue(e.needsLogin());
        }
    }

    @Test
    public void logoutSignsTheCurrentUserOut() {
        storeSession("goro", server.issueRefreshToken("goro"));
        final boolean[] done = new boolean[1];

        manager.logoutYid(app, "goro", new LogoutCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(done[0]);
        assertNull(manager.getCurrentYid(app));
        assertFalse(YJLoginManager.isLoggedInSimple(app));
    }
}
