package reactive.disposables;

import io.reactivex.exceptions.CompositeException;
import reactive.checks.Preconditions;
import io.reactivex.disposables.Disposable;
import reactive.exceptions.ErrorHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds disposables under its own monitor; once disposed, every later add disposes its argument
 * immediately.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created lazily on first add; set back to null by dispose so the list is released.
     */
    List<Disposable> disposables;
    /**
     * Volatile so the unsynchronized fast-path checks see a disposal made under the lock.
     */
    volatile boolean disposed;

    /**
     * Removes and disposes the given Disposable if it is part of this container.
     *
     * @param item the Disposable to remove and dispose, not null
     * @return true if the operation was successful
     */
    @Override
    public boolean Dis(Disposable item) {
        // Only an item actually found and removed is disposed; unknown items are left untouched.
        if (remove(item)) {
            item.dispose();
            return true;
        }
        return false;
    }

    /**
     * Removes (but does not dispose) the given Disposable if it is part of this
     * container.
     *
     * @param item the Disposable to remove, not null
     * @return true if the Disposable was successfully removed
     */
    @Override
    public boolean remove(Disposable item) {
        Preconditions.checkNotNull(item, "Disposable item is null");
        // Cheap check without the lock; it is repeated inside because dispose may run
        // concurrently.
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> set = disposables;
            if (set == null) {
                return false;
            }
            // The list allows duplicates, so only the first matching occurrence is removed.
            boolean b = set.remove(item);

            return b;
        }
    }

    /**
     * Atomically adds the given Disposable to the container or disposes it if
     * the container has been disposed.
     *
     * @param d the Disposable to add, not null
     * @return true if the operation was successful, false if the container has been disposed
     */
    @Override
    public boolean add(Disposable d) {
        Preconditions.checkNotNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> set = disposables;
                    // A LinkedList is created only on the first add, so an unused container holds
                    // no list.
                    if (set == null) {
                        set = new LinkedList<Disposable>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed, so the caller's disposable is not
        // leaked.
        d.dispose();
        return false;
    }

    /**
     * Every item is disposed even if some throw; each error is reported, then rethrown once at the
     * end.
     */
    void disposeAll(List<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        for (Disposable d : set) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                ErrorHandler.report(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                // A single failure is passed to f_2.c and thrown instead of being wrapped.
                throw io.reactivex.internal.util.f_2.c(errors.get(0));
            }

            // Two or more failures are thrown together as one CompositeException.
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        // The list is swapped out under the lock but disposed outside it, so dispose code never
        // runs while holding the monitor.
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
