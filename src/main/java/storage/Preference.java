package storage;

/**
 * One stored value: read with get (the default when nothing is stored), written with set.
 */
public interface Preference<T> {
    T get();

    void set(T value);
}
