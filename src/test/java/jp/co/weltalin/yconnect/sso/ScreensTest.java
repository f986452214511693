package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.storage.SecureStorage;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.browsersync.BrowserSyncActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().initialize(app, "client", "yj-test");
        SecureStorage.getInstance().clearAllTokens(app);
    }

    @Test
    public void promotionScreenShowsTheLoginPage() {
        ShowPromotionViewActivity activity = Robolectric.buildActivity(ShowPromotionViewActivity.class,
                YJLoginManager.getInstance().createShowPromotionViewIntent(app)).setup().get();

        WebView webView = activity.findViewById(R.id.t);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Yahoo! JAPAN IDでログインできます"));
    }

    @Test
    public void oneTapScreenWithoutASharedAccountGoesToTheOneTapLogin() {
        OneTapLoginViewActivity activity = Robolectric.buildActivity(OneTapLoginViewActivity.class,
                YJLoginManager.getInstance().createOneTapLoginViewIntent(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneTapLoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void browserSyncNeedsASignedInUser() {
        BrowserSyncActivity activity = Robolectric.buildActivity(BrowserSyncActivity.class,
                new Intent(app, BrowserSyncActivity.class).putExtra("browsersync_urischeme", "yj-test")).setup().get();

        assertTrue(activity.isFinishing());
    }
}
