/*
 * Process-wide singleton whose boolean lives in a static field, so every reference reads the same
 * flag; setValue marks the instance changed, then stores the new value.
 */
package app.observable;

import java.util.Observable;

public final class GlobalFlagObservable extends Observable {
    public static final GlobalFlagObservable instance;
    private static boolean value;

    static {
        instance = new GlobalFlagObservable();
        GlobalFlagObservable.value = false;
    }

    private GlobalFlagObservable() {
        super();
    }

    public final boolean getValue() {
        return GlobalFlagObservable.value;
    }

    public final void setValue(boolean flag) {
        this.setChanged();
        GlobalFlagObservable.value = flag;
    }
}
