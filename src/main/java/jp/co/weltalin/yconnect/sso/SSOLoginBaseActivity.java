/*
 * Base activity for login screens. It shows a loading dialog through an SsoProgressHandler from
 * onCreate and sends ULT start and result events tagged with the subclass's login type. Its
 * finishLogin methods close the dialog, report, optionally toast, clear login data and finish. As
 * a LoginFlowCallback it dismisses the dialog when the authorization page starts and shows it
 * again on refresh. Subclasses handle success and failure.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.ult.YConnectUlt;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.sdk.R;

import app.idtoken.IdToken;
import statusbar.StatusBarColorHelper;
import app.storage.SecureStorage;
import app.util.Logger;

/**
 * ログイン処理の基底Activity
 */
public abstract class SSOLoginBaseActivity extends FragmentActivity implements LoginFlowCallback {

    private static final String logTag = "n";

    /**
     * Read in onCreate, so disableUltStart only has an effect if it is called before
     * super.onCreate.
     */
    private boolean ultStartEnabled = true;
    private boolean loadingEnabled = true;
    private String statusBarColor;

    private SsoProgressHandler loginHandler;

    // トーストを表示する
    private void showLoginToast() {
        // The toast appears only when the manager's login notification setting is on and a current
        // ID token loads. Its text is the alias followed by a fixed Japanese suffix.
        if (!YJLoginManager.getInstance().isNotifyLogin()) {
            return;
        }

        // 現在ログインしているYIDのAliasを取得
        Context appContext = getApplicationContext();
        SecureStorage secureStorage = SecureStorage.getInstance();
        IdToken idToken = secureStorage.getCurrentIdToken(appContext);
        if (idToken != null) {
            String loggedInAlias = idToken.getAlias();
            Logger.debug(logTag,"Toast : "+ loggedInAlias +"でログインしました");
            Toast.makeText(getApplicationContext(), ""+ loggedInAlias + "でログインしました", Toast.LENGTH_LONG).show();
        } else {
            Logger.warn(logTag, "failed to load idToken of the login YID");
        }
    }

    protected void disableUltStart(){
        ultStartEnabled = false;
    }

    /**
     * ローディング中ダイアログを閉じる
     */
    protected void sendDismissMessage() {
        // Message 2 closes the dialog, while sendLoadingMessage uses message 1 with the text as
        // payload. Both need the handler created by initLoginHandler.
        loginHandler.sendMessage(
                loginHandler.obtainMessage(2));
    }

    /**
     * フロー終了処理
     */
    protected void finishLogin(boolean sendUlt, boolean showToast) {
        finishLoginWithMessage(sendUlt, showToast, null);
    }

    /**
     * フロー終了処理
     */
    protected void finishLoginWithMessage(boolean sendUlt, boolean showToast, String result) {
        // The ULT result reports whether a valid token exists at this moment. result is an extra
        // value, and it is null when the call comes through finishLogin.
        sendDismissMessage();
        // ULTで結果を送信する
        if (sendUlt) {
            Context appContext = getApplicationContext();
            YConnectUlt.sendLoginResult(YJLoginManager.hasValidToken(appContext),
                    getLoginType(),result);
        }
        if (showToast) {
            showLoginToast();
        }
        LoginDataUtil.clearLoginData();

        finish();
    }

    /**
     * ProgressDialogの表示に使用するハンドラを設定する
     */
    protected void initLoginHandler() {
        loginHandler = new SsoProgressHandler();
        loginHandler.setActivity(this);
    }

    /**
     * ローディング中ダイアログを開く
     */
    protected void sendLoadingMessage() {
        String loadingMessage = getLoadingText();
        loginHandler.sendMessage(
                loginHandler.obtainMessage(1, loadingMessage));
    }

    protected abstract SSOLoginTypeDetail getLoginType();

    protected String getLoadingText() {
        return "読み込み中...";
    }

    @Override
    public void onAuthorizationStart() {
        sendDismissMessage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h);

        // ステータスバーのカラーコード取得
        statusBarColor = getIntent().getStringExtra("StatusBarColor");

        // The handler must exist before the first loading message, because sendLoadingMessage uses
        // it directly.
        initLoginHandler();
        if (loadingEnabled) {
            sendLoadingMessage();
        }

        if (ultStartEnabled) {
            YConnectUlt.sendLoginStart(YJLoginManager.hasValidToken(this), getLoginType());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the activity that initLoginHandler and onResume gave to the handler.
        loginHandler.setActivity(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        loginHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ステータスバーの色を変更する
        if (statusBarColor != null && !(statusBarColor.isEmpty())) {
            StatusBarColorHelper helper = new StatusBarColorHelper(this, statusBarColor);
            helper.apply();
        }

        // Re-attached and resumed on each resume, after the pause done in onPause.
        loginHandler.setActivity(this);
        loginHandler.resume();
    }

    @Override
    public void onRefresh() {
        sendLoadingMessage();
    }

    /**
     * No-op default; subclasses that need the service URL override it.
     */
    @Override
    public void onLoginSucceeded(String serviceUrl) {

    }
}
