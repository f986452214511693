/*
 * Shows a one-tap account chooser page. onCreate reads a status bar color and sends message 1 to
 * the progress handler, and onPostCreate looks up a stored account record. onAccountLookupResult
 * then either falls back to OneTapLoginActivity or fills a raw HTML template with the account's
 * yid, CSS and encoded drawables and loads it into a WebView. The page reports back through
 * JavaScript alert messages, which onJsAlert dispatches: login, change, delete, true and false.
 * Any result for request code 1000 closes this activity. The handler gets the activity in
 * onResume, is paused in onPause and is unbound in onDestroy.
 */
package jp.co.weltalin.yconnect.sso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import account.AccountDeleteListener;
import account.AccountDeleter;
import account.AccountLookup;
import account.AccountLookupListener;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.sdk.R;
import logout.LogoutCallback;
import model.LabeledRecord;
import statusbar.StatusBarColorHelper;
import app.util.CollectionUtils;
import app.util.Logger;
import util.UserIdUtils;

public class OneTapLoginViewActivity extends FragmentActivity implements AccountLookupListener {

    private static final String TAG = "OneTapLoginViewActivity";

    /**
     * Template text read from appsso_html; loadLoginPage rewrites it in place, so it must be
     * assigned before that call.
     */
    private String html;
    private WebView webView;
    private String statusBarColor;
    private YJLoginManager loginManager;
    /**
     * Guards "login" and "change" so repeated alerts start at most one of those flows.
     */
    private boolean loginStarted = false;

    /**
     * Receives message 1 from onCreate and message 2 once the account lookup returns.
     */
    private SsoProgressHandler handler = new SsoProgressHandler();

    /**
     * Request code 1000 matches the check in onActivityResult, so the returned result closes this
     * screen.
     */
    private void startLoginForResult() {
        loginManager.startSelectAccountLogin(this, 1000);
    }

    /**
     * Turns a drawable resource into a string that replaces a placeholder in the HTML template.
     */
    private String getResourceString(final int resId) {
        return CollectionUtils.encodeDrawable(getApplicationContext(), resId);
    }

    private void sendStartMessage() {
        handler.sendMessage(handler.obtainMessage(1));
    }

