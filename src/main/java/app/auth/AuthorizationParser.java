package app.auth;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;

/**
 * Reads the redirect that ends an authorization: it must come back on the app's custom URI scheme
 * with the state the request was sent with, and carries the code, ID token and access token (in
 * its query or fragment), or an error.
 */
public class AuthorizationParser {

    private final Map<String, String> params = new HashMap<>();

    public AuthorizationParser(Uri redirect, String customUriScheme, String expectedState)
            throws AuthorizationException {
        if (redirect == null || customUriScheme == null
                || !customUriScheme.equalsIgnoreCase(redirect.getScheme())) {
            throw new AuthorizationException("invalid_redirect_uri", "Redirect is not on the app's scheme.");
        }
        read(redirect.getEncodedQuery());
        read(redirect.getEncodedFragment());
        if (params.containsKey("error")) {
            throw new AuthorizationException(params.get("error"), params.get("error_description"));
        }
        if (expectedState != null && !expectedState.equals(params.get("state"))) {
            throw new AuthorizationException("invalid_state", "State does not match.");
        }
    }

    private void read(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
    }

    public String getCode() {
        return params.get("code");
    }

    public String getIdToken() {
        return params.get("id_token");
    }

    public String getAccessToken() {
        return params.get("access_token");
    }

    public String getState() {
        return params.get("state");
    }
}
