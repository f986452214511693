/*
 * Publishes the latest RerouteOption; setData marks a change, and notifyObservers must still be
 * called to reach observers.
 */
package app.observable;

import java.util.Observable;

import app.navi.bridge.RerouteOption;

public class DataObservable extends Observable {
    public RerouteOption data;

    public DataObservable() {
        super();
    }

    public void setData(RerouteOption rerouteOption) {
        this.data = rerouteOption;
        this.setChanged();
    }
}
