package analytics;

/**
 * Posted on the EventBus by the normal drive screen when it first shows and when its view goes,
 * so that the ad data may be fetched again (refresh: ask for fresh data).
 */
public class AdDataEvent {
    private final boolean refresh;

    public AdDataEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
