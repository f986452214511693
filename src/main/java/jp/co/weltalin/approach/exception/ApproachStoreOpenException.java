package jp.co.weltalin.approach.exception;

/** The store page of the app that a deep link names could not be opened. */
public class ApproachStoreOpenException extends ApproachException {
    public ApproachStoreOpenException() {
        super();
    }
}
