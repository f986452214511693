package jp.co.weltalin.approach.exception;

/** A failure of the Approach deep-link SDK, handed to the app's listener. */
public class ApproachException extends Exception {
    public ApproachException() {
        super();
    }

    public ApproachException(String message) {
        super(message);
    }

    public ApproachException(Throwable cause) {
        super(cause);
    }
}
