package app.idtoken;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;

/**
 * The claims of an OpenID Connect ID token (a JWT): its payload is decoded, the signature is not
 * checked here.
 */
public class IdToken {

    private final String idTokenString;
    private final JSONObject payload;

    public IdToken(String idTokenString) throws IdTokenException {
        if (idTokenString == null) {
            throw new IdTokenException("IdToken is null.");
        }
        String[] parts = idTokenString.split("\\.");
        if (parts.length < 2) {
            throw new IdTokenException("IdToken is not a JWT.");
        }
        try {
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            payload = new JSONObject(new String(json, "UTF-8"));
        } catch (IllegalArgumentException | JSONException | java.io.UnsupportedEncodingException e) {
            throw new IdTokenException("Failed to decode IdToken.", e);
        }
        this.idTokenString = idTokenString;
    }

    public String getIdTokenString() {
        return idTokenString;
    }

    /** The user (sub claim). */
    public String getYid() {
        return payload.optString("sub", null);
    }

    /** The name shown to the user: the login ID alias when given, else the name or the user. */
    public String getAlias() {
        String alias = payload.optString("login_id", null);
        if (alias == null) {
            alias = payload.optString("name", null);
        }
        return alias != null ? alias : getYid();
    }

    public long getExpiration() {
        return payload.optLong("exp", 0L);
    }

    public long getIssuedAt() {
        return payload.optLong("iat", 0L);
    }

    public String getNonce() {
        return payload.optString("nonce", null);
    }

    public String getAudience() {
        return payload.optString("aud", null);
    }

    /** The token format version (ver claim), or null. */
    public String getVersion() {
        return payload.optString("ver", null);
    }

    public String getIssuer() {
        return payload.optString("iss", null);
    }
}
