/*
 * toggle marks the observable changed; observers hear of it on notifyObservers.
 */
package app.observable;

import java.util.Observable;

public class ToggleObservable extends Observable {
    public void toggle(boolean flag) {
        setChanged();
    }
}
