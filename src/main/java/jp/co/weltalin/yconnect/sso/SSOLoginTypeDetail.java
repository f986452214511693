/*
 * Lists the login flows this SDK distinguishes, each paired with a fixed string returned by
 * getValue. The constants are passed to LoginUrlBuilder and to the ULT start and result events.
 */
package jp.co.weltalin.yconnect.sso;

public enum SSOLoginTypeDetail {
    ZERO_TAP_LOGIN("app_zerotap"),
    REQUEST_LOGIN("app_onetap"),
    PROMOTION_LOGIN("app_promotion"),
    DEEP_LINK_LOGIN("app_deeplink"),
    REFRESH_TOKEN_LOGIN("app_login_refresh_token"),
    CHROME_ZERO_TAP_LOGIN("app_chrome_zerotap"),
    YCONNECT_LOGIN("webview_yconnect"),
    LOGIN_ANOTHER_ACCOUNT("app_login_another_account"),
    UPDATE_ZERO_TAP_LOGIN("app_update_zerotap"),
    BROWSER_LOGIN_SYNC("app_browsersync"),
    SWITCH_ACCOUNT("app_sync_zerotap"),
    FIDO("app_fido");

    private final String value;

    SSOLoginTypeDetail(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
