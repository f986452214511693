/*
 * Starts a zero-tap login in a Chrome Custom Tab. When the network is up and Custom Tabs are
 * supported, it warms up a tab for a login URL built with prompt "none", then opens that URL in
 * the Chrome package and ends the login. Every other path ends through finishLogin(true, false).
 * Login errors also clear any saved login data first, and a finished login calls finishLogin(true,
 * true).
 */
package jp.co.weltalin.yconnect.sso;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.customtabs.CustomTabsHelper;
import app.customtabs.WarmUpListener;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import app.login.LoginUrlBuilder;
import app.network2.NetworkUtils;
import app.util.Logger;

public class ChromeZeroTapLoginActivity extends SSOLoginBaseActivity {

    private static final String TAG = "ChromeZeroTapLoginActivity";

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.ZERO_TAP_LOGIN;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // With no network connection the screen ends as a failed login before any Custom Tabs work
        // starts.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Logger.warning(TAG, "Failed to ChromeZeroTapLogin. Not connecting to network.");
            finishLogin(true, false);
            return;
        }

        // Only Custom Tabs support decides this branch; unsupported devices finish at once.
        if (isChromeZeroTapAvailable()) {
            final Uri url = LoginUrlBuilder.buildBasicUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
            CustomTabsHelper.getInstance().warmUp(this, url, new WarmUpListener() {
                @Override
                public void onReady() {
                    Logger.debug(TAG, "Succeed to WarmUp ChromeZerotap.");
                    startChromeZeroTapLogin();
                }

                @Override
                public void onFailure() {
                    Logger.warning(TAG, "Failed to WarmUp ChromeZerotap.");

                    // A failed warm-up still launches the tab on API 26 and higher, where the
                    // launch simply runs without a prepared session; older versions give up
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startChromeZeroTapLogin();
                    } else {
                        finishLogin(true, false);
                    }
                }
            });

        } else {
            Logger.debug(TAG, "Failed to ChromeZeroTapLogin. sharedIdToken is nothing and ChromeCustomTabs can not launch.");
            finishLogin(true, false);
        }
    }

    private void startChromeZeroTapLogin() {
        // The URL is rebuilt with the same arguments as in onPostCreate. finishLogin(false, false)
        // runs right after launchUrl, so this activity does not wait for the tab.
        sendDismissMessage();
        final Uri url = LoginUrlBuilder.buildBasicUri("none", SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN);
        final String chromeCustomTabsPackageName = CustomTabsHelper.findChromePackage(getApplicationContext());
        CustomTabsHelper.getInstance().launchUrl(this, chromeCustomTabsPackageName, url);
        finishLogin(false, false);
    }

    private boolean isChromeZeroTapAvailable() {
        return CustomTabsHelper.isCustomTabsSupported(getApplicationContext());
    }

    @Override
    public void onLoginError(final YJLoginException exception) {
        // Saved login data is cleared only if some exists; either way the login then ends as
        // failed.
        if (LoginDataUtil.hasSavedData(getApplicationContext())) {
            LoginDataUtil.clearSavedData(getApplicationContext());
        }
        finishLogin(true, false);
    }

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }
}
