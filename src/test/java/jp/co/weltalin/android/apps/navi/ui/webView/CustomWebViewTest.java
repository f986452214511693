package jp.co.weltalin.android.apps.navi.ui.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.OneTapLoginViewActivity;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class CustomWebViewTest {

    @Test
    public void aLoginPageStartsTheAppLoginAndItsSuccessLoadsTheDonePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YJLoginManager.getInstance().initialize(activity, "client", "yj-test");
        CustomWebView view = new CustomWebView(activity, Robolectric.buildAttributeSet().build());
        WebView webView = view.findViewById(R.id.newFragmentWebView);
        ShadowActivity shadowActivity = shadowOf(activity);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.weltalin.co.jp/news");
        assertNull(shadowActivity.getNextStartedActivityForResult());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://login.weltalin.co.jp/config/login?.src=navi&.done=https%3A%2F%2Fm.weltalin.co.jp%2Fmycar");
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(OneTapLoginViewActivity.class.getName(), started.intent.getComponent().getClassName());

        YJLoginManager.getInstance().getNotification().notifyLoginSuccess(SSOLoginTypeDetail.ZERO_TAP_LOGIN);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        YJLoginManager.getInstance().getNotification().notifyLoginSuccess(SSOLoginTypeDetail.REQUEST_LOGIN);
        assertEquals("https://m.weltalin.co.jp/mycar", shadowOf(webView).getLastLoadedUrl());
    }
}
