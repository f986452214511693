/*
 * Exposes notifyChanged so outside callers can mark this observable changed.
 */
package app.observable;

import java.util.Observable;

public class IntObservable extends Observable {
    public void notifyChanged(int value) {
        setChanged();
    }
}
