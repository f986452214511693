package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Signs the user in again through the authorization page to issue a new refresh token (the old
 * SDK's re-login), then finishes with a LoginResult: Success, or Failure with the error.
 */
public class IssueRefreshTokenActivity extends SSOLoginBaseActivity {

    private static final String EXTRA_SERVICE_URL = "jp.co.weltalin.yconnect.EXTRA_SERVICE_URL";
    private static final String EXTRA_FROM_PROMOTION = "fromPromotion";
    private static final String EXTRA_SHOW_TOAST = "showToast";
    private static final String EXTRA_ENTRY_POINT = "entryPoint";
    private static final String EXTRA_SEND_ULT = "sendUlt";

    private LoginAuthorizer loginFlow;

    public static Intent createIntent(Context context, String serviceUrl, boolean fromPromotion,
            boolean showToast, String entryPoint) {
        return createIntent(context, serviceUrl, fromPromotion, showToast, entryPoint, false);
    }

    public static Intent createIntent(Context context, String serviceUrl, boolean fromPromotion,
            boolean showToast, String entryPoint, boolean sendUlt) {
        Intent intent = new Intent(context.getApplicationContext(), IssueRefreshTokenActivity.class);
        intent.putExtra(EXTRA_SERVICE_URL, serviceUrl);
        intent.putExtra(EXTRA_FROM_PROMOTION, fromPromotion);
        intent.putExtra(EXTRA_SHOW_TOAST, showToast);
        intent.putExtra(EXTRA_ENTRY_POINT, entryPoint);
        intent.putExtra(EXTRA_SEND_ULT, sendUlt);
        return intent;
    }

    @Override
    protected SSOLoginTypeDetail getLoginType() {
        return getIntent().getBooleanExtra(EXTRA_FROM_PROMOTION, false)
                ? SSOLoginTypeDetail.PROMOTION_LOGIN : SSOLoginTypeDetail.REFRESH_TOKEN_LOGIN;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String entryPoint = getIntent().getStringExtra(EXTRA_ENTRY_POINT);
        loginFlow = new LoginAuthorizer(this, this, TextUtils.isEmpty(entryPoint) ? "login" : entryPoint,
                getLoginType());
        loginFlow.setServiceUrl(getIntent().getStringExtra(EXTRA_SERVICE_URL));
        loginFlow.startLogin();
    }

    @Override
    public void onLoginSucceeded(String serviceUrl) {
        setResult(RESULT_OK, new Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT,
                new LoginResult.Success(serviceUrl)));
        finishLoginWithMessage(getIntent().getBooleanExtra(EXTRA_SEND_ULT, false),
                getIntent().getBooleanExtra(EXTRA_SHOW_TOAST, true), serviceUrl);
    }

    @Override
    public void onLoginFinished() {
        setResult(RESULT_OK, new Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT,
                new LoginResult.Success(null)));
        finishLogin(getIntent().getBooleanExtra(EXTRA_SEND_ULT, false),
                getIntent().getBooleanExtra(EXTRA_SHOW_TOAST, true));
    }

    @Override
    public void onLoginError(YJLoginException exception) {
        setResult(RESULT_OK, new Intent().putExtra(LoginResult.EXTRA_LOGIN_RESULT,
                new LoginResult.Failure(exception)));
        finishLogin(getIntent().getBooleanExtra(EXTRA_SEND_ULT, false), false);
    }
}
