package storage;

/**
 * Counter of the promotion notifications already shown.
 */
public class PromoCounterStore {
    private final PreferenceStore store;

    public PromoCounterStore(StoreFactory factory) {
        this.store = factory.open("promo_counter");
    }

    public Preference<Integer> promoCount() {
        return store.intPreference("promo_count", 0);
    }

    /** The parking-place appeal count that app_info gives (function_appeal/countup). */
    public Preference<Integer> getCountup() {
        return store.intPreference("function_appeal_countup", 0);
    }
}