    private void sendStopMessage() {
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * Passes the token and snonce under the extra names that OneTapLoginActivity reads, then
     * finishes this activity right after starting it.
     */
    private void startOneTapLogin(final String sharedIdToken, final String sharedSnonce) {
        Intent intent = new Intent(this, OneTapLoginActivity.class);
        intent.putExtra("token", sharedIdToken);
        intent.putExtra("snonce", sharedSnonce);
        startActivityForResult(intent, 1000);
        finish();
    }

    /**
     * Fills the template and loads it into the WebView. It returns early without loading if the
     * layout has no WebView, and it must run after setContentView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadLoginPage(final String userId, final String yid, final String sharedIdToken, final String sharedSnonce) {
        // htmlEncode escapes the yid for HTML, and quoteReplacement escapes $ and backslash so
        // that replaceAll inserts the text literally rather than reading it as group references.
        html = html.replaceAll("%yid", Matcher.quoteReplacement(TextUtils.htmlEncode(yid)));
        html = html.replaceAll("%css", CollectionUtils.readStream(getResources().openRawResource(R.raw.appsso_css)));

        html = html.replaceAll("%appsso_y129", getResourceString(R.drawable.appsso_y129));
        html = html.replaceAll("%appsso_logo", getResourceString(R.drawable.appsso_logo));
        // Each _on placeholder is replaced before its shorter prefix. Replacing %appsso_proceed
        // first would also match the start of %appsso_proceed_on and leave a stray "_on" after the
        // inserted data; the same holds for switch, delete and setting.
        html = html.replaceAll("%appsso_proceed_on", getResourceString(R.drawable.appsso_proceed_on));
        html = html.replaceAll("%appsso_proceed", getResourceString(R.drawable.appsso_proceed));
        html = html.replaceAll("%appsso_switch_on", getResourceString(R.drawable.appsso_switch_on));
        html = html.replaceAll("%appsso_switch", getResourceString(R.drawable.appsso_switch));
        html = html.replaceAll("%appsso_delete_on", getResourceString(R.drawable.appsso_delete_on));
        html = html.replaceAll("%appsso_delete", getResourceString(R.drawable.appsso_delete));
        html = html.replaceAll("%appsso_setting_on", getResourceString(R.drawable.appsso_setting_on));
        html = html.replaceAll("%appsso_setting", getResourceString(R.drawable.appsso_setting));

        // Setting any WebViewClient keeps page navigation inside this WebView instead of handing
        // URLs to another app.
        final WebViewClient webViewClient = new WebViewClient();
        webView = (WebView) findViewById(R.id.appsso_webview);
        if (webView == null) {
            Logger.error(TAG, "webView is null");
            finish();
            return;
        }

        LoginDataUtil.configureWebView(webView, true);
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message,
                                     final JsResult result) {
                Logger.debug(TAG, "onJsAlert:" + message);
                // Each alert message is a command from the page. Unknown messages are ignored but
                // still confirmed.
                switch(message) {
                    case "login": {
                        if (!loginStarted) {
                            loginStarted = true;
                            startOneTapLogin(sharedIdToken, sharedSnonce);
                        }
                        break;
                    }
                    // "change" starts the account selection login with request code 1000 instead
                    // of the one-tap flow.
                    case "change": {
                        if (!loginStarted) {
                            loginStarted = true;
                            startLoginForResult();
                        }
                        break;
                    }
                    // "delete" asks for confirmation first, and cancelling does nothing. On
                    // confirm, AccountDeleter removes the stored account, userId is logged out,
                    // and OneTapLoginActivity starts without extras whether logout succeeds or
                    // fails.
                    case "delete": {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OneTapLoginViewActivity.this);
                        builder.setTitle("確認").setMessage(
                                "端末に保存されているログイン情報が削除されます。\n"
                                + "Yahoo! JAPAN提供アプリでログインする際に再度IDおよびパスワードの入力が求められます。")
                                .setPositiveButton( "削除する", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        final AccountDeleter accountDeleter = new AccountDeleter(getApplicationContext());
                                        accountDeleter.delete(new AccountDeleteListener() {
                                            @Override
                                            public void onDeleted() {
                                                final Context context = getApplicationContext();
                                                loginManager.logoutYid(context, userId, new LogoutCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        final Intent intent = new Intent(context, OneTapLoginActivity.class);
                                                        startActivityForResult(intent, 1000);
                                                    }
                                                    @Override
                                                    public void onFailure() {
                                                        final Intent intent = new Intent(context, OneTapLoginActivity.class);
                                                        startActivityForResult(intent, 1000);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {}
                                })
                                .setCancelable(true)
                                .create().show();
                        break;
                    }
                    // "true" and "false" are the page's reply to the alert(isSet) call sent on
                    // back: true runs tglSetting() in the page, and false closes the activity.
                    case "true": {
                        webView.loadUrl("javascript:tglSetting()");
                        break;
                    }
                    case "false": {
                        finish();
                        break;
                    }
                    default:
                        break;
                }
                // Confirming the JsResult releases the waiting alert() in the page, and returning
                // true stops the WebView from showing its own dialog.
                result.confirm();
                return true;
            }
        });

        // JavaScript must be on for the page's alert-based messages and the javascript: URLs sent
        // from onKeyUp.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.resumeTimers();
        // Relative references in the HTML resolve against the app's assets through this base URL.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    @Override
    public void onAccountLookupResult(final LabeledRecord result) {
        sendStopMessage();

        // A missing record or empty display value means there is no shared account.
        // OneTapLoginActivity then runs without token extras, and this activity stays until
        // request 1000 returns.
        if (result == null || TextUtils.isEmpty(result.getDisplayValue())) {
            startActivityForResult(new Intent(this.getApplicationContext(), OneTapLoginActivity.class), 1000);
            return;
        }

        // The display value serves as the shared id token and the key as the snonce; UserIdUtils
        // derives both userId and yid from that same display value.
        final String sharedIdToken = result.getDisplayValue();
        final String sharedSnonce = result.getKey();
        final String userId = UserIdUtils.getUserId(result.getDisplayValue());
        final String yid = UserIdUtils.getYid(result.getDisplayValue());
        // A display value that yields no user id is handled like a missing record.
        if (userId == null) {
            startActivityForResult(new Intent(this.getApplicationContext(), OneTapLoginActivity.class), 1000);
        } else {
            Logger.debug(TAG, "UserId is " + userId);
            loginManager = YJLoginManager.getInstance();
            setContentView(R.layout.appsso_login_view);
            final Resources resources = getResources();
            final InputStream is = resources.openRawResource(R.raw.appsso_html);
            final StringBuilder sb = new StringBuilder();
            final BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            try {
                // readLine strips line endings, so each line gets "\n" back to keep the template's
                // line structure.
                while((line = in.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                html = sb.toString();
                is.close();
                in.close();
                loadLoginPage(userId, yid, sharedIdToken, sharedSnonce);
            } catch (IOException e) {
                Logger.error(TAG, "error=" + e.getMessage());
            }
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // When the page has no history, back asks the page for isSet through an alert,
                // whose "true" or "false" reply onJsAlert handles; the key is not consumed here.
                if (webView != null && !webView.canGoBack()) {
                    webView.loadUrl("javascript:alert(isSet)");
                    return false;
                }
            }
            // Back with page history, or with no WebView yet, falls through to this default case.
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AccountLookup lookup = new AccountLookup(getApplicationContext());
        // The lookup result arrives in onAccountLookupResult on this activity, which drives the
        // rest of the screen.
        lookup.lookup(this, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The color comes from the StatusBarColor extra read in onCreate; a null or empty value
        // leaves the status bar unchanged.
        if (statusBarColor != null && !statusBarColor.isEmpty()) {
            final StatusBarColorHelper statusBarColorHelper = new StatusBarColorHelper(this, statusBarColor);
            statusBarColorHelper.apply();
        }

        // The WebView exists only after a page was loaded, so earlier resumes skip this.
        if (webView != null) {
            webView.resumeTimers();
        }

        handler.setActivity(this);
        handler.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.setActivity(null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(TAG,"requestCode:"+requestCode+" resultCode:"+resultCode);
        // Any result for request 1000 closes this screen, whatever its resultCode; other request
        // codes are ignored.
        if (requestCode == 1000) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarColor = getIntent().getStringExtra("StatusBarColor");
        // Message 1 goes out before the account lookup starts in onPostCreate; message 2 follows
        // in onAccountLookupResult.
        sendStartMessage();
    }
}
