package jp.co.weltalin.yconnect.core.oidc.idtoken;

/**
 * An ID token that can't be read or that fails a check.
 */
public class IdTokenException extends Exception {

    public IdTokenException(String message) {
        super(message);
    }

    public IdTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
