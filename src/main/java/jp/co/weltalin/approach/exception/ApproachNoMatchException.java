package jp.co.weltalin.approach.exception;

/** No entry of the deep-link map matches the link. */
public class ApproachNoMatchException extends ApproachException {
    public ApproachNoMatchException() {
        super();
    }
}
