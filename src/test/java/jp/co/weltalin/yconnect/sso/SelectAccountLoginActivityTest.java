package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.webkit.WebViewClient;

import app.storage.SecureStorage;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.stub.SignInServerStub;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.sdk.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class SelectAccountLoginActivityTest {

    @Test
    public void opensTheAuthorizationPageWithStatePkceAndClient() {
        YJLoginManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "client", "yj-test");

        SelectAccountLoginActivity activity =
                Robolectric.buildActivity(SelectAccountLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.m);
        assertNotNull(webView);
        Uri uri = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(uri.getPath().endsWith("/yconnect/v2/authorization"));
        assertTrue("client".equals(uri.getQueryParameter("client_id")));
        assertTrue("select_account".equals(uri.getQueryParameter("prompt")));
        assertTrue("yj-test:/".equals(uri.getQueryParameter("redirect_uri")));
        assertTrue(LoginDataUtil.getState().equals(uri.getQueryParameter("state")));
        assertTrue("S256".equals(uri.getQueryParameter("code_challenge_method")));
    }

    @Test
    public void redirectWithACodeSignsTheUserIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SignInServerStub server = new SignInServerStub()) {
            YConnectServer.setBaseUrl(server.baseUrl());
            YJLoginManager.getInstance().initialize(app, "client", "yj-test");
            SecureStorage.getInstance().clearAllTokens(app);
            assertTrue(!YJLoginManager.isLoggedInSimple(app));

            SelectAccountLoginActivity activity =
                    Robolectric.buildActivity(SelectAccountLoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = activity.findViewById(R.id.m);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            long expiry = System.currentTimeMillis() / 1000L + 3600;
            client.shouldOverrideUrlLoading(webView, "yj-test:/?code=" + server.issueCode("saburo")
                    + "&state=" + LoginDataUtil.getState()
                    + "&id_token=" + SignInServerStub.idToken("saburo", null, expiry));

            long deadline = System.currentTimeMillis() + 30000;
            while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertTrue(YJLoginManager.isLoggedInSimple(app));
            assertTrue("saburo".equals(YJLoginManager.getInstance().getCurrentYid(app)));
        } finally {
            YConnectServer.setBaseUrl(null);
        }
    }
}
