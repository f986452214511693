package userinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reads the stored sign-in record and hands it to the callback on the main thread.
 */
public class UserInfoLoader {

    private final UserInfoStore store;

    public UserInfoLoader(Context context) {
        store = new UserInfoStore(context);
    }

    /** mode: which record is read; this store keeps one record for every mode. */
    public void loadWithMode(UserInfoCallback callback, int mode) {
        load(callback);
    }

    public void load(final UserInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUserInfo(store.load());
            }
        });
    }
}
