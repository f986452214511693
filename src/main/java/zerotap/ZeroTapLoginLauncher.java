package zerotap;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import onetap.SharedTokenLogin;

/**
 * The zero-tap login: a silent sign-in with the ID token another app shared, falling back to the
 * host's ordinary silent login when the shared token is not enough.
 */
public class ZeroTapLoginLauncher {

    private FragmentActivity activity;

    public void attach(FragmentActivity activity) {
        this.activity = activity;
    }

    public void start(final ZeroTapLoginCallback callback, String sharedIdToken, String snonce,
            SSOLoginTypeDetail type) {
        new SharedTokenLogin(callback) {
            @Override
            protected void onError(YJLoginException e) {
                if (needsUser(e)) {
                    callback.startLogin();
                } else {
                    callback.onLoginFailed(e.getErrorCode());
                }
            }
        }.run(activity, sharedIdToken, snonce, type);
    }
}
