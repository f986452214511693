package app.tracking;

/**
 * Callback passed to each tracking task.
 */
public interface EventCallback {
    /**
     * Handed unchanged to every TrackingTask that Tracker.send() creates.
     */
    public void onEvent(String event, long size);
}
