package app.rx;

import io.reactivex.g_2;

public abstract class KeyedObservable<K, T> extends g_2<T> {
    final K key;

    protected KeyedObservable(K key) {
        this.key = key;
    }
}
