package storage;

/**
 * The app's own settings and flags.
 */
public class ApplicationConfig {
    private final PreferenceStore store;
    private final int cacheSize;

    public ApplicationConfig(StoreFactory factory, int cacheSize) {
        this.store = factory.open("application_config");
        this.cacheSize = cacheSize;
    }

    public Preference<Boolean> parkingPlacePending() {
        return store.booleanPreference("parking_place_pending", false);
    }

    public Preference<Boolean> parkingPlaceRecorded() {
        return store.booleanPreference("parking_place_recorded", false);
    }

    public Preference<Boolean> getParkingPlaceFlag() {
        return store.booleanPreference("parking_place_flag", false);
    }

    public Preference<Boolean> getShortcutShown() {
        return store.booleanPreference("shortcut_shown", false);
    }

    public Preference<Boolean> getFeedbackFlag() {
        return store.booleanPreference("feedback_flag", false);
    }

    public Preference<Boolean> getParkingChargeDialogShown() {
        return store.booleanPreference("parking_charge_dialog_shown", false);
    }

    public Preference<Boolean> driveRecordEnabled() {
        return store.booleanPreference("drive_record_enabled", false);
    }

    public Preference<Boolean> signedIn() {
        return store.booleanPreference("signed_in", false);
    }

    public Preference<Long> getLastShownTime() {
        return store.longPreference("last_shown_time", 0L);
    }

    public Preference<Long> myCarBubbleClosedTime() {
        return store.longPreference("my_car_bubble_closed_time", 0L);
    }

    /** Notices updated before this time (seconds) count as outdated. */
    public Preference<Long> getCutoffTime() {
        return store.longPreference("notification_cutoff_time", 0L);
    }
}
