package jp.co.weltalin.yconnect.core.ult;

import android.util.Log;

import java.util.HashMap;

import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

/**
 * Builds the page parameters of the sign-in screens' view and click log and writes the login
 * start and result events. The log server is not part of this build: events go to the device log.
 */
public final class YConnectUlt {

    private static final String TAG = "YConnectUlt";

    private YConnectUlt() {
    }

    /** Parameters of a page view: the service, the page and whether a user is signed in. */
    public static HashMap<String, String> createUltParameter(String page, boolean loggedIn,
            String pageType, String conttype) {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "yconnect");
        params.put("opttype", "smartphone");
        params.put("login", loggedIn ? "1" : "0");
        params.put("pagetype", pageType);
        params.put("conttype", conttype);
        params.put("page", page);
        return params;
    }

    public static HashMap<String, String> createParameters(String page, boolean loggedIn) {
        return createUltParameter(page, loggedIn, "dialog", page);
    }

    public static HashMap<String, String> buildViewParams(String page, boolean loggedIn) {
        return createUltParameter(page, loggedIn, "promotion", page);
    }

    public static void sendLoginStart(boolean loggedIn, SSOLoginTypeDetail type) {
        Log.i(TAG, "login start: " + (type != null ? type.getValue() : null) + " login=" + loggedIn);
    }

    public static void sendLoginResult(boolean loggedIn, SSOLoginTypeDetail type, String result) {
        Log.i(TAG, "login result: " + (type != null ? type.getValue() : null) + " login=" + loggedIn
                + " result=" + result);
    }
}
