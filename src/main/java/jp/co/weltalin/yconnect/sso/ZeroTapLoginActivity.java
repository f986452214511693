/*
 * Zero-tap login screen. After a network check it loads the stored user info in mode 2, sets the
 * login hint from the record's key, and then takes one of three routes. A record with a display
 * value goes to ZeroTapLoginLauncher. If the feature flag and Custom Tabs support allow it, a
 * Chrome Custom Tab is warmed up and opened on the zero-tap URI instead. Otherwise the screen
 * finishes. startLogin runs a LoginAuthorizer on the hidden "none" path.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;

import app.customtabs.CustomTabsHelper;
import app.customtabs.WarmUpListener;
import app.login.LoginUrlBuilder;
import app.network2.NetworkUtils;
import model.LabeledRecord;
import userinfo.UserInfoCallback;
import userinfo.UserInfoLoader;
import app.util.Logger;
import zerotap.ZeroTapLoginCallback;
import zerotap.ZeroTapLoginLauncher;

/**
 * ZeroTapログインActivity
 */
public class ZeroTapLoginActivity extends SSOLoginBaseActivity implements ZeroTapLoginCallback {

    /**
     * ログ送出用タグ
     */
    private static final String logTag = ZeroTapLoginActivity.class.getSimpleName();

    /**
     * Chrome Custom TabsでZeroTapログインを起動
     */
    private void launchChromeZeroTap() {
        // The loading dialog closes before the tab opens, and the activity finishes right after
        // the launch with no ULT result and no toast.
        sendDismissMessage();

        Context appContext = getApplicationContext();
        Uri uri = LoginUrlBuilder.buildBasicUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);

        CustomTabsHelper tabsHelper = CustomTabsHelper.getInstance();
        String packageName = CustomTabsHelper.findChromePackage(appContext);
        tabsHelper.launchUrl(this, packageName, uri);

        finishLogin(false, false);
    }

    private boolean canLaunchChromeZeroTap() {

        // chromeCustomTabを利用したZeroTapLoginのfeatureFlagがON かつ CustomTabsSupport状態ならchromeCustomTabのZeroTapLoginを実行する
        boolean isFeatureFlagOn = YJLoginManager.getInstance().isEnableChromeZeroTapLogin();
        return isFeatureFlagOn && CustomTabsHelper.isCustomTabsSupported(getApplicationContext());
    }

    /**
     * authorizeを発行する
     */
    @Override
    public void startLogin() {

        // Entry point "none" makes LoginAuthorizer authorize through its hidden fragment, with
        // this activity receiving its callbacks. The authorizer is not kept in a field.
        LoginAuthorizer loginFlow = new LoginAuthorizer(this, this, "none", getLoginType());
        loginFlow.startLogin();
    }

    @Override
    public void onLoginError(YJLoginException exception) {
        // Any saved login data is cleared before the ULT result is sent, and no toast is shown.
        if(LoginDataUtil.hasSavedData(getApplicationContext())){
            LoginDataUtil.clearSavedData(getApplicationContext());
        }
        finishLogin(true, false);
    }

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.ZERO_TAP_LOGIN;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Context appContext = getApplicationContext();

        // Without a network connection the flow stops at once, though a ULT result is still sent.
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            Logger.info(logTag, "Failed to ZeroTapLogin. Not connecting to network.");
            finishLogin(true, false);
            return;
        }

        UserInfoLoader userInfoLoader = new UserInfoLoader(appContext);
        userInfoLoader.loadWithMode(new UserInfoCallback() {
            @Override
            public void onUserInfo(LabeledRecord record) {
                if (record != null && !TextUtils.isEmpty(record.getKey())) {
                    YJLoginManager.getInstance().setLoginHint(record.getKey());
                }

                // A non-empty display value selects the launcher path, which receives both that
                // value and the key.
                if (record != null && !TextUtils.isEmpty(record.getDisplayValue())) {
                    ZeroTapLoginLauncher zeroTapLauncher = new ZeroTapLoginLauncher();
                    zeroTapLauncher.attach(ZeroTapLoginActivity.this);
                    zeroTapLauncher.start(ZeroTapLoginActivity.this, record.getDisplayValue(), record.getKey(), getLoginType());
                // Chrome CustomTabsを使ったZeroTap
                } else if (canLaunchChromeZeroTap()) {
                    Uri uri = LoginUrlBuilder.buildBasicUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
                    CustomTabsHelper tabsHelper = CustomTabsHelper.getInstance();
                    // Warm-up is asynchronous. The tab opens from onReady, or from onFailure on
                    // API 26 and up; older devices end the flow instead.
                    tabsHelper.warmUp(ZeroTapLoginActivity.this, uri, new WarmUpListener() {
                        @Override
                        public void onReady() {
                            Logger.debug(logTag, "Succeed to WarmUp ChromeZerotap.");
                            launchChromeZeroTap();
                        }
                        @Override
                        public void onFailure() {
                            Logger.info(logTag, "Failed to WarmUp ChromeZerotap.");
                            if (Build.VERSION.SDK_INT >= 26) {
                                launchChromeZeroTap();
                            } else {
                                finishLogin(true, false);
                            }
                        }
                    });
                } else {
                    Logger.debug(logTag, "0tap fail. sharedIdToken is nothing and ChromeCustomTabs can not launch.");
                    finishLogin(true, false);
                }
            }
        }, 2);
    }

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }

    @Override
    public void onLoginFailed(String errorCode) {
        finishLogin(true, false);
    }
}
