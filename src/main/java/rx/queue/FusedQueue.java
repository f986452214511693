package rx.queue;

/**
 * A SimpleQueue that supports fusion mode requests.
 *
 * @param <T> the value type
 */
public interface FusedQueue<T> extends SimpleQueue<T> {

    /**
     * Requests the given fusion mode.
     *
     * @return the resulting fusion mode
     */
    int requestFusion(int mode);

}
