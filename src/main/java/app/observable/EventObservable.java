/*
 * Adds no state or methods to Observable beyond a public constructor.
 */
package app.observable;

import java.util.Observable;

public class EventObservable extends Observable {
    public EventObservable() {
        super();
    }
}
