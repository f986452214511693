package rx.queue;

/**
 * Interface for a simple queue type (offer/poll without failure methods)
 * to be used as a backing store.
 *
 * @param <T> the value type
 */
public interface SimpleQueue<T> {
    /**
     * Enqueue a value.
     *
     * @param value the item to enqueue
     * @return true if the value was enqueued
     */
    boolean offer(T value);

    /**
     * Dequeue a value.
     *
     * @return an item from the queue
     */
    T poll();

    /**
     * @return true if the queue is empty
     */
    boolean isEmpty();

    /** Remove all elements. */
    void clear();
}
