package jp.co.weltalin.yconnect.sso;

/**
 * A successful flow ends in onLoginSucceeded or onLoginFinished; a failed one ends in
 * onLoginError.
 */
public interface LoginFlowCallback {
    void onLoginSucceeded(String serviceUrl);

    void onAuthorizationStart();

    void onLoginFinished();

    void onRefresh();

    /**
     * ログイン失敗時に呼ばれる
     * @param exception YJLoginException
     */
    void onLoginError(YJLoginException exception);
}
