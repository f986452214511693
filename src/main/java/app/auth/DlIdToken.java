/*
 * Splits a token into three dot-separated parts, decodes the middle part as Base64 JSON and reads
 * its claims. The alias, the user_id and the whole payload are stored and exposed. The other
 * claims are handed, in a fixed order, to public on* hooks that a subclass can override. A wrong
 * part count or unparseable JSON becomes an IdTokenException.
 */
package app.auth;

import android.util.Base64;

import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;

import org.json.JSONException;
import org.json.JSONObject;

public class DlIdToken {
    private String alias;
    private JSONObject claims;
    private String userId;

    public DlIdToken(String token) throws IdTokenException {
        super();
        // Limit 0 drops trailing empty strings, so "a.b." yields two parts and is rejected, while
        // "a..c" yields three and passes.
        String[] parts = token.split("\\.", 0);
        if(parts.length != 3) {
            throw new IdTokenException("Invalid DL Token.");
        }

        try {
            // Flag 8 is Android's Base64.URL_SAFE; bad Base64 throws IllegalArgumentException,
            // which is not caught here and reaches the caller unchanged.
            JSONObject payload = new JSONObject((new String(Base64.decode(parts[1], 8))));
            // Missing string claims become empty strings, while a missing exp, iat or dl_flag
            // becomes 0, so no single claim is required for parsing to succeed.
            String issuer = payload.optString("iss");
            String userId = payload.optString("user_id");
            String nonce = payload.optString("nonce");
            String audience = payload.optString("aud");
            String authorizedParty = payload.optString("azp");
            String alias = payload.optString("alias");
            Long expiration = Long.valueOf(payload.optLong("exp"));
            Long issuedAt = Long.valueOf(payload.optLong("iat"));
            int dlFlag = payload.optInt("dl_flag", 0);
            this.onIssuer(issuer);
            this.setUserId(userId);
            this.onNonce(nonce);
            this.onAudience(audience);
            this.onAuthorizedParty(authorizedParty);
            this.setAlias(alias);
            this.onExpiration(expiration.longValue());
            this.onIssuedAt(issuedAt.longValue());
            this.onDlFlag(dlFlag);
            this.setClaims(payload);
        }
        catch(JSONException e) {
            throw new IdTokenException("Invalid DL Token.", e);
        }
    }

    public String getAlias() {
        return this.alias;
    }

    public String getUserId() {
        return this.userId;
    }

    public void onAudience(String s) {
    }

    public void onAuthorizedParty(String s) {
    }

    public void onDlFlag(int n) {
    }

    public void onExpiration(long exp) {
    }

    public void onIssuedAt(long l) {
    }

    public void onIssuer(String s) {
    }

    public void onNonce(String s) {
    }

    public void setAlias(String s) {
        this.alias = s;
    }

    public void setClaims(JSONObject jsonObject) {
        this.claims = jsonObject;
    }

    public void setUserId(String s) {
        this.userId = s;
    }

    @Override
    public String toString() {
        return this.claims.toString();
    }
}
