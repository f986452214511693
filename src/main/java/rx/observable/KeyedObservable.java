/*
 * Observable holding a final key set by subclass constructors and visible within the package.
 */
package rx.observable;

import io.reactivex.Observable;

public abstract class KeyedObservable<K, T> extends Observable<T> {
    final K key;

    protected KeyedObservable(K key2) {
        this.key = key2;
    }
}
