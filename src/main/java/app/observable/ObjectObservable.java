/*
 * Holds the latest guidance snapshot, null until first set; setValue marks a change, leaving
 * notifyObservers to the caller.
 */
package app.observable;

import java.util.Observable;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

public class ObjectObservable extends Observable {
    private YNNaviWrapper.GuidanceSnapshot value = null;

    public YNNaviWrapper.GuidanceSnapshot getValue() {
        return this.value;
    }

    public void setValue(YNNaviWrapper.GuidanceSnapshot snapshot) {
        this.value = snapshot;
        this.setChanged();
    }
}
