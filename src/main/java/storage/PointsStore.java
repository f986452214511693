package storage;

/**
 * Drive points and distances.
 */
public class PointsStore {
    private final PreferenceStore store;

    public PointsStore(StoreFactory factory) {
        this.store = factory.open("points");
    }
}
