package onetap;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.LoginAuthorizer;
import jp.co.weltalin.yconnect.sso.LoginFlowCallback;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import app.login.LoginUrlBuilder;

/**
 * Signs in silently (prompt=none) with an ID token shared by another app of the same provider as
 * id_token_hint, and its snonce. The flow's events go to the host; an error is handed to
 * {@link #onError}.
 */
public abstract class SharedTokenLogin implements LoginFlowCallback {

    private final LoginFlowCallback host;

    protected SharedTokenLogin(LoginFlowCallback host) {
        this.host = host;
    }

    public void run(FragmentActivity activity, String sharedIdToken, String snonce, SSOLoginTypeDetail type) {
        YJLoginManager.getInstance().setNonce(snonce);
        new LoginAuthorizer(activity, this, "none", type).launchAuthorization(
                LoginUrlBuilder.buildAuthorizationUri("none", type, null, sharedIdToken));
    }

    /** True when the server wants the user to sign in (the shared token is not enough). */
    protected static boolean needsUser(YJLoginException e) {
        return "login_required".equals(e.getErrorCode()) || "interaction_required".equals(e.getErrorCode());
    }

    protected abstract void onError(YJLoginException e);

    @Override
    public void onLoginSucceeded(String serviceUrl) {
        host.onLoginSucceeded(serviceUrl);
    }

    @Override
    public void onAuthorizationStart() {
        host.onAuthorizationStart();
    }

    @Override
    public void onLoginFinished() {
        host.onLoginFinished();
    }

    @Override
    public void onRefresh() {
        host.onRefresh();
    }

    @Override
    public void onLoginError(YJLoginException exception) {
        onError(exception);
    }
}
