/*
 * Runs one authorization-code login. startLogin makes sure a login hint is set, builds the
 * authorization URI and opens it in a hidden LoginFragment for entry point "none", or in a visible
 * LoginWebController WebView otherwise. On onSuccess a TokenLoader is started with the nonce, code
 * and ID token. onTokenLoaded then stores the tokens under the YID read from the ID token and
 * reports to the LoginFlowCallback. notifyError and finishLoginFlow both drop the listener and
 * activity, so the host hears one final outcome.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import app.token.AccessToken;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;

import authorization.AuthorizationCallback;
import authorization.TokenLoader;
import app.idtoken.IdToken;
import app.login.LoginCallback;
import app.login.LoginFragment;
import app.login.LoginUrlBuilder;
import app.login.LoginWebController;
import app.network2.SsoSessionCleaner;
import app.storage.SecureStorage;
import model.LabeledRecord;
import userinfo.UserInfoCallback;
import userinfo.UserInfoLoader;
import userinfo.UserInfoSaveCallback;
import userinfo.UserInfoStore;
import common.LoginHistory;
import app.util.Logger;

public class LoginAuthorizer implements LoginCallback, AuthorizationCallback {

    private static final String logTag = LoginAuthorizer.class.getSimpleName();

    private Context appContext;
    private FragmentActivity activity;
    /**
     * Only the value "none" changes behaviour here. It selects the hidden fragment and suppresses
     * the onAuthorizationStart and onRefresh notifications; any other value uses the WebView.
     */
    private final String entryPoint;
    private final SSOLoginTypeDetail loginType;
    private LoginFlowCallback listener;
    private LoginWebController authWebView;
    private String serviceUrl;
    private LoginFragment webLoginTask;

    /**
     * Set in onSuccess before the token loader starts, then read by saveToken and finishLoginFlow
     * once the token arrives.
     */
    protected AuthorizationResult authResult;

    public LoginAuthorizer(FragmentActivity activity,
                           LoginFlowCallback listener,
                           String entryPoint,
                           SSOLoginTypeDetail loginType) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        this.entryPoint = entryPoint;
        this.loginType = loginType;
    }

    /**
     * After the listener hears onLoginError once, both references are cleared, so later callbacks
     * from this object reach no host.
     */
    private void notifyError(YJLoginException e) {
        if (listener != null) {
            listener.onLoginError(e);
        }
        listener = null;
        activity = null;
    }

    /**
     * The YID comes from parsing the ID token string; if that throws IdTokenException, nothing is
     * stored and false is returned. Otherwise the login history, access token, raw ID token string
     * and logged-in YID list are written for that YID, in that order.
     */
    private boolean saveToken(AccessToken token) {
        SecureStorage storage = SecureStorage.getInstance();
        String idTokenString = authResult.getIdToken();

        String yid;
        try {
            IdToken idToken = new IdToken(idTokenString);
            yid = idToken.getYid();
        } catch (IdTokenException e) {
            Logger.error(logTag, "error=" + e.getMessage());
            return false;
        }

        LoginHistory.record(appContext, yid);
        storage.saveAccessToken(appContext, yid, token);
        storage.saveIdTokenString(appContext, yid, idTokenString);
        storage.addLoginYid(appContext, yid);

        return true;
    }

    /**
     * Must be called before startLogin, because the URI is built from this value there; if it is
     * left unset it stays null.
     */
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void onSuccess(final AuthorizationResult authResult) {
        Logger.debug(logTag, "Authorization success.");

        if (webLoginTask != null) {
            webLoginTask.clearCallback();
        }

        // Only on the WebView path is the host told the page is done. SSOLoginBaseActivity answers
        // by showing its loading dialog again while the token is fetched.
        if (!"none".equals(entryPoint)) {
            if (listener != null) {
                listener.onRefresh();
            }
        }

        this.authResult = authResult;

        // トークン取得Loaderを開始する。
        Bundle args = new Bundle();
        // The token loader gets the nonce that the authorization request was sent with, together
        // with the code and ID token.
        String nonce = LoginDataUtil.getNonce();

        args.putString("nonce", nonce);
        args.putString("code", this.authResult.getCode());
        args.putString("id_token", this.authResult.getIdToken());

        TokenLoader accessTokenTask = new TokenLoader(appContext, this);
        LoaderManager loaderManager = LoaderManager.getInstance(activity);
        // restartLoader with id 0 replaces any loader already registered under that id, so a
        // repeated success starts a fresh token request.
        loaderManager.restartLoader(0, args, accessTokenTask);
    }

    @Override
    public void onTokenLoaded(AccessToken token) {
        // LoaderManagerログ
        Logger.debug(logTag, "onGetTokenLoaderFinished.");

        if (token == null) {
            notifyError(new YJLoginException("get_token_error", "failed to get token."));
            return;
        }

        if (!saveToken(token)) {
            Logger.error(logTag, "failed to save token.");
            notifyError(new YJLoginException("save_token_error", "failed to save token"));
            return;
        }

        // The SSO session is cleared only on this path, after the tokens have been stored.
        SsoSessionCleaner.clearSsoSession(appContext);
        finishLoginFlow();
    }

    @Override
    public void onFailure(String errorCode) {

        // 認可エンドポイントからエラーが返却された場合
        Logger.info(logTag, "Authorization failed. errorCode:" + errorCode);

        if (webLoginTask != null) {
            webLoginTask.clearCallback();
        }

        notifyError(new YJLoginException(errorCode, "failed to authorization."));
    }

    public void startLogin() {

        // When no hint is cached, the stored user info is loaded first, and its key becomes the
        // hint if it is non-empty. The URI is built only once that load completes; with a cached
        // hint it is built at once.
        String loginHint = YJLoginManager.getInstance().getLoginHint();
        if (TextUtils.isEmpty(loginHint)) {
            UserInfoLoader userInfoLoader = new UserInfoLoader(appContext);
            userInfoLoader.load(new UserInfoCallback() {

                @Override
                public void onUserInfo(LabeledRecord record) {
                    if (record != null && !TextUtils.isEmpty(record.getKey())) {
                        YJLoginManager.getInstance().setLoginHint(record.getKey());
                    }

                    Uri uri = LoginUrlBuilder.buildUriWithService(entryPoint, loginType, serviceUrl);
                    launchAuthorization(uri);
                }
            });
        } else {
            Uri uri = LoginUrlBuilder.buildUriWithService(entryPoint, loginType, serviceUrl);
            launchAuthorization(uri);
        }
    }

    public void launchAuthorization(Uri uri) {
        // The hidden path sends no onAuthorizationStart, so a loading dialog stays up. On the
        // WebView path the host is told first, and SSOLoginBaseActivity dismisses its dialog on
        // that call.
        if ("none".equals(entryPoint)) {
            webLoginTask = new LoginFragment(this);
            webLoginTask.loadAuthPage(activity, uri);
        } else {
            if (listener != null) {
                listener.onAuthorizationStart();
            }
            authWebView = new LoginWebController(activity);
            authWebView.start(uri, this);
        }
    }

    /**
     * Returns null on the "none" path and before launchAuthorization runs, since authWebView is
     * only set in the WebView branch.
     */
    public WebView getWebView() {
        if (authWebView != null) {
            return authWebView.getWebView();
        }
        return null;
    }

    protected void finishLoginFlow() {
        if (listener != null) {
            // If the authorization result carries a service URL, onLoginSucceeded is called with
            // it; otherwise onLoginFinished is used.
            if (authResult != null && authResult.getServiceUrl() != null) {
                listener.onLoginSucceeded(authResult.getServiceUrl());
            } else {
                listener.onLoginFinished();
            }
        }
        // Saves a user-info record built from the current login hint, the ID token and the FIDO
        // log list as text. When no list is stored, an empty string is used; the save callback
        // ignores completion.
        LabeledRecord record = new LabeledRecord("", YJLoginManager.getInstance().getLoginHint(), authResult.getIdToken(), SecureStorage.getInstance().loadFidoLogList(appContext) == null ? "" : SecureStorage.getInstance().loadFidoLogList(appContext).toString());
        UserInfoStore recordStore = new UserInfoStore(appContext);
        recordStore.save(record,new UserInfoSaveCallback(){
            @Override
            public void onSaved() {
            }
        });

        activity = null;
        listener = null;
    }
}
