/*
 * Resyncs login state. It first deletes the stored account data and login id of the last logged-in
 * account. Then, only if YJLoginManager reports an NCookie, it runs a LoginAuthorizer with prompt
 * "none", and this activity receives its callbacks. Both error and finish end with
 * finishLogin(true, false).
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.yconnect.YJLoginManager;
import app.storage.SecureStorage;
import app.util.Logger;

public class GetTokenAsyncTaskActivity extends SSOLoginBaseActivity {

    private static final String TAG = "GetTokenAsyncTaskActivity";

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return SSOLoginTypeDetail.YCONNECT_LOGIN;
    }

    @Override
    protected String getLoadingText() {
        return "Yahoo! JAPAN ID\nログイン情報の同期中";
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs before the cookie check, so the last account's stored data is removed even
        // when the login is then abandoned.
        refreshCookies();

        if (!YJLoginManager.hasNCookie(this)) {
            Logger.warning(TAG, "not have NCookie.");
            finishLogin(true, false);
            return;
        }
        new LoginAuthorizer(this, this, "none", getLoginType())
                .startLogin();
    }

    private void refreshCookies(){
        SecureStorage secureStorage = SecureStorage.getInstance();
        Context context = this.getApplicationContext();
        // 直前にログインしたアカウント情報をクリアする
        String lastLoginYid = secureStorage.getLoginYid(context);
        // A null or empty id means no account was recorded, so nothing is deleted.
        if (!TextUtils.isEmpty(lastLoginYid)) {
            secureStorage.deleteAccountData(context, lastLoginYid);
            secureStorage.deleteLoginYid(context, lastLoginYid);
        }
    }

    @Override
    public void onLoginError(final YJLoginException exception) {
        finishLogin(true, false);
    }

    @Override
    public void onLoginFinished() {
        // Unlike the other login screens, a finished login here also passes false as the second
        // argument.
        finishLogin(true, false);
    }
}
