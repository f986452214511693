/*
 * Opens the account signup page through a LoginAuthorizer with an empty prompt. If YJLoginManager
 * has no login hint yet, an account lookup runs first and stores the record's key as the hint when
 * one is present; signup launches in both cases. The signup URL carries the basic login URL for
 * this login type as its .last parameter. Back steps through the signup WebView history, and both
 * outcomes end through finishLogin.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import account.AccountLookup;
import account.AccountLookupListener;
import jp.co.weltalin.yconnect.YJLoginManager;
import app.login.LoginUrlBuilder;
import model.LabeledRecord;

public class RegisterNewAccountActivity extends SSOLoginBaseActivity {

    private LoginAuthorizer loginHelper;

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.REQUEST_LOGIN;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a hint already set the lookup is skipped and signup opens at once.
        if (!TextUtils.isEmpty(YJLoginManager.getInstance().getLoginHint())) {
            loginHelper = new LoginAuthorizer(this, this, "", getLoginType());
            loginHelper.launchAuthorization(buildSignupUri());
        } else {
            final Context context = getApplicationContext();
            final AccountLookup accountLookup = new AccountLookup(context);
            accountLookup.lookup(new AccountLookupListener() {
                @Override
                public void onAccountLookupResult(final LabeledRecord result) {
                    // A null record or empty key leaves the hint unchanged, and signup still
                    // launches.
                    if (result != null && !TextUtils.isEmpty(result.getKey())) {
                        YJLoginManager.getInstance().setLoginHint(result.getKey());
                    }
                    loginHelper = new LoginAuthorizer(RegisterNewAccountActivity.this, RegisterNewAccountActivity.this, "", getLoginType());
                    loginHelper.launchAuthorization(buildSignupUri());
                }
            });
        }
    }

    /**
     * Only the scheme, authority and path are taken from the fixed base. Query parameters are
     * appended in order, and appendQueryParameter encodes the nested login URL so that its own
     * query stays a single .last value.
     */
    private Uri buildSignupUri() {
        final String last = LoginUrlBuilder.buildBasicUri("", getLoginType()).toString();
        final Uri.Builder signupUriBuilder = new Uri.Builder();
        final Uri base = Uri.parse("https://account.edit.weltalin.co.jp/signup");
        signupUriBuilder.scheme(base.getScheme());
        signupUriBuilder.authority(base.getAuthority());
        signupUriBuilder.path(base.getPath());
        signupUriBuilder.appendQueryParameter(".src", "yconnectv2");
        signupUriBuilder.appendQueryParameter(".last", last);
        signupUriBuilder.appendQueryParameter(".display", "inapp");
        signupUriBuilder.appendQueryParameter("ckey", YJLoginManager.getInstance().getClientId());
        return signupUriBuilder.build();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (loginHelper != null) {
            final WebView webView = loginHelper.getWebView();
            // Back walks the signup WebView history first; with no history, no WebView or no
            // authorizer yet, the superclass handles the key.
            if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLoginFinished() {
        finishLogin(true, true);
    }

    /**
     * Errors and finished logins both pass true first; only the second argument differs.
     */
    @Override
    public void onLoginError(final YJLoginException exception) {
        finishLogin(true, false);
    }
}
