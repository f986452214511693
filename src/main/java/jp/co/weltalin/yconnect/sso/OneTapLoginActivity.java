/*
 * One-tap login screen. If the launching Intent carries both a "token" and an "snonce" extra, the
 * snonce is stored as the login hint and OneTapLoginHelper attempts the login with both. Otherwise
 * it falls back to a LoginAuthorizer login with an empty prompt. The helper's callbacks continue
 * the flow: onLoginRequired retries with prompt "none", and onLoginFailed shows a toast and
 * retries with an empty prompt. The loginHelper field holds the latest authorizer, whose WebView
 * drives back-key handling and is torn down in onDestroy.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sdk.R;

import onetap.OneTapLoginCallback;
import onetap.OneTapLoginHelper;

import app.util.Logger;

public class OneTapLoginActivity extends SSOLoginBaseActivity implements OneTapLoginCallback {

    private static final String TAG = OneTapLoginActivity.class.getSimpleName();

    /**
     * Replaced by each startLogin call; until the first call it is null, and getWebView then
     * returns null.
     */
    LoginAuthorizer loginHelper;

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.REQUEST_LOGIN;
    }

    @Override
    public void onLoginRequired() {
        startLogin("none");
    }

    @Override
    public void onLoginError(final YJLoginException exception) {
        // An interaction_required error restarts the login with an empty prompt instead of "none";
        // any other error finishes as failed.
        if ("interaction_required".equals(exception.getErrorCode())) {
            startLogin("");
            return;
        }
        finishLogin(true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If no authorizer was ever started there is no WebView to release.
        final WebView webView = getWebView();
        if (webView == null) {
            return;
        }

        // The view is detached from its parent before loading is stopped, its data cleared, its
        // clients unset and the view destroyed.
        final ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final WebView webView = getWebView();
            if (webView == null) {
                return false;
            }

            // Back acts only when the WebView has history: if the error view is visible the
            // activity closes, otherwise the page goes back, and in both cases the key is
            // consumed. With no WebView the key is not consumed; without history it goes to the
            // superclass.
            if (webView.canGoBack()) {
                final View field = findViewById(R.id.error_view);
                if (field != null && field.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    webView.goBack();
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getApplicationContext();
        final OneTapLoginHelper oneTapLoginHelper = new OneTapLoginHelper();
        final Intent intent = getIntent();
        final String sharedIdToken = intent.getStringExtra("token");
        final String sharedSnonce = intent.getStringExtra("snonce");

        // Both extras are required; if either is missing the full login runs with an empty prompt.
        if (sharedSnonce != null && sharedIdToken != null) {
            YJLoginManager.getInstance().setLoginHint(sharedSnonce);
            oneTapLoginHelper.init(this);
            oneTapLoginHelper.login(this, sharedIdToken, sharedSnonce, getLoginType());
        } else {
            // idToken,snonceが無い時の処理
            Logger.error(TAG, "1tap fail. sharedIdToken is nothing.");
            startLogin("");
        }
    }

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }


    /**
     * Each call creates a new LoginAuthorizer, so getWebView and onDestroy work on the most recent
     * attempt's WebView.
     */
    private void startLogin(final String prompt) {
        loginHelper = new LoginAuthorizer(this, this, prompt, getLoginType());
        loginHelper.startLogin();
    }

    private WebView getWebView() {
        if (loginHelper != null) {
            return loginHelper.getWebView();
        }
        return null;
    }

    @Override
    public void onLoginFailed(final String oneTapLoginProviderMessage) {
        Toast.makeText(this, "ログインできませんでした", Toast.LENGTH_LONG).show();
        startLogin("");
    }

}
