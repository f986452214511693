/*
 * Runs an interactive login in a WebView on a host activity and reports the outcome to a
 * LoginCallback. start loads the authorization page and installs clients that watch navigation. A
 * redirect to the login manager's custom URI scheme is parsed into an AuthorizationResult. Error
 * pages, load errors and SSL errors end the login or show an in-page error screen, and other links
 * go to external apps. The finished flag makes later events no-ops once an outcome is chosen, and
 * cleanup drops the callback and activity after success or failure.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.util.Logger;

import app.network2.LoginUrl;
import app.network2.NetworkUtils;
import app.network2.UserAgentBuilder;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.data.util.WebViewUtils;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.sdk.R;
import jp.co.weltalin.yconnect.sso.LinearLayoutWithListener;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;
import jp.co.weltalin.yconnect.sso.SsoProgressHandler;
import jp.co.weltalin.yconnect.sso.SslErrorPolicy;

@SuppressLint("SetJavaScriptEnabled")
public class LoginWebController {
    private static final String TAG = "e";

    private WebView webView;

    private YJLoginManager loginManager;
    /**
     * Gets message 1 while a page loads and 2 when loading completes or an SSL error screen
     * appears; the constructor binds it to the activity and cleanup unbinds it.
     */
    private SsoProgressHandler dialogHelper = new SsoProgressHandler();

    private Activity activity;

    /**
     * Set once an outcome is chosen: a custom-scheme redirect, a login error page or a link no app
     * can open. The navigation and error callbacks check it, so a second redirect or a late error
     * is ignored. start resets it.
     */
    private boolean finished;

    /**
     * Null before start and after cleanup; succeed and failWithError both test for null, so only
     * the first outcome reaches the caller.
     */
    private LoginCallback callback;

    private LinearLayoutWithListener layout;

    /**
     * Blocks repeat taps for one second (1 * 1000 ms), then re-enables the view on the Handler of
     * the calling thread's looper.
     */
    private void disableButtonTemporarily(final View button) {
        button.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1 * 1000);
    }

    private void sendCompleteMessage() {
        dialogHelper.sendMessage(dialogHelper.obtainMessage(2));
    }

    /**
     * succeed and failWithError notify first and only then call this, so the callback is read
     * before it is nulled. Afterwards activity and callback are both null.
     */
    private void cleanup() {
        if(layout != null) {
            layout.clearRotateListener();
        }

        callback = null;
        activity = null;
        dialogHelper.setActivity(null);
    }

    private void failWithError(String errorMessage) {
        if(callback != null) {
            callback.onFailure(errorMessage);
        }
        cleanup();
    }

    private void succeed(AuthorizationResult authResult) {
        if(callback != null) {
            callback.onSuccess(authResult);
        }
        cleanup();
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; if none does, startActivity throws
     * ActivityNotFoundException, which the non-HTTP branch of shouldOverrideUrlLoading catches.
     */
    private void openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // MULTIPLE_TASK with NEW_TASK starts the viewer in its own task rather than on top of the
        // login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(intent);
    }

    /**
     * Swaps the WebView for the error layout and fills it by code. 999 is a failed load while
     * connected. 0 is no connection, or an SSL error without flag 4. 2 is SSL flag 4, and 1 is a
     * non-HTTP link that no app can open. Any other code shows the layout with its texts
     * unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void showErrorState(int errorCode) {
        View errorLayout = activity.findViewById(R.id.o);
        TextView errorTitle = activity.findViewById(R.id.d);
        TextView errorDesc = activity.findViewById(R.id.c);
        Button actionButton = activity.findViewById(R.id.b);
        TextView reloadLink = activity.findViewById(R.id.n);

        // リンクタップ時の対応
        reloadLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the reload link does not reload: it ends the login with "network_error"
                // and runs cleanup.
                disableButtonTemporarily(v);
                failWithError("network_error");
            }
        });

        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        switch (errorCode) {
            case 999:
                errorTitle.setText(R.string.h);
                errorDesc.setVisibility(View.VISIBLE);
                errorDesc.setText(R.string.i);
                break;
            case 2:
                errorTitle.setText(R.string.c);
                errorDesc.setVisibility(View.VISIBLE);
                errorDesc.setText(R.string.b);
                // Only codes 2 and 1 reveal the action button; its click handler opens the system
                // date settings in a new task.
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.a);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        disableButtonTemporarily(v);
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_DATE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
                break;
            case 1:
                errorTitle.setText(R.string.g);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.d);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        disableButtonTemporarily(v);
                        // Opens a store listing for another app; if no app can handle the intent,
                        // the exception is caught and a short toast is shown instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=jp.co.weltalin.android.yjotp"));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ae) {
                            Toast.makeText(activity.getApplicationContext(), "Google Playストアを有効化してください。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 0:
                errorTitle.setText(R.string.f);
                errorDesc.setVisibility(View.VISIBLE);
                errorDesc.setText(R.string.e);
                break;
        }
    }


    private void sendProgressMessage() {
        dialogHelper.sendMessage(dialogHelper.obtainMessage(1));
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The progress handler is bound to the activity here. start later needs this activity to host
     * the layout ids it looks up.
     */
    public LoginWebController(FragmentActivity activity) {
        this.activity = activity;
        dialogHelper.setActivity(activity);
    }
    /**
     * Touches views, so it belongs on the UI thread. The callback is stored before the view
     * lookups so that a missing view can still be reported, and finished is reset so a new outcome
     * can be accepted.
     */
    public void start(Uri startUri, LoginCallback callback) {
        this.callback = callback;

        // 認可画面のコンテンツをセットする。
        activity.setContentView(R.layout.i);

        // YJLoginMangerへの参照を取得する。
        loginManager = YJLoginManager.getInstance();

        finished = false;

        String TAG = LoginWebController.TAG;
        Logger.debug(TAG, "Authorization uri:" + startUri.toString());

        // R.id.m comes from the layout set just above; if it is absent, failWithError(null)
        // reports the failure and cleans up.
        webView = activity.findViewById(R.id.m);
        if (webView == null) {
            Logger.error(TAG, "WebView is null");
            failWithError(null);
            return;
        }

        WebViewUtils.applyDefaults(webView, true);

        layout = activity.findViewById(R.id.e);
        if(layout == null) {
            Logger.error(TAG, "linearLayout is null");
            failWithError(null);
            return;
        }

        // On each rotation event, whatever its flag, WebView timers are resumed again 200 ms later
        // on the main looper.
        layout.setRotateListener(new LinearLayoutWithListener.RotateListener() {
            public void onRotate(boolean bool) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        webView.resumeTimers();
                    }
                }, 200);
            }
        });
        WebViewUtils.applyDefaults(webView, true);
        webView.resumeTimers();
        webView.requestFocus(View.FOCUS_DOWN);
        // Wide viewport, zoom controls and form-data saving are turned off and DOM storage is
        // turned on, so the page lays out at view width and no typed form values are stored.
        webView.getSettings().setUseWideViewPort(false);
        webView.setScrollBarStyle(LinearLayoutWithListener.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);

        // 認可画面のページ読み込み状態の変更
        webView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView webview, String url) {
                // On two verification-page URL prefixes the back/forward list is cleared, so going
                // back cannot return to earlier login steps.
                if(url.startsWith("https://login.weltalin.co.jp/config/login_verify2") || url.startsWith("https://carrier.login.weltalin.co.jp/softbank/confirmation/yid")){
                    webview.clearHistory();
                }
                // Loading stops once the grant page finishes, and any page that finishes after an
                // outcome is chosen is stopped too.
                if(url.startsWith("https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/grant")) {
                    webview.stopLoading();
                }
                if(finished) {
                    webview.stopLoading();
                }
            }

            /*
             * ページ読み込み開始
             * URLのデータからトークン取得
             **/
            public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                // The redirect may show up here or in shouldOverrideUrlLoading. Whichever sees a
                // custom-scheme URL first sets finished, so the other skips it and the result is
                // parsed only once.
                String customUriScheme = loginManager.getCustomUriScheme();

                if (customUriScheme != null && url.startsWith(customUriScheme)) {
                    if (!finished) {
                        finished = true;
                        try {
                            String state = LoginDataUtil.getState();
                            // The stored state is passed as the parser's nonce; if parsing throws
                            // AuthorizationException, its error string goes to failWithError
                            // instead.
                            AuthorizationResult authorizationResult = LoginFragment.parseAuthorizationResult(Uri.parse(url), customUriScheme, state);
                            succeed(authorizationResult);
                        } catch (AuthorizationException ex) {
                            failWithError(ex.getError());
                        }
                    }
                }
            }

            /*
             * URLを起点として外部アプリの起動を実施
             **/
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true once finished blocks every later navigation in this WebView.
                if(finished) {
                    return true;
                }

                String customUriScheme = loginManager.getCustomUriScheme();

                if (customUriScheme != null && url.startsWith(customUriScheme)) {
                    String TAG = LoginWebController.TAG;
                    Logger.debug(TAG, "URI is customUriScheme.");
                    // No check is needed before setting this; the early return above guarantees
                    // finished was false.
                    finished = true;
                    try {
                        String state = LoginDataUtil.getState();
                        AuthorizationResult authorizationResult = LoginFragment.parseAuthorizationResult(Uri.parse(url), customUriScheme, state);
                        succeed(authorizationResult);
                    } catch (AuthorizationException ex) {
                        failWithError(ex.getError());
                    }
                    return true;
                }

                // HTTP(S) links go three ways through LoginUrl. A page that is not a web-login
                // page opens externally, a login error page ends with "passport_error", and any
                // other login page loads in the WebView.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    LoginUrl loginUrl = new LoginUrl(url);
                    if (!loginUrl.isWebLoginPage()) {
                        openExternalUrl(url);
                        return true;
                    } else if (loginUrl.isErrorPage()) {
                        finished = true;
                        failWithError("passport_error");
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(webView, url);
                    }
                } else {
                    // Other schemes go to an external app. If none can take the intent, finished
                    // is set and error screen 1 is shown without notifying the callback, and the
                    // default decision is then returned.
                    try {
                        openExternalUrl(url);
                        return true;
                    } catch (ActivityNotFoundException ae) {
                        finished = true;
                        Logger.warn(TAG, "OTP app is not installed.");
                        showErrorState(1);
                    }
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            /*
             * WebView起動時のエラー検知
             **/
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Connectivity picks the screen: 999 when connected, 0 when offline. The callback
                // hears nothing until the user taps the reload link.
                if (finished) return;

                boolean bool = NetworkUtils.isNetworkConnected(activity.getApplicationContext());
                if (bool) {
                  showErrorState(999);
                } else {
                  showErrorState(0);
                }
            }

            /*
             * SSLエラー時の検知
             **/
            public void onReceivedSslError(WebView webView, SslErrorHandler sslerrorhandler, SslError sslError) {
                // When SslErrorPolicy.isSslErrorIgnored returns true, the error is left to it and no error screen is shown.
                if (SslErrorPolicy.isSslErrorIgnored(sslerrorhandler)) {
                    return;
                }

                // The policy check comes first, so it sees every SSL error, even ones that arrive
                // after an outcome.
                if (finished) return;

                // SSLエラーの判定
                if (sslError.hasError(4)) {
                    // Flag 4 gets screen 2, whose button opens date settings; any other SSL error
                    // gets screen 0.
                    showErrorState(2);
                } else {
                  showErrorState(0);
                }
                // Sends the completion message, since progress may never reach 100 once the error
                // screen shows.
                sendCompleteMessage();

            }

            /**
             * WebView起動時のエラー検知用
             */
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Error codes are read only on API 23 (M) and later, so older devices log null.
                // Subframe errors are logged and then ignored; only main-frame failures show a
                // screen.
                if (finished) return;

                Integer errorCode = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorCode = rerr.getErrorCode();
                }

                Logger.warn(TAG, "Received Error: errorCode=" + errorCode
                        + " url=" + req.getUrl());

                // SubFrame に関するエラーは無視する
                if (!req.isForMainFrame()) return;

                boolean bool = NetworkUtils.isNetworkConnected(activity.getApplicationContext());
                if (bool) {
                  showErrorState(999);
                } else {
                  showErrorState(0);
                }
          }
        });

        // ページの読み込み状態
        webView.setWebChromeClient(new WebChromeClient() {
            // Every update below 100 sends message 1 and 100 sends 2, e.g. 10, 60, 100 send 1, 1,
            // 2.
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress == 100) {
                    sendCompleteMessage();
                } else {
                    sendProgressMessage();
                }
            }
        });


        // The remaining settings are applied before the load: the custom user agent, JavaScript,
        // and a full cache clear that includes disk files.
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(UserAgentBuilder.getUserAgent(activity));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setUseWideViewPort(false);
        // Loading starts only after both clients are installed, so the first navigation is already
        // watched.
        webView.loadUrl(startUri.toString());
    }
}
