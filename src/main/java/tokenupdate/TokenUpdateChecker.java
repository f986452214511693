package tokenupdate;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import app.storage.SecureStorage;
import app.token.AccessToken;

/**
 * Whether every signed-in YID already holds a v2 token (an access token with its refresh token).
 */
public final class TokenUpdateChecker {

    private TokenUpdateChecker() {
    }

    public static boolean areAllTokensUpdated(Context context, List<String> yids) {
        if (yids == null) {
            return true;
        }
        for (String yid : yids) {
            AccessToken token = SecureStorage.getInstance().getAccessTokenForYid(context, yid);
            if (token == null || TextUtils.isEmpty(token.getRefreshToken())) {
                return false;
            }
        }
        return true;
    }
}
