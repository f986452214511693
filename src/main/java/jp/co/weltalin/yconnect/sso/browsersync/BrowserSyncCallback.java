package jp.co.weltalin.yconnect.sso.browsersync;

/**
 * The result of asking the sign-in server for a browser sync token.
 */
public interface BrowserSyncCallback {

    void onTokenReceived(String token);

    void onFailure();
}
