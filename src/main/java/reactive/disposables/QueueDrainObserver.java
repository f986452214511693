/*
 * Serializes signals from a series of sources into one downstream and delivers only those from the
 * current source. Each onSubscribe, onNext, onError or onComplete call queues its source with a
 * NotificationLite-wrapped signal, then runs drainLoop. The wip counter lets only one thread drain
 * at a time. A terminal error or completion clears the queue, disposes the upstream connection,
 * sets cancelled and signals downstream once.
 */
package reactive.disposables;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.s_2;
import reactive.core.Disposable;
import reactive.plugins.GlobalErrorHandler;

public final class QueueDrainObserver<T> extends DrainBase
        implements Disposable {

    final s_2<? super T> downstream;
    final io.reactivex.internal.queue.b_2<Object> queue;

    volatile Disposable current;
    volatile boolean cancelled;
    Disposable upstream;

    public QueueDrainObserver(s_2<? super T> actual, Disposable connection, int prefetch) {
        this.downstream = actual;
        this.upstream = connection;
        this.queue = new io.reactivex.internal.queue.b_2<Object>(prefetch);
        current = EmptyDisposable.INSTANCE;
    }

    void cancelUpstream() {
        Disposable upstream = this.upstream;
        this.upstream = null;
        if (upstream != null) {
            upstream.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    void drainLoop() {

        // Only the caller that moves wip up from zero drains; the others leave their increment as
        // a sign that more work arrived.
        if (wip.getAndIncrement() != 0) {
            return;
        }

        final io.reactivex.internal.queue.b_2<Object> q = queue;
        final s_2<? super T> a = downstream;

        // missed counts the increments already handled, and subtracting it reaches zero only if no
        // new work arrived. For example, wip at 3 with missed 1 gives 2, so the loop runs again,
        // and a later subtraction of 2 gives 0 and returns.
        int missed = 1;
        for (;;) {

            // Entries are queued as (source, notification) pairs; only those from the current source are delivered.
            Object o = q.poll();

            if (o == null) {
                missed = wip.addAndGet(-missed);
                if (missed == 0) {
                    return;
                }
                continue;
            }

            Object v = q.poll();

            // Pairs from a source that is no longer current are dropped silently.
            if (o == current) {
                if (NotificationLite.isDisposable(v)) {
                    Disposable d = NotificationLite.getDisposable(v);
                    current.dispose();

                    if (cancelled) {
                        d.dispose();
                    } else {
                        current = d;
                    }
                    continue;
                }

                if (NotificationLite.isError(v)) {
                    // Clearing the queue discards signals still pending from any source, so
                    // nothing reaches downstream after the terminal event.
                    q.clear();
                    cancelUpstream();
                    Throwable e = NotificationLite.getError(v);
                    if (!cancelled) {
                        cancelled = true;
                        a.onError(e);
                    } else {
                        GlobalErrorHandler.onError(e);
                    }
                } else
                if (NotificationLite.isComplete(v)) {
                    q.clear();
                    cancelUpstream();
                    if (!cancelled) {
                        cancelled = true;
                        a.onComplete();
                    }
                } else {
                    T value = NotificationLite.getValue(v);
                    a.onNext(value);
                }
            }
        }
    }

    /**
     * Keyed with current so the drain loop treats it as a switch away from the active source;
     * returns false once cancelled.
     */
    public boolean onSubscribe(Disposable d) {
        if (cancelled) {
            return false;
        }

        queue.l(current, NotificationLite.disposable(d));
        drainLoop();
        return true;
    }

    public boolean onNext(T item, Disposable source) {
        if (cancelled) {
            return false;
        }

        queue.l(source, NotificationLite.next(item));
        drainLoop();
        return true;
    }

    public void onError(Throwable t, Disposable source) {
        if (cancelled) {
            GlobalErrorHandler.onError(t);
            return;
        }
        queue.l(source, NotificationLite.error(t));
        drainLoop();
    }

    /**
     * Completion is queued even after cancellation; the drain loop then sees cancelled already set
     * and does not call onComplete.
     */
    public void onComplete(Disposable source) {
        queue.l(source, NotificationLite.complete());
        drainLoop();
    }

    @Override
    public void dispose() {
        if (!cancelled) {
            cancelled = true;
            cancelUpstream();
        }
    }

    @Override
    public boolean isDisposed() {
        Disposable u = upstream;
        return u != null ? u.isDisposed() : cancelled;
    }

}
