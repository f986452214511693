package util;

import app.idtoken.IdToken;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;

/**
 * Reads claims out of an ID token string.
 */
public class IdTokenParser {

    /** The token's expiry (seconds since the epoch); 0 when it can't be read. */
    public long getExpiration(String idTokenString) {
        try {
            return new IdToken(idTokenString).getExpiration();
        } catch (IdTokenException e) {
            return 0L;
        }
    }
}
