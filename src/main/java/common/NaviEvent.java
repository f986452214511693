package common;

import jp.co.weltalin.pushpf.util.PushException;

/** Result of a push SDK call that returns a value: error is null on success. */
public interface NaviEvent<T> {
    void onComplete(T result, PushException error);
}
