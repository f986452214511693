/*
 * Turns a CompletableOnSubscribe callback into a Completable. Each subscriber gets its own
 * CreateEmitter through onSubscribe before the callback runs, so it can dispose while the callback
 * is still emitting. The emitter holds the callback's resource in its AtomicReference and swaps in
 * DISPOSED on the first terminal signal or dispose, so at most one of onComplete or onError
 * reaches the observer, and the resource is released afterwards. A callback that throws is
 * reported through the emitter's onError.
 */
package rx.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Cancellable;
import io.reactivex.internal.disposables.CancellableDisposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableCreate extends Completable {

    final CompletableOnSubscribe source;

    public CompletableCreate(CompletableOnSubscribe source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        CreateEmitter parent = new CreateEmitter(observer);
        observer.onSubscribe(parent);

        try {
            source.subscribe(parent);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // A non-fatal throw from the callback becomes an error signal; if the emitter has
            // already terminated, the error goes to RxJavaPlugins instead.
            parent.onError(ex);
        }
    }

    static final class CreateEmitter
    extends AtomicReference<Disposable>
    implements CompletableEmitter, Disposable {

        final CompletableObserver downstream;

        CreateEmitter(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onError(Throwable e) {
            if (!tryOnError(e)) {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public boolean tryOnError(Throwable e) {
            // A null error is replaced with a NullPointerException so downstream never receives
            // null.
            if (e == null) {
                e = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
            }
            if (get() != DisposableHelper.DISPOSED) {
                // getAndSet lets only one caller see a value other than DISPOSED, so racing
                // terminal calls or a dispose yield a single signal. The resource is disposed even
                // if downstream throws. A false return means the emitter had already terminated.
                Disposable d = getAndSet(DisposableHelper.DISPOSED);
                if (d != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onError(e);
                    } finally {
                        if (d != null) {
                            d.dispose();
                        }
                    }

                    return true;
                }
            }
            return false;
        }

        @Override
        public void setDisposable(Disposable d) {
            // Replaces the held resource and disposes the earlier one; if the emitter is already
            // disposed, the new resource is disposed at once.
            DisposableHelper.set(this, d);
        }

        @Override
        public void setCancellable(Cancellable c) {
            setDisposable(new CancellableDisposable(c));
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onComplete() {
            if (get() != DisposableHelper.DISPOSED) {
                Disposable d = getAndSet(DisposableHelper.DISPOSED);
                if (d != DisposableHelper.DISPOSED) {
                    try {
                        downstream.onComplete();
                    } finally {
                        if (d != null) {
                            d.dispose();
                        }
                    }
                }
            }
        }
    }
}
