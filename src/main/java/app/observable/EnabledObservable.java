/*
 * Observable enabled flag starting false; setEnabled marks a change without notifying observers
 * itself.
 */
package app.observable;

import java.util.Observable;

public class EnabledObservable extends Observable {
    private boolean enabled = false;

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
        setChanged();
    }
}
