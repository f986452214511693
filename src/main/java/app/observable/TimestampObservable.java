/*
 * Holds a read-only timestamp initialised to 0.
 */
package app.observable;

import java.util.Observable;

public class TimestampObservable extends Observable {
    private long timestamp;

    public TimestampObservable() {
        super();
        this.timestamp = 0;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
