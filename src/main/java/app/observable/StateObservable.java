/*
 * refresh lets outside code mark this observable changed before notifying.
 */
package app.observable;

import java.util.Observable;

public class StateObservable extends Observable {
    public void refresh() {
        this.setChanged();
    }

}
