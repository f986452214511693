package jp.co.weltalin.yconnect.core.oauth2;

import jp.co.weltalin.yconnect.core.api.ApiClientException;

/**
 * A token refresh that failed: the OAuth error, its description and the SDK's error code.
 */
public class RefreshTokenException extends ApiClientException {

    private final String code;

    public RefreshTokenException(String error, String errorDescription, String code) {
        super(error, errorDescription);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Whether only a new sign-in helps: the server refused the refresh token, or the ID token
     * has expired. A network failure does not count.
     */
    public boolean needsLogin() {
        String error = getError();
        return "invalid_grant".equals(error) || "expired_idToken".equals(error)
                || "invalid_token".equals(error) || "login_required".equals(error);
    }
}
