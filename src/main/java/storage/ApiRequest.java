package storage;

/**
 * What the app keeps of the push and search requests it has handled.
 */
public class ApiRequest {
    private final PreferenceStore store;

    public ApiRequest(StoreFactory factory) {
        this.store = factory.open("api_request");
    }

    /** The scenario id of the last remind push relayed. */
    public Preference<String> remindScenario() {
        return store.stringPreference("remind_scenario", "");
    }
}
