package reactive.disposables;

import io.reactivex.disposables.Disposable;

/**
 * Represents a container for disposables that can be added or removed individually.
 */
public interface DisposableContainer {

    /**
     * Removes and disposes the given Disposable if it is part of this container.
     *
     * @param d the disposable to remove and dispose, not null
     * @return true if the Disposable was removed and disposed
     */
    boolean Dis(Disposable d);

    /**
     * Removes (but does not dispose) the given Disposable if it is part of this
     * container.
     * @param d the disposable to remove, not null
     * @return true if the Disposable was successfully removed
     */
    boolean remove(Disposable d);

    /**
     * Adds the given Disposable to the container or disposes it if the
     * container has been disposed.
     * @param d the disposable to add, not null
     * @return true if successful, false if the container has been disposed
     */
    boolean add(Disposable d);
}
