/*
 * Checked exception for push failures that can carry a SubscriptionResponse alongside a message or
 * cause.
 */
package jp.co.weltalin.pushpf.util;

import common.SubscriptionResponse;

public class PushException extends Exception {
    /**
     * Set only by the two constructors that take a SubscriptionResponse; every other constructor
     * leaves it null.
     */
    public final SubscriptionResponse response;

    public PushException() {
        response = null;
    }

    public PushException(SubscriptionResponse response) {
        this.response = response;
    }

    public PushException(String detailMessage, SubscriptionResponse response) {
        super(detailMessage);
        this.response = response;
    }

    public PushException(String detailMessage) {
        super(detailMessage);
        this.response = null;
    }

    public PushException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.response = null;
    }

    public PushException(Throwable throwable) {
        super(throwable);
        this.response = null;
    }

}
