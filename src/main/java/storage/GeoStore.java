package storage;

/**
 * Location settings.
 */
public class GeoStore {
    private final PreferenceStore store;

    public GeoStore(StoreFactory factory) {
        this.store = factory.open("geo");
    }
}
