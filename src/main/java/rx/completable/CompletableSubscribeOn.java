/*
 * Runs the subscription to a CompletableSource on a Scheduler. The observer first receives the
 * wrapping observer, then a task is scheduled whose run subscribes that wrapper to the source.
 * Terminal signals are forwarded on whatever thread the source emits them.
 */
package rx.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableSubscribeOn extends Completable {

    final CompletableSource source;

    final Scheduler scheduler;

    public CompletableSubscribeOn(CompletableSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        SubscribeOnObserver parent = new SubscribeOnObserver(observer, source);
        observer.onSubscribe(parent);

        Disposable f = scheduler.scheduleDirect(parent);
        // The scheduled task's disposable is kept in the SequentialDisposable, so a dispose before
        // run starts can cancel the subscription.
        parent.disposable.replace(f);
    }

    static final class SubscribeOnObserver
    extends AtomicReference<Disposable>
    implements CompletableObserver, Disposable, Runnable {

        final CompletableObserver downstream;

        final CompletableSource source;

        /**
         * Holds the scheduled task, kept apart from the upstream disposable held in the
         * AtomicReference itself.
         */
        final SequentialDisposable disposable;

        SubscribeOnObserver(CompletableObserver downstream, CompletableSource source) {
            this.downstream = downstream;
            this.source = source;
            this.disposable = new SequentialDisposable();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void dispose() {
            // Disposes both the upstream subscription and the scheduled task.
            DisposableHelper.dispose(this);
            disposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            // Reports only the upstream side, not the scheduled task.
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void run() {
            source.subscribe(this);
        }

    }
}
