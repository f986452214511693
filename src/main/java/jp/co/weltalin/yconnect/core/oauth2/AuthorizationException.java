package jp.co.weltalin.yconnect.core.oauth2;

/**
 * An authorization redirect that carried an error, or one that fails a check (scheme, state).
 */
public class AuthorizationException extends Exception {

    private final String error;
    private final String errorDescription;

    public AuthorizationException(String error, String errorDescription) {
        super(error + ": " + errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
