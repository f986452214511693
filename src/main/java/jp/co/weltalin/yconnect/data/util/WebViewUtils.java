package jp.co.weltalin.yconnect.data.util;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every sign-in WebView gets: JavaScript as asked, DOM storage and cookies on.
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    public static void applyDefaults(WebView webView, boolean javaScriptEnabled) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
}
