/*
 * Holds SDK settings read from a Properties object and turns each into a value: an explicit
 * property when one is given, otherwise a default chosen by mode (PROD, TEST or DEV) or a fixed
 * default. The constructor reads mode, app ID, logging flag, API host, redirector host and default
 * referer. Each getter falls back to its default when its field is null, so null Properties give
 * PROD mode, https protocols and logging "0".
 */
package jp.co.weltalin.approach;

import java.util.Properties;

public final class ApproachConfiguration {

    public static final String CONFIG_KEY_API_HOST = "CONFIG_KEY_API_HOST";

    public static final String CONFIG_KEY_APPID = "CONFIG_KEY_APPID";

    public static final String CONFIG_KEY_DEFERRED_API_HOST = "CONFIG_KEY_DEFERRED_API_HOST";

    public static final String CONFIG_KEY_LOGGING = "CONFIG_KEY_LOGGING";

    public static final String CONFIG_KEY_MODE = "CONFIG_KEY_MODE";

    public static final String CONFIG_KEY_DEFAULT_REFERER = "CONFIG_KEY_DEFAULT_REFERER";

    private String CONFIG_API_PROTOCOL_HTTP = "http://";
    private String CONFIG_API_PROTOCOL_HTTPS = "https://";
    private String CONFIG_API_DOMAIN_PROD = "api.sdk.example";
    private String CONFIG_API_DOMAIN_STG = "stg-api.sdk.example";
    private String CONFIG_API_DOMAIN_DEV = "api.sdk.example";
    private String CONFIG_YCONNECT_API_DOMAIN = "auth.sdk.example";
    private String CONFIG_REDIRECTOR_DOMAIN_PROD = "redirect.sdk.example";
    private String CONFIG_REDIRECTOR_DOMAIN_STG = "stg-redirect.sdk.example";
    private String CONFIG_REDIRECTOR_DOMAIN_DEV = "redirect.sdk.example";
    private String CONFIG_MODE_PROD = "PROD";
    private String CONFIG_MODE_TEST = "TEST";
    private String CONFIG_MODE_DEV = "DEV";
    private String CONFIG_ENABLED = "1";
    private String CONFIG_DISABLED = "0";
    /**
     * Fixed at 600 seconds; no property key changes it, and Approach uses it when a deferred call
     * passes a null expiration.
     */
    private Integer CONFIG_DEFAULT_DEFERRED_EXPIRATION = 600; // sec

    // for SDK internal field
    private String mApiProtocol = null;
    private String mRedirectorProtocol = null;
    private String mYconnectApiProtocol = null;
    private String mApiDomain = null;
    private String mRedirectorDomain = null;
    private String mYconnectApiDomain = null;
    private String mAppID = null;
    private String mLogging = null;
    private String mMode = null;
    private String mDefaultReferer = null;

    public ApproachConfiguration(Properties properties) {

        // With null properties every field stays null, so each getter returns its default.
        if (properties == null) {
            return;
        }

        setMode(properties.getProperty(CONFIG_KEY_MODE));
        setAppID(properties.getProperty(CONFIG_KEY_APPID));
        setLogging(properties.getProperty(CONFIG_KEY_LOGGING));
        setApiDomain(properties.getProperty(CONFIG_KEY_API_HOST));
        // The redirector domain is read from the deferred API host key, separately from the API
        // domain.
        setRedirectorDomain(properties.getProperty(CONFIG_KEY_DEFERRED_API_HOST));
        setDefaultReferer(properties.getProperty(CONFIG_KEY_DEFAULT_REFERER));
    }

    private void setApiDomain(String apiDomain) {
        // A missing key (null) keeps the current value, so the mode-based default still applies.
        if (apiDomain != null) {
            mApiDomain = apiDomain;
        }
    }

    private void setApiProtocol(String value) {
        mApiProtocol = value;
    }

    private void setAppID(String appID) {
        mAppID = appID;
    }

    private void setLogging(String logging) {
        mLogging = logging;
    }

