package rx.queue;

/**
 * A SimpleQueue that redeclares poll.
 *
 * @param <T> the value type
 */
public interface PollableQueue<T> extends SimpleQueue<T> {
    /**
     * Same contract as SimpleQueue.poll; declared again here only as an override.
     */
    @Override
    T poll();
}
