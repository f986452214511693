package app.nav.contract;

import android.app.Activity;

import io.reactivex.m_2;
import io.reactivex.u_2;

import jp.co.weltalin.android.apps.navi.domain.auth.LoginEvent;

import navi.model.AccessToken;

/**
 * Login state and token access shared through this contract; readiness and token values come from
 * the implementation.
 */
public interface NavIntentData {
    String getSource();

    boolean isLoggedIn();

    boolean isReady();

    String getToken();

    u_2<String> getTokenStream();

    AccessToken getRepository();

    void performLogin(final Activity activity);
    m_2<LoginEvent> getLoginEvents();
    io.reactivex.a_2 getCompletion();
}
