/*
 * Asks a logged-in user whether to also log in to the browser, and on consent fetches a token,
 * opens the login page in a custom tab and reads the result when the browser redirects back to the
 * app's URI scheme. onCreate checks preconditions and shows ConfirmDialogFragment; onConfirmed
 * starts BrowserSyncLoginTask, whose callbacks either open the tab or fail. The redirect arrives
 * as intent data that onResume checks against the saved nonce and maps to success or failure. The
 * outcomes shown here report to the YJLoginManager notification, when one is set, and finish the
 * activity.
 */
package jp.co.weltalin.yconnect.sso.browsersync;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.customtabs.CustomTabsHelper;
import app.customtabs.WarmUpListener;
import app.idtoken.IdToken;
import app.storage.SecureStorage;
import app.util.Logger;
import event.SharedFlag;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.ult.UltTracker;
import jp.co.weltalin.yconnect.data.util.NonceGenerator;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.SsoProgressHandler;

public class BrowserSyncActivity extends FragmentActivity implements BrowserSyncCallback,
        ConfirmDialogFragment.ConfirmDialogListener {
    static final String TAG = "BrowserSyncActivity";

    // リダイレクト時に照合するnonce
    private String nonce;
    /**
     * Redirect URI scheme for the login page, from the launch intent or from saved state.
     */
    private String urlScheme;
    /**
     * Set just before the custom tab is launched; if onResume later sees it with no redirect data,
     * the user came back without finishing, which counts as cancel.
     */
    private boolean chromeLaunched;
    private SsoProgressHandler handler;
    private UltTracker tracker = null;

    /**
     * Guards finishWithResult so notifications and toasts are sent at most once.
     */
    boolean finished = false;   //処理が終了しているかどうかを示すフラグ

    public BrowserSyncActivity() {
        this.nonce = null;
        this.chromeLaunched = false;
    }

    // ログイン結果を返してFinish
    private void finishWithResult(int code) {
        // Codes: -3 reports failure with the cancel flag true; -2, -1 and -999 report it with
        // false; -1 and -999 also show a toast. Other codes only finish.
        if (finished) {
            return;
        }
        YJLoginManager ylm = YJLoginManager.getInstance();
        // キャンセル
        if (code == -3) {
            if (ylm.getNotification() != null) {
                ylm.getNotification().onBrowserSyncFailure(true);
            }
        } else if (code == -2) {
            if (ylm.getNotification() != null) {
                ylm.getNotification().onBrowserSyncFailure(false);
            }
        } else if (code == -1) {
            Toast.makeText(getApplicationContext(),"ブラウザーのログインに失敗しました",Toast.LENGTH_SHORT).show();
            if (ylm.getNotification() != null) {
                ylm.getNotification().onBrowserSyncFailure(false);
            }
        } else if (code == -999) {
            Toast.makeText(getApplicationContext(),"不正な操作が行われました",Toast.LENGTH_SHORT).show();
            if (ylm.getNotification() != null) {
                ylm.getNotification().onBrowserSyncFailure(false);
            }
        }
        finished = true;
        finish();
    }

    /**
     * Reports success before choosing the toast: 12000 names the stored ID token's alias, 12001
     * and 12002 say the browser is already logged in, and any other code logs a warning and shows
     * nothing.
     */
    private void handleSuccess(int code) {
        String toastMessage;
        YJLoginManager ylm = YJLoginManager.getInstance();
        if (ylm.getNotification() != null) {
            ylm.getNotification().onBrowserSyncSuccess();
        }
        switch (code) {
            // 成功コード
            case 12000: {
                IdToken currentIdToken = SecureStorage.getInstance().getCurrentIdToken(this.getApplicationContext());
                if (currentIdToken != null) {
                    toastMessage = (currentIdToken.getAlias() + "でブラウザーにログインしました");
                } else {
                    toastMessage = "";
                }
                break;
            }
            // ブラウザーでログイン済み
            case 12001:
            case 12002: {
                toastMessage = "すでにブラウザーでログイン中です";
                break;
            }
            default: {
                Logger.warn(TAG, "Unknown result success code.");
                toastMessage = "";
            }
        }
        if (!TextUtils.isEmpty(toastMessage)) {
            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Takes the fixed login endpoint's scheme, authority and path and adds the token, redirect
     * URI, client ID, login type fields and SDK version as query parameters.
     */
    private static Uri buildLoginUri(String token, String appScheme) {
        YJLoginManager ylm = YJLoginManager.getInstance();
        Uri loginUri = Uri.parse("https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/slogin");
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(loginUri.getScheme());
        builder.authority(loginUri.getAuthority());
        builder.path(loginUri.getPath());
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("login_type", "browsersync");
        builder.appendQueryParameter("redirect_uri", appScheme);
        builder.appendQueryParameter("client_id", ylm.getClientId());
        builder.appendQueryParameter(
                "login_type_detail",
                SSOLoginTypeDetail.BROWSER_LOGIN_SYNC.getValue());
        builder.appendQueryParameter("sdk", YJLoginManager.getVersion()+"a");
        Logger.debug(TAG, builder.build().toString());
        return builder.build();
    }

    /**
     * Creates the handler lazily on first use and sends a show request carrying the message text.
     */
    private void showProgress() {
        if (handler == null) {
            handler = new SsoProgressHandler();
            handler.setActivity(BrowserSyncActivity.this);
        }
        handler.sendMessage(handler.obtainMessage(1, "通信中..."));
    }

    /**
     * Assumes handler exists; it is created by showProgress, which onConfirmed calls before
     * starting the task whose callbacks lead here.
     */
    private void dismissProgress() {
        handler.sendMessage(handler.obtainMessage(2));
    }

    @Override
    public void onTokenReceived(String token) {
        final Uri uri = buildLoginUri(token, urlScheme);

        // ChromeCustomTabsを起動する。
        dismissProgress();

        CustomTabsHelper ctHelper = CustomTabsHelper.getInstance();
        ctHelper.warmUp(getApplicationContext(), uri, new WarmUpListener() {
            @Override
            public void onReady() {
                Logger.debug(TAG, "Succeed to WarmUp BrowserLoginSync.");
                // Chromeから戻った時の判定用
                chromeLaunched = true;
                CustomTabsHelper ctHelper = CustomTabsHelper.getInstance();
                ctHelper.launchUrl(
                        BrowserSyncActivity.this,
                        CustomTabsHelper.findChromePackage(getApplicationContext()),
                        uri);
            }

            @Override
            public void onFailure() {
                Logger.info(TAG, "Failed to WarmUp BrowserLoginSync.");
                // When warm-up fails, SDK 26 and above still launch the tab; older versions end
                // with code -1.
                if ((android.os.Build.VERSION.SDK_INT >= 26)) {
                    //Androidバージョンが８以上の場合ブラウザーの起動は許可
                    chromeLaunched = true;
                    CustomTabsHelper ctHelper = CustomTabsHelper.getInstance();
                    ctHelper.launchUrl(
                            BrowserSyncActivity.this,
                            CustomTabsHelper.findChromePackage(getApplicationContext()),
                            uri);
                }else{
                    finishWithResult(-1);
                }
            }
        });
    }

    /**
     * Token retrieval failed: hide progress and end with -1.
     */
    @Override
    public void onFailure() {
        dismissProgress();
        finishWithResult(-1);
    }

    /**
     * The cancel button and the back key both count as a user cancel, code -3.
     */
    @Override
    public void onCancelled(ConfirmDialogFragment dialog) {
        tracker.sendEvent("browsersync", "cancel");
        dialog.dismissAllowingStateLoss();
        finishWithResult(-3);
    }

    /**
     * The nonce generated in onCreate goes to the login task; onResume later requires the redirect
     * to carry the same value.
     */
    @Override
    public void onConfirmed(ConfirmDialogFragment dialog) {
        tracker.sendEvent("browsersync", "yes");
        dialog.dismissAllowingStateLoss();
        showProgress();
        BrowserSyncLoginTask browserSyncLoginTask = new BrowserSyncLoginTask(getApplicationContext(), nonce, this);
        browserSyncLoginTask.execute();
    }

    /**
     * Any other dismissal of the dialog is also treated as cancel.
     */
    @Override
    public void onDialogDismissed(ConfirmDialogFragment dialog) {
        tracker.sendEvent("browsersync", "cancel");
        dialog.dismissAllowingStateLoss();
        finishWithResult(-3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new UltTracker(this, YJLoginManager.getInstance().getClientId());
        // Both preconditions, custom tab support and a logged-in user, end with -2 before any
        // state is set up.
        if (!CustomTabsHelper.shouldUseCustomTabs(
                getApplicationContext(),
                SharedFlag.getInstance().isStarted())) {
            // ChromeCustomTabsが使えないときは終了する
            Logger.info(TAG, "Unable to use ChromeCustomTabs.");
            finishWithResult(-2);
            return;
        }

        // ログイン状態チェックの処理
        if (!YJLoginManager.isLoggedIn(getApplicationContext())) {
            // 未ログイン状態ではBrowserSyncを行わない。
            Logger.info(TAG, "Please login before calling this method.");
            finishWithResult(-2);
            return;
        }

        // After recreation the scheme, nonce and launch flag come back from saved state so a
        // pending redirect still matches; a fresh start generates a new nonce and records a view
        // event.
        if (savedInstanceState != null) {
            urlScheme = savedInstanceState.getString("uri");
            nonce = savedInstanceState.getString("bs_nonce");
            chromeLaunched = savedInstanceState.getBoolean("chrome_launch_flag");
        } else {
            urlScheme = getIntent().getStringExtra("browsersync_urischeme");
            NonceGenerator generator = new NonceGenerator();
            nonce = generator.generate();
            tracker.sendEvent("browsersync", "view");
        }

        // The dialog is shown only when the intent carries no data; an intent with data is a
        // redirect that onResume handles.
        if (TextUtils.isEmpty(getIntent().getDataString())) {
            if (TextUtils.isEmpty(urlScheme)) {
                // Intentの内容が取得できない場合はエラー
                Logger.warn(TAG, "Custom Uri Scheme is not set");
                finishWithResult(-2);
                return;
            }
            // ダイアログの重複表示を防ぐ
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("jp.co.weltalin.yconnect.sso.browsersync.dialog");
            // An already showing dialog under the same tag is dismissed before a new one is added,
            // so at most one is visible.
            if (fragment instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) fragment;
                Dialog dialog = dialogFragment.getDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
            transaction.add(dialog, "jp.co.weltalin.yconnect.sso.browsersync.dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the activity from the handler makes any later progress messages be dropped.
        super.onDestroy();
        if (handler != null) {
            handler.setActivity(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The redirect arrives here when the activity is reused; storing the intent lets onResume
        // read its data.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Pausing queues progress messages until onResume instead of touching fragments while
            // paused.
            handler.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            // The activity is reattached before queued messages are replayed.
            handler.setActivity(this);
            handler.resume();
        }

        String intentDataString = getIntent().getDataString();
        if (!TextUtils.isEmpty(intentDataString)) {
            final Uri intentUri = Uri.parse(intentDataString);
            final int code;
            String receivedNonce = intentUri.getQueryParameter("nonce");
            // A missing or different nonce ends with -999 before the code is even parsed.
            if (TextUtils.isEmpty(receivedNonce) || !receivedNonce.equals(nonce)) {
                finishWithResult(-999);
                return;
            }
            try {
                // A missing or non-numeric code makes parseInt throw NumberFormatException and
                // ends with -1.
                code = Integer.parseInt(intentUri.getQueryParameter("code"));
            } catch (NumberFormatException e) {
                Logger.debug(TAG, "Redirect Uri's code is invalid.");
                finishWithResult(-1);
                return;
            }

            // Ranges: 14000-14999 and 13000-13999 fail with -1, 12000-12999 succeed; for example
            // 12001 goes to handleSuccess, while 11000 falls through to -1.
            if (code >= 14000 &&
                    code < 15000) {
                Logger.debug(TAG, "Redirect Uri's code is system error:" + code);
                finishWithResult(-1);
                return;
            }
            if (code >= 13000 &&
                    code < 14000) {
                Logger.debug(TAG, "Redirect Uri's code is client error:" + code);
                finishWithResult(-1);
                return;
            }
            if (code >= 12000 &&
                    code < 13000) {
                Logger.debug(TAG, "Slogin Redirect Uri's code is success:" + code);
                handleSuccess(code);
                return;
            }

            Logger.debug(TAG, "Unknown SLogin result code. code is " + code);
            finishWithResult(-1);
        }

        // Chromeから戻ってきたを想定
        if (chromeLaunched) {
            chromeLaunched = false;
            finishWithResult(-3);
        }
    }

    /**
     * Saves the values onCreate restores, keeping the nonce stable across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("uri", urlScheme);
        outState.putBoolean("chrome_launch_flag", chromeLaunched);
        outState.putString("bs_nonce", nonce);
        super.onSaveInstanceState(outState);
    }
}
