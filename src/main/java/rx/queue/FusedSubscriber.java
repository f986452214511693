package rx.queue;

import streams.StreamHandle;

/**
 * A FusedQueue that is also a StreamHandle.
 *
 * @param <T> the value type
 */
public interface FusedSubscriber<T> extends FusedQueue<T>, StreamHandle {

}
