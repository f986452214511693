/*
 * Records when, and from which navigation event, the state was last enabled or disabled; enabled
 * stays null until either setter runs, giving three states.
 */
package app.observable;

import java.util.Observable;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.NaviEvent;

public class TimedObservable extends Observable {
    public Boolean enabled = null;
    public NaviEvent source;
    public long timestamp;

    public TimedObservable() {
        super();
        this.timestamp = 0;
    }

    public void setDisabledAt(long time, NaviEvent event) {
        this.timestamp = time;
        this.source = event;
        // Both setters write time, event and flag before marking a change, so observers see all
        // three together.
        this.enabled = Boolean.valueOf(false);
        this.setChanged();
    }

    public void setEnabledAt(long time, NaviEvent event) {
        this.timestamp = time;
        this.source = event;
        this.enabled = Boolean.valueOf(true);
        this.setChanged();
    }
}
