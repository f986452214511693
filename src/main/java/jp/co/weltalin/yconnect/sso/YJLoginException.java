package jp.co.weltalin.yconnect.sso;

/**
 * An error of a sign-in flow: an error code (such as "get_token_error") and its description.
 */
public class YJLoginException extends Exception {

    private final String errorCode;
    private final String errorDescription;

    public YJLoginException(String errorCode, String errorDescription) {
        super(errorCode + ": " + errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
