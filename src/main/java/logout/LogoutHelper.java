package logout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import app.storage.SecureStorage;

/**
 * Ends the current sign-in session on the device: the web sign-in cookies go, and with deleteData
 * the shared ID tokens too. The result is reported on the main thread.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout(final Context context, final LogoutCallback callback, final boolean deleteData) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CookieManager.getInstance().removeSessionCookies(null);
                    if (deleteData) {
                        SecureStorage.getInstance().deleteV1SharedIdToken(context);
                        SecureStorage.getInstance().deleteV2SharedIdToken(context);
                    }
                } catch (RuntimeException e) {
                    callback.onFailure();
                    return;
                }
                callback.onSuccess();
            }
        });
    }
}
