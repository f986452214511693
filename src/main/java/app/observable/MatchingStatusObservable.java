/*
 * Holds the latest matching status from the navigation wrapper; the field is also public, and only
 * setMatchingStatus marks the observable changed.
 */
package app.observable;

import java.util.Observable;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

public class MatchingStatusObservable extends Observable {
    public YNNaviWrapper.YNMatchingStatus matchingStatus;

    public YNNaviWrapper.YNMatchingStatus getMatchingStatus() {
        return this.matchingStatus;
    }

    public void setMatchingStatus(YNNaviWrapper.YNMatchingStatus status) {
        this.matchingStatus = status;
        setChanged();
    }
}
