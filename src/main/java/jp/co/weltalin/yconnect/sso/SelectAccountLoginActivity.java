/*
 * Login screen for another account. After the base onCreate it runs a LoginAuthorizer on the
 * WebView path with an optional service URL from the intent. It finishes through the base class,
 * toasting only on success.
 */
package jp.co.weltalin.yconnect.sso;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class SelectAccountLoginActivity extends SSOLoginBaseActivity {
    private LoginAuthorizer loginFlow;

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.LOGIN_ANOTHER_ACCOUNT;
    }

    @Override
    public void onLoginSucceeded(String serviceUrl) {
        // RESULT_OK is set only here, and the service URL becomes the ULT result value.
        setResult(RESULT_OK);
        finishLoginWithMessage(true, true, serviceUrl);
    }

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }

    @Override
    public void onLoginError(YJLoginException ex) {
        finishLogin(true, false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        WebView webView = loginFlow.getWebView();
        if (webView != null) {
            // Back first walks the login WebView's history. The default handling runs only when no
            // history is left or no WebView exists.
            if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                    webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loginFlow = new LoginAuthorizer(this, this, "select_account", getLoginType());
        String serviceUrl = getIntent().getStringExtra("jp.co.weltalin.yconnect.EXTRA_SERVICE_URL");
        loginFlow.setServiceUrl(serviceUrl);
        loginFlow.startLogin();
    }
}
