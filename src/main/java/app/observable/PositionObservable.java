/*
 * Lets callers mark the observable changed through refresh before notifying observers.
 */
package app.observable;

import java.util.Observable;

public class PositionObservable extends Observable {
    public void refresh() {
        this.setChanged();
    }
}
