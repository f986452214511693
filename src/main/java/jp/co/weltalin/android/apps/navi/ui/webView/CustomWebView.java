/*
 * Hosts a WebView that hands login links over to a native login flow and then shows a remembered
 * page. The constructor inflates the layout, registers a login listener on the YJLoginManager
 * singleton, installs a WebViewClient, and sets up settings and the user agent. When the client
 * intercepts a login link, it stores the decoded .done query value in url. When the login manager
 * later reports a REQUEST_LOGIN or LOGIN_ANOTHER_ACCOUNT start, the listener loads url, or a fixed
 * default page when url is null.
 */
package jp.co.weltalin.android.apps.navi.ui.webView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.ActivityAwareRelativeLayout;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.utility.UserAgentProvider;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.SSOLoginListenerAdapter;

public class CustomWebView extends ActivityAwareRelativeLayout {
    /**
     * Written by shouldOverrideUrlLoading and read by the login listener; it is null until a login
     * link is intercepted, and also when the link had no .done value or decoding failed.
     */
    private String url;

    public CustomWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomWebView, 0, 0).recycle();
        final WebView webView = (WebView) LayoutInflater.from(context).inflate(R.layout.custom_web_view, this).findViewById(R.id.newFragmentWebView);
        try {
            final YJLoginManager instance = YJLoginManager.getInstance();
            instance.setLoginNotification(new SSOLoginListenerAdapter() {
                private void loadDefaultUrl() {
                    if (CustomWebView.this.url == null) {
                        webView.loadUrl("http://m.weltalin.co.jp");
                    } else {
                        webView.loadUrl(CustomWebView.this.url);
                    }
                }

                @Override
                public void onLoginTypeStart(SSOLoginTypeDetail type) {
                    switch (type) {
                        case REQUEST_LOGIN:
                        case LOGIN_ANOTHER_ACCOUNT:
                            loadDefaultUrl();
                            return;
                        default:
                            return;
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link accepted by isLoginAllowed is not opened in the page: the current
                    // load is stopped and the return target is saved before the native login view
                    // starts.
                    if (YJLoginManager.isLoginAllowed(context, url)) {
                        webView.stopLoading();
                        Map<String, String> queryParams = CustomWebView.this.parseUrlParams(url);
                        // The raw value is still percent-encoded (a%2Fb) and is decoded to a/b
                        // below. A link without .done leaves url null, so the default page is used
                        // later.
                        CustomWebView.this.url = queryParams.get(".done");
                        if (CustomWebView.this.url != null) {
                            try {
                                CustomWebView.this.url = URLDecoder.decode(CustomWebView.this.url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                CustomWebView.this.url = null;
                            }
                        }
                        // The cast requires this view to be created with an Activity context. The
                        // Activity receives the login result under request code 200.
                        instance.startOneTapLoginViewForResult((Activity) context, 200);
                        // Returning true tells the WebView the link was handled here, so it does
                        // not navigate to it.
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            webView.clearCache(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // The user agent is the base string plus an optional suffix from MainActivity. Without
            // a MainActivity host, or without a suffix, the base string is used alone.
            StringBuilder sb = new StringBuilder(UserAgentProvider.getUserAgent(context));
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null && mainActivity.getUserAgentSuffix() != null) {
                sb.append(mainActivity.getUserAgentSuffix());
            }
            webSettings.setUserAgentString(sb.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Splits the query of urlString into a name-to-value map without decoding; for example
     * p?a=1&.done=x%2Fy&b gives {a=1, .done=x%2Fy}. A malformed URL or one without a query gives
     * an empty map. A repeated name keeps its last value, and for a=b=c only b is stored, because
     * only the second piece of the split is kept.
     */
    private Map<String, String> parseUrlParams(String urlString) {
        Map<String, String> hash = new HashMap<>();
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            return hash;
        }
        String query = parsedUrl.getQuery();
        if (query != null) {
            String[] split = query.split("&");
            for (String param : split) {
                String[] split2 = param.split("=");
                // parameters without a value are skipped
                if (split2.length > 1) {
                    hash.put(split2[0], split2[1]);
                }
            }
        }
        return hash;
    }
}
