package rx.queue;

import io.reactivex.m_2;

/**
 * Supplies a reactive source of values.
 *
 * @param <T>
 *          the value type
 */
public interface SourceSupplier<T> {
    /**
     * Returns the source of values.
     * @return the source instance
     */
    m_2<T> asFlowable();
}
