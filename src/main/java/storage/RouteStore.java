package storage;

/**
 * Route settings.
 */
public class RouteStore {
    private final PreferenceStore store;

    public RouteStore(StoreFactory factory) {
        this.store = factory.open("route");
    }
}
