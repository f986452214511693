package rx.queue;

import resources.ResourceHandle;

/**
 * A FusedQueue that is also a ResourceHandle.
 *
 * @param <T> the value type
 */
public interface FusedSubscription<T> extends FusedQueue<T>, ResourceHandle {

}
