package app.login;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Logger;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;
import jp.co.weltalin.yconnect.sso.SslErrorPolicy;

/**
 * Reports at most one outcome of a hidden login page. A redirect to the custom scheme succeeds. A
 * load error, an SSL error not taken by SslErrorPolicy.isSslErrorIgnored, or 10 seconds without a result fails.
 */
class LoginWebViewClient extends WebViewClient {
    private static final String TAG = LoginWebViewClient.class.getSimpleName();
    private LoginCallback callback;
    private boolean finished;
    private YJLoginManager loginManager = YJLoginManager.getInstance();

    public LoginWebViewClient(LoginCallback callback) {
        super();
        this.callback = callback;
        this.finished = false;
        // Handler binds to the constructing thread's looper, so the client must be built on a
        // looper thread.
        new Handler().postDelayed(this.timeoutTask, 10 * 1000); //fail after 10 seconds
    }

    //Sends a notification of successful login to the callback.
    private void notifySuccess(AuthorizationResult authResult) {
        // Does not set finished itself. Callers set it before calling.
        callback.onSuccess(authResult);
        this.callback = null;
    }

    //Sends a notification of login failure to the callback.
    private void notifyFailure(String error) {
        finished = true;
        callback.onFailure(error);
        this.callback = null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(url.startsWith("https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/grant")) {
            view.stopLoading();
        }

        if(finished) {
            view.stopLoading();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String customUriScheme = loginManager.getCustomUriScheme();

        // The same redirect can reach onPageStarted more than once. finished makes only the first
        // report.
        if (customUriScheme != null && url.startsWith(customUriScheme)) {
            if (!finished) {
                finished = true;
                try {
                    String state = LoginDataUtil.getState();
                    AuthorizationResult result = LoginFragment.parseAuthorizationResult(Uri.parse(url), customUriScheme, state);
                    this.notifySuccess(result);
                } catch (AuthorizationException e) {
                    this.notifyFailure(e.getError());
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (finished) return;
        notifyFailure(null);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (finished) return;
        // When SslErrorPolicy.isSslErrorIgnored returns true, the error is left to it and no failure is reported.
        if (SslErrorPolicy.isSslErrorIgnored(handler)) {
            return;
        }
        notifyFailure(null);
    }

    /**
     * WebView起動時のエラー検知用
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (finished || !request.isForMainFrame()) return;
        notifyFailure(null);
    }


    private final Runnable timeoutTask = new Runnable() {
        public void run() {
            // The timeout still fires after a success. This check keeps it from reporting a second
            // time.
            if (!finished) {
                finished = true;
                Logger.error(TAG, "An unexpected error or timeout erorr has occurred.");
                notifyFailure(null);
            }
        }
    };
}
