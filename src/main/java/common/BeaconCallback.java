package common;

import jp.co.weltalin.pushpf.util.PushException;

/** Result of a push SDK call that returns nothing: error is null on success. */
public interface BeaconCallback {
    void onComplete(PushException error);
}
