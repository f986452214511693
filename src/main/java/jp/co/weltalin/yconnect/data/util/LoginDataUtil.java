package jp.co.weltalin.yconnect.data.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

/**
 * The data of the sign-in flow under way (its state and nonce, held until the flow ends) and the
 * sign-in data kept after it (the web sign-in cookies issued for the user, and when).
 */
public final class LoginDataUtil {

    private static final String PREFS = "YConnectLoginData";
    private static final String COOKIES = "cookies";
    private static final String LOGIN_TIME = "login_time";

    private static String state;
    private static String nonce;

    private LoginDataUtil() {
    }

    // the flow under way

    public static synchronized String getState() {
        return state;
    }

    public static synchronized void setState(String value) {
        state = value;
    }

    public static synchronized String getNonce() {
        return nonce;
    }

    public static synchronized void setNonce(String value) {
        nonce = value;
    }

    /** Forgets the state and nonce of the flow. */
    public static synchronized void clearLoginData() {
        state = null;
        nonce = null;
    }

    public static void onLoginFinished() {
        clearLoginData();
    }

    // kept after the flow

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveCookies(Context context, String cookies) {
        prefs(context).edit().putString(COOKIES, cookies)
                .putLong(LOGIN_TIME, System.currentTimeMillis() / 1000L).apply();
    }

    /** The saved cookies, or null when none were issued. */
    public static String getLoginData(Context context) {
        return prefs(context).getString(COOKIES, null);
    }

    public static boolean hasSavedData(Context context) {
        return prefs(context).contains(COOKIES);
    }

    public static void clearSavedData(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** Seconds since the cookies were issued, or -1 when none were. */
    public static long getRecency(Context context) {
        long time = prefs(context).getLong(LOGIN_TIME, -1L);
        return time < 0 ? -1L : System.currentTimeMillis() / 1000L - time;
    }

    public static void configureWebView(WebView webView, boolean javaScriptEnabled) {
        WebViewUtils.applyDefaults(webView, javaScriptEnabled);
    }
}