    /**
     * Approachモードのセット
     * ※正しい値が指定されていない場合、PRODモード
     *
     * @param value - ApproachMode
     */
    private void setMode(String value) {

        // Matching is exact and case-sensitive: "test" matches none of the three, leaves mMode
        // null, and getMode then reports PROD.
        if (value == null) {
            mMode = CONFIG_MODE_PROD;
        } else if (value.equals(CONFIG_MODE_PROD) || value.equals(CONFIG_MODE_TEST)
                || value.equals(CONFIG_MODE_DEV)) {
            mMode = value;
        }
    }

    private void setRedirectorDomain(String redirectorDomain) {
        if (redirectorDomain != null) {
            mRedirectorDomain = redirectorDomain;
        }
    }

    private void setRedirectorProtocol(String value) {
        mRedirectorProtocol = value;
    }

    private void setYConnectApiProtocol(String value) {
        mYconnectApiProtocol = value;
    }

    private void setYconnectApiDomain(String host) {
        if (host != null) {
            mYconnectApiDomain = host;
        }
    }

    public String getApiDomain() {

        // An explicit host overrides the mode; otherwise TEST picks the staging domain, DEV the
        // dev domain, and anything else production.
        if (mApiDomain != null) {
            return mApiDomain;
        }

        if (getMode().equals(CONFIG_MODE_TEST)) {
            return CONFIG_API_DOMAIN_STG;
        } else if (getMode().equals(CONFIG_MODE_DEV)) {
            return CONFIG_API_DOMAIN_DEV;
        } else {
            return CONFIG_API_DOMAIN_PROD;
        }
    }

    public String getApiProtocol() {

        if (mApiProtocol != null) {
            return mApiProtocol;
        }

        // Falls back to https; the constructor sets none of the protocol fields.
        return CONFIG_API_PROTOCOL_HTTPS;
    }

    public String getAppID() {
        return mAppID;
    }

    public String getDefaultReferer() {
        return mDefaultReferer;
    }

    public Integer getDeferredDefaultExpiration() {
        return CONFIG_DEFAULT_DEFERRED_EXPIRATION;
    }

    public String getLogging() {

        if (mLogging != null) {
            return mLogging;
        }

        // Logging reads as "0", meaning disabled, when no logging property was given.
        return CONFIG_DISABLED;
    }

    /**
     * アプリモードの取得
     * ※正しい値がセットされていない場合、PRODモードとして返す。
     *
     * @return {String} - モード
     */
    public String getMode() {

        if (mMode != null) {
            return mMode;
        }

        return CONFIG_MODE_PROD;
    }

    public String getRedirectorDomain() {

        // Same choice as getApiDomain: an explicit host first, then a default chosen by mode.
        if (mRedirectorDomain != null) {
            return mRedirectorDomain;
        }

        if (getMode().equals(CONFIG_MODE_TEST)) {
            return CONFIG_REDIRECTOR_DOMAIN_STG;
        } else if (getMode().equals(CONFIG_MODE_DEV)) {
            return CONFIG_REDIRECTOR_DOMAIN_DEV;
        } else {
            return CONFIG_REDIRECTOR_DOMAIN_PROD;
        }
    }

    public String getRedirectorProtocol() {

        if (mRedirectorProtocol != null) {
            return mRedirectorProtocol;
        }

        return CONFIG_API_PROTOCOL_HTTPS;
    }

    public String getYConnectApiProtocol() {

        if (mYconnectApiProtocol != null) {
            return mYconnectApiProtocol;
        }

        return CONFIG_API_PROTOCOL_HTTPS;
    }

    public String getYconnectApiDomain() {

        if (mYconnectApiDomain != null) {
            return mYconnectApiDomain;
        }

        // This default is fixed and does not depend on the mode.
        return CONFIG_YCONNECT_API_DOMAIN;
    }

    /**
     * Public, unlike the other setters, so the referer can change after construction;
     * Approach.createDeepLinkUri reads it on each call.
     */
    public void setDefaultReferer(String referer) {
        mDefaultReferer = referer;
    }
}
