package zerotap;

import jp.co.weltalin.yconnect.sso.LoginFlowCallback;

/**
 * A zero-tap login's host: besides the login flow's events it is asked to start the ordinary login
 * when the shared token can't sign in by itself, and told when the zero-tap login failed.
 */
public interface ZeroTapLoginCallback extends LoginFlowCallback {

    void startLogin();

    void onLoginFailed(String errorCode);
}
