/*
 * Adds only a public no-argument constructor to Observable.
 */
package app.observable;

import java.util.Observable;

public class PlaceholderObservable extends Observable {
    public PlaceholderObservable() {
        super();
    }
}
