/*
 * refresh marks a change; a later notifyObservers call delivers it.
 */
package app.observable;

import java.util.Observable;

public class RefreshObservable extends Observable {
    public void refresh() {
        setChanged();
    }
}
