/*
 * Declares what an implementation must provide for login. It reports whether the user is logged in
 * and whether it is ready, and exposes the token as a string, a header string and a Single. It
 * also hands out an AccessToken, starts a login from an Activity, and publishes login events and a
 * completion signal.
 */
package app.nav.contract;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.Single;

import jp.co.weltalin.android.apps.navi.domain.auth.LoginEvent;

import navi.model.AccessToken;

public interface NavIntentData {
    String getSource();

    boolean isLoggedIn();

    boolean isReady();

    String getToken();

    String getAuthorizedHeader();

    Single<String> getTokenStream();

    AccessToken getRepository();

    /** The callers' other name for getRepository. */
    default AccessToken getAccessToken() {
        return getRepository();
    }

    void performLogin(final Activity activity);
    Observable<LoginEvent> getLoginEvents();
    Completable getCompletion();
}
