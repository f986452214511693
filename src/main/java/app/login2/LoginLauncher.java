/*
 * Starts the different login flows on a YJLoginManager, each under a fixed request code. Most
 * flows first set the manager's carrier-login and notify-login flags and then call the matching
 * start method. The caller has to tell the flows apart by request code when the result comes back.
 */
package app.login2;

import android.app.Activity;

import jp.co.weltalin.yconnect.YJLoginManager;

public class LoginLauncher {

    private YJLoginManager loginManager;

    public LoginLauncher() {
        // The public constructor uses the manager's shared instance.
        this(YJLoginManager.getInstance());
    }

    /**
     * Package-private so that another manager instance can be supplied instead of the shared one.
     */
    LoginLauncher(YJLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void launchLoginWeb(Activity activity) {
        loginManager.setCarrierLogin(false);
        loginManager.setNotifyLogin(true);
        loginManager.startChromeZeroTapLogin(activity, 212);
    }

    public void launchAppLogin(Activity activity) {
        loginManager.setCarrierLogin(true);
        loginManager.startIssueRefreshTokenForResult(activity, 206);
    }

    public void launchSsoLogin(Activity activity) {
        loginManager.setCarrierLogin(true);
        loginManager.startZeroTapLogin(activity, 200);
    }

    public void launchSsoSignup(Activity activity) {
        loginManager.setCarrierLogin(true);
        loginManager.startZeroTapLogin(activity, 211);
    }

    /**
     * This flow and launchOneTapLogin both use 201, so that code alone does not show which flow
     * produced a result. Neither sets the carrier or notify flags before starting.
     */
    public void launchLoginForResult(Activity activity) {
        loginManager.startSelectAccountLogin(activity, 201);
    }

    public void launchOneTapLogin(Activity activity) {
        loginManager.startOneTapLoginViewForResult(activity, 201);
    }

    public void launchLoginLegacy(Activity activity) {
        loginManager.setCarrierLogin(false);
        loginManager.setNotifyLogin(true);
        loginManager.startIssueRefreshTokenForResult(activity, 209);
    }

}
