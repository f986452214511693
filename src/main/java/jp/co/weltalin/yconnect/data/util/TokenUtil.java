package jp.co.weltalin.yconnect.data.util;

import android.content.Context;

import app.storage.SecureStorage;
import app.token.AccessToken;

/** The current user's stored access token. */
public final class TokenUtil {

    private TokenUtil() {
    }

    public static String getAccessToken(Context context) {
        AccessToken token = SecureStorage.getInstance().getCurrentAccessToken(context);
        return token != null ? token.getAccessToken() : null;
    }
}
