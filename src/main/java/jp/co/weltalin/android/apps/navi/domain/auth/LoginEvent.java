/*
 * Five plain constants with no fields or behaviour, named for finished login-related steps.
 */
package jp.co.weltalin.android.apps.navi.domain.auth;

public enum LoginEvent {
    FINISH_ZERO_TAP_LOGIN,
    FINISH_ONE_TAP_LOGIN,
    FINISH_FETCH_TOKEN,
    FINISH_LOGOUT,
    FINISH_LOGIN_ANOTHER_ACCOUNT
}
