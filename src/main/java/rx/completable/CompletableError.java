/*
 * Completable that signals the stored error to each subscriber right away, after handing it an
 * empty disposable, without doing any other work.
 */
package rx.completable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class CompletableError extends Completable {

	final Throwable error;
	
	public CompletableError(Throwable error) {
		this.error = error;
	}
	
	@Override
	protected void subscribeActual(CompletableObserver observer) {
		EmptyDisposable.error(error, observer);
	}

}
