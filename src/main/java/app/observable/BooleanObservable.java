/*
 * Observable boolean; setValue marks it changed, but observers hear of it only after a
 * notifyObservers call.
 */
package app.observable;

import java.util.Observable;

public class BooleanObservable extends Observable {
    private boolean value = false;

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean flag) {
        this.value = flag;
        setChanged();
    }
}
