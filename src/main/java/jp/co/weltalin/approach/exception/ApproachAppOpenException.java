package jp.co.weltalin.approach.exception;

/** The app that a deep link names could not be opened. */
public class ApproachAppOpenException extends ApproachException {
    public ApproachAppOpenException(String message) {
        super(message);
    }
}
