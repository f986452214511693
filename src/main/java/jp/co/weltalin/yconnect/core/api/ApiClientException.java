package jp.co.weltalin.yconnect.core.api;

/**
 * A call to a sign-in API that failed: the error code the server gave (or a local one) and its
 * description.
 */
public class ApiClientException extends RuntimeException {

    private final String error;
    private final String errorDescription;

    public ApiClientException(String error, String errorDescription) {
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

    /** The access token was refused (expired or revoked): a new one is needed. */
    public boolean isInvalidToken() {
        return "invalid_token".equals(error);
    }
}
