package util;

import app.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;

/**
 * Reads the user out of a shared ID token: its user id (sub) and the YID it is shown as.
 */
public final class UserIdUtils {

    private UserIdUtils() {
    }

    public static String getUserId(String idToken) {
        try {
            return new IdToken(idToken).getYid();
        } catch (IdTokenException e) {
            return null;
        }
    }

    public static String getYid(String idToken) {
        try {
            return new IdToken(idToken).getAlias();
        } catch (IdTokenException e) {
            return null;
        }
    }
}
