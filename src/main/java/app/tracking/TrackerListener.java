/*
 * Notified when a tracking request starts, succeeds or fails.
 */
package app.tracking;

public interface TrackerListener {
    void requestStart();
    void requestSuccess();
    void requestFailed(TrackingError error);
}
