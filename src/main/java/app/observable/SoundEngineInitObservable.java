/*
 * Holds the sound engine initialization result, null until setInitResult stores one and marks a
 * change; observers are reached only by a later notifyObservers.
 */
package app.observable;

import java.util.Observable;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

public class SoundEngineInitObservable extends Observable {
    private YNNaviWrapper.YNSoundEngineInitResult initResult = null;

    public SoundEngineInitObservable() {
        super();
    }

    public YNNaviWrapper.YNSoundEngineInitResult getInitResult() {
        return this.initResult;
    }

    public void setInitResult(YNNaviWrapper.YNSoundEngineInitResult result) {
        this.initResult = result;
        this.setChanged();
    }
}
