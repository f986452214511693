package observable;

import java.util.Observable;

/**
 * State of the engine's notices. NaviStateHub creates it beside its EventObservable.
 */
public class NoticeObservable extends Observable {
    public NoticeObservable() {
        super();
    }
}
