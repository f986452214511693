package rx.queue;

import java.util.concurrent.Callable;

/**
 * A Callable whose call does not throw checked exceptions.
 * 
 * @param <T> the value type
 */
public interface CallableSource<T> extends Callable<T> {
    /**
     * The call.
     */
    @Override
    T call();
}
