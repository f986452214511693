/*
 * Subscribes to a source and, if it fails, asks errorMapper for a fallback CompletableSource and
 * subscribes to that instead; completion from either passes straight through. The observer
 * receives one SequentialDisposable up front, and it is updated with each active subscription, so
 * a dispose reaches whichever source is current.
 */
package rx.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import app.functional.Function;
import io.reactivex.internal.disposables.SequentialDisposable;

public final class CompletableResumeNext extends Completable {

    final CompletableSource source;

    final Function<? super Throwable, ? extends CompletableSource> errorMapper;

    public CompletableResumeNext(CompletableSource source, Function<? super Throwable, ? extends CompletableSource> errorMapper) {
        this.source = source;
        this.errorMapper = errorMapper;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        SequentialDisposable sd = new SequentialDisposable();
        observer.onSubscribe(sd);

        source.subscribe(new ResumeNextObserver(observer, sd));
    }

    final class ResumeNextObserver implements CompletableObserver {

        final CompletableObserver downstream;

        final SequentialDisposable sd;

        ResumeNextObserver(CompletableObserver observer, SequentialDisposable sd) {
            this.downstream = observer;
            this.sd = sd;
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            CompletableSource c;

            try {
                c = errorMapper.apply(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);

                // If the mapper throws, downstream gets both the mapper's failure and the original
                // error in one CompositeException.
                downstream.onError(new CompositeException(ex, e));
                return;
            }

            if (c == null) {
                // A null fallback becomes a NullPointerException whose cause is the original
                // error.
                NullPointerException npe = new NullPointerException("The CompletableConsumable returned is null");
                npe.initCause(e);
                downstream.onError(npe);
                return;
            }

            c.subscribe(new ResumeNextInnerObserver());
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Stores the first source's disposable in the shared container.
            sd.update(d);
        }

        /**
         * Observes the fallback; its error passes on without another mapping, so recovery happens
         * at most once.
         */
        final class ResumeNextInnerObserver implements CompletableObserver {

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
                // update disposes the first source's disposable and puts the fallback's in its
                // place.
                sd.update(d);
            }

        }
    }


}
