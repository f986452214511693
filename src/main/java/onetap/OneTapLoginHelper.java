package onetap;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.YJLoginException;

/**
 * The one-tap login: a silent sign-in with the ID token another app shared.
 */
public class OneTapLoginHelper {

    private FragmentActivity activity;

    public void init(FragmentActivity activity) {
        this.activity = activity;
    }

    public void login(final OneTapLoginCallback callback, String sharedIdToken, String snonce,
            SSOLoginTypeDetail type) {
        new SharedTokenLogin(callback) {
            @Override
            protected void onError(YJLoginException e) {
                if (needsUser(e)) {
                    callback.onLoginRequired();
                } else {
                    callback.onLoginFailed(e.getErrorCode());
                }
            }
        }.run(activity, sharedIdToken, snonce, type);
    }
}
