package jp.co.weltalin.android.apps.navi.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.SelectAccountLoginActivity;

/** The sign-in as the app starts it: NaviApplication sets the login SDK up, MainActivity opens the page. */
@RunWith(RobolectricTestRunner.class)
public class AppSignInTest {

    @Test
    public void mainActivitysLoginOpensTheAuthorizationPageWithTheAppsClientAndRedirect() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();

        activity.startLogin(null);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectAccountLoginActivity page = Robolectric.buildActivity(SelectAccountLoginActivity.class, login).setup().get();
        ShadowLooper.idleMainLooper();

        Uri uri = Uri.parse(shadowOf((WebView) page.findViewById(R.id.m)).getLastLoadedUrl());
        assertEquals("YOUR_YAHOO_CLIENT_ID", uri.getQueryParameter("client_id"));
        assertEquals("YOUR_LOGIN_URI_SCHEME:/", uri.getQueryParameter("redirect_uri"));
    }
}
