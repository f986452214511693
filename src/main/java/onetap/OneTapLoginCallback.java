package onetap;

import jp.co.weltalin.yconnect.sso.LoginFlowCallback;

/**
 * A one-tap login's host: besides the login flow's events it learns when the shared token can't
 * sign in without the user (onLoginRequired) and when the one-tap login failed.
 */
public interface OneTapLoginCallback extends LoginFlowCallback {

    void onLoginRequired();

    void onLoginFailed(String errorCode);
}
