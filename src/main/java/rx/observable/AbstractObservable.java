/*
 * Observable whose subclasses implement connect, which takes a Consumer of Connection. wrap passes
 * this observable to f2_2 and returns the result after AssemblyHooks.onAssembly.
 */
package rx.observable;

import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.f2_2;

import app.functional.Consumer;
import connection.Connection;
import hooks.AssemblyHooks;

public abstract class AbstractObservable<T> extends Observable<T> {
    public abstract void connect(Consumer<? super Connection> consumer);

    public Observable<T> wrap() {
        return AssemblyHooks.onAssembly(new f2_2<>(this));
    }
}
