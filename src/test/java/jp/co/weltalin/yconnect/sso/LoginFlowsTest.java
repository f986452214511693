package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.customtabs.CustomTabsHelper;
import app.storage.SecureStorage;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.fido.FidoPromotionStartFragment;
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterActivity;
import jp.co.weltalin.yconnect.sso.fido.FidoSignActivity;
import jp.co.weltalin.android.apps.navi.Taps;

/** The sign-in screens that the login manager and the account screen start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFlowsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().initialize(app, "client", "yj-test");
        SecureStorage.getInstance().clearAllTokens(app);
    }

    private static void runUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chromeCustomTabOpensTheUrlInChrome() {
        ComponentName chrome = new ComponentName("com.android.chrome", "CustomTabsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(chrome);
        shadowOf(app.getPackageManager()).addIntentFilterForService(chrome,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        String url = "https://account.edit.weltalin.co.jp/manage_auth_device";

        ChromeCustomTabsActivity activity = Robolectric.buildActivity(ChromeCustomTabsActivity.class,
                ChromeCustomTabsActivity.Companion.createIntent(app, url)).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(url), started.getData());
        assertEquals("com.android.chrome", started.getPackage());
    }

    @Test
    public void chromeCustomTabWithoutChromeOpensTheUrlInTheBrowserAndEnds() throws Exception {
        Field cached = CustomTabsHelper.class.getDeclaredField("cachedPackageName");
        cached.setAccessible(true);
        cached.set(null, null); // forgets a Chrome that an earlier case found
        String url = "https://account.edit.weltalin.co.jp/manage_auth_device";

        ChromeCustomTabsActivity activity = Robolectric.buildActivity(ChromeCustomTabsActivity.class,
                ChromeCustomTabsActivity.Companion.createIntent(app, url)).setup().get();

        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chromeZeroTapOpensTheSilentAuthorizationInChromeAndEnds() {
        ComponentName chrome = new ComponentName("com.android.chrome", "CustomTabsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(chrome);
        shadowOf(app.getPackageManager()).addIntentFilterForService(chrome,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        PackageInfo chromeInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.chrome");
        chromeInfo.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP; // an updated Chrome 45+ has custom tabs
        chromeInfo.versionName = "120.0";
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");

        ChromeZeroTapLoginActivity activity = Robolectric.buildActivity(ChromeZeroTapLoginActivity.class,
                YJLoginManager.getInstance().createChromeZeroTapLoginIntent(app)).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", started.getPackage());
        assertEquals("none", started.getData().getQueryParameter("prompt"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerNewAccountOpensTheSignupPage() {
        YJLoginManager.getInstance().setLoginHint("hint");

        RegisterNewAccountActivity activity = Robolectric.buildActivity(RegisterNewAccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Uri page = Uri.parse(shadowOf((WebView) activity.findViewById(R.id.m)).getLastLoadedUrl());
        assertEquals("/signup", page.getPath());
        assertEquals("client", page.getQueryParameter("ckey"));
    }

    @Test
    public void tokenSyncWithoutANCookieClearsTheLastAccountAndEnds() throws Exception {
        SecureStorage.getInstance().saveLoginYid(app, "taro");

        GetTokenAsyncTaskActivity activity = Robolectric.buildActivity(GetTokenAsyncTaskActivity.class).setup().get();
        runUntilFinishing(activity);

        assertTrue(activity.isFinishing());
        assertTrue(SecureStorage.getInstance().getLoginYid(app) == null
                || SecureStorage.getInstance().getLoginYid(app).isEmpty());
    }

    @Test
    public void zeroTapWithoutASharedAccountOrChromeEnds() throws Exception {
        ZeroTapLoginActivity activity = Robolectric.buildActivity(ZeroTapLoginActivity.class,
                YJLoginManager.getInstance().createZeroTapLoginIntent(app)).setup().get();
        runUntilFinishing(activity);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountManagementFirstProbesTheDeviceWithAFidoSign() {
        AccountManagementActivity activity = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FidoSignActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void accountManagementWebShowsTheDevicePageAndSendsOtherLinksOut() {
        AccountManagementWebActivity activity = Robolectric.buildActivity(AccountManagementWebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.account_management_web_view);
        assertEquals("https://account.edit.weltalin.co.jp/manage_auth_device", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://help.example/");
        assertEquals(Uri.parse("https://help.example/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void fidoPromotionRegisterButtonStartsTheRegistration() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FidoPromotionStartFragment.Companion.newInstance(null)).commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // the page is laid out

        Taps.tap(activity.findViewById(R.id.h));

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FidoRegisterActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fidoSignWithoutPlayServicesFido2EndsAndTheAccountScreenShowsItFailed() throws Exception {
        AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        Intent started = shadowOf(account).getNextStartedActivityForResult().intent;
        FidoSignActivity sign = Robolectric.buildActivity(FidoSignActivity.class, started).setup().get();

        runUntilFinishing(sign);

        // the availability check's ApiException ends the sign with an error result
        assertTrue(sign.isFinishing());
        shadowOf(account).receiveResult(started, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals("認証失敗", ((TextView) account.findViewById(R.id.setting_status_text)).getText().toString());
    }

    @Test
    public void fidoRegisterWithoutPlayServicesFido2EndsWithAFailure() throws Exception {
        FragmentActivity promotion = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        promotion.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FidoPromotionStartFragment.Companion.newInstance(null)).commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // the page is laid out
        Taps.tap(promotion.findViewById(R.id.h));
        Intent started = shadowOf(promotion).getNextStartedActivityForResult().intent;
        FidoRegisterActivity register = Robolectric.buildActivity(FidoRegisterActivity.class, started).setup().get();

        runUntilFinishing(register);

        assertTrue(register.isFinishing());
        assertTrue(LoginResult.ResultSender.parseResult(shadowOf(register).getResultIntent()) instanceof LoginResult.Failure);
    }
}
