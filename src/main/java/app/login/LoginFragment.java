/*
 * Loads a login page in a hidden WebView and turns a returned redirect URL into an authorization
 * result. loadAuthPage installs the layout, wires a LoginWebViewClient with this object's callback
 * and starts loading. The static parser is also used by LoginWebController.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Logger;

import app.auth.AuthorizationParser;

import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;

import app.network2.UserAgentBuilder;

@SuppressLint("SetJavaScriptEnabled")
public class LoginFragment extends androidx.fragment.app.FragmentActivity {

    private static final String TAG = "b";
    private LoginCallback callback;

    public LoginFragment(LoginCallback callback) {
        super();
        this.callback = callback;
    }

    /**
     * Passes the URL, scheme and nonce to AuthorizationParser and packs its access token, ID token
     * and code. Any AuthorizationException from parsing propagates to the caller.
     */
    public static AuthorizationResult parseAuthorizationResult(Uri returnedUrl, String
            customUriScheme, String nonce) throws AuthorizationException {
        AuthorizationParser authParser = new AuthorizationParser(returnedUrl, customUriScheme, nonce);
        String accessToken = authParser.getAccessToken();
        String idToken = authParser.getIdToken();
        String code = authParser.getCode();

        return new AuthorizationResult(accessToken, idToken, code);
    }


    public void clearCallback() {
        this.callback = null;
    }

    /**
     * The host activity's layout R.layout.i must contain WebView R.id.m; if that view is absent,
     * the callback gets onFailure(null) and nothing loads.
     */
    public void loadAuthPage(Activity hostActivity, Uri starturi) {
        hostActivity.setContentView(R.layout.i);
        // The client gets the callback as it is now, so a later clearCallback does not detach it
        // from this client.
        WebViewClient client = new LoginWebViewClient(callback);
        WebView webView = hostActivity.findViewById(R.id.m);

        if(webView == null) {
            Logger.error(TAG, "webView is null");
            callback.onFailure(null);
            return;
        }

        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // clearCache(true) also drops disk-cached files, so the page is fetched fresh.
        webView.clearCache(true);

        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(UserAgentBuilder.getUserAgent(hostActivity));

        // Kept hidden; the client handles the redirect without the page being shown.
        webView.setVisibility(View.GONE);
        webView.loadUrl(starturi.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A throwaway WebView is configured, has its timers resumed and is destroyed at once;
        // resumeTimers acts on every WebView in the process, not only this one.
        WebView dummy = new WebView(this);
        jp.co.weltalin.yconnect.data.util.WebViewUtils.applyDefaults(dummy, true);
        dummy.resumeTimers();
        dummy.destroy();
    }
}
