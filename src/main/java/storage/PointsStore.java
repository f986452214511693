package storage;

/**
 * Drive points, distances and the results of the last drives.
 */
public class PointsStore {
    private final PreferenceStore store;

    public PointsStore(StoreFactory factory) {
        this.store = factory.open("points");
    }

    public Preference<Integer> pointBalance() {
        return store.intPreference("point_balance", -1);
    }

    public Preference<Integer> pointCount() {
        return store.intPreference("point_count", 0);
    }

    /** Metres driven in the current drive. */
    public Preference<Integer> mileage() {
        return store.intPreference("mileage", 0);
    }

    /** Metres driven over all drives. */
    public Preference<Integer> totalDistance() {
        return store.intPreference("total_distance", 0);
    }

    public Preference<Integer> totalScore() {
        return store.intPreference("total_score", -1);
    }

    public Preference<Integer> weekNumber() {
        return store.intPreference("week_number", -1);
    }

    public Preference<Integer> debugAccelScore() {
        return store.intPreference("debug_accel_score", 0);
    }

    public Preference<Integer> debugDecelScore() {
        return store.intPreference("debug_decel_score", 0);
    }

    public Preference<Integer> debugCornerScore() {
        return store.intPreference("debug_corner_score", 0);
    }

    public Preference<Integer> debugHandleScore() {
        return store.intPreference("debug_handle_score", 0);
    }

    /** JSON of the last drive-mode result. */
    public Preference<String> lastDriveModeResult() {
        return store.stringPreference("last_drive_mode_result", "");
    }

    /** JSON of the last route-guidance result. */
    public Preference<String> lastNaviResult() {
        return store.stringPreference("last_navi_result", "");
    }

    public Preference<String> insuranceDriveData() {
        return store.stringPreference("insurance_drive_data", "");
    }

    /** The total distance, which the drive record reads under this name. */
    public Preference<Integer> routeGuidanceDriveDistanceTotal() {
        return totalDistance();
    }

    /** Whether the badge of this key is new (not yet seen). */
    public Preference<Boolean> badgeFlag(String badgeKey) {
        return store.booleanPreference("badge_flag_" + badgeKey, false);
    }

    /** What the badge of this key counts (drives, good scores, km, shares, ...). */
    public Preference<Integer> badgeCount(String badgeKey) {
        return store.intPreference("badge_count_" + badgeKey, 0);
    }

    /** Adds the current drive's mileage to the total distance. */
    public void updateTotals() {
        Preference<Integer> total = totalDistance();
        total.set(total.get() + mileage().get());
    }

    // The debug menu's names for the debug scores.
    public Preference<Integer> debugAccelerationScore() {
        return debugAccelScore();
    }

    public Preference<Integer> debugDecelerationScore() {
        return debugDecelScore();
    }

    public Preference<Integer> debugCorneringScore() {
        return debugCornerScore();
    }

    public Preference<Integer> debugHandlingScore() {
        return debugHandleScore();
    }

    public Preference<Integer> routeGuideDriveDistanceTotal() {
        return routeGuidanceDriveDistanceTotal();
    }

    /** How often the badge of this key was earned. */
    public Preference<Integer> getAchievement(String badgeKey) {
        return store.intPreference("achievement_" + badgeKey, 0);
    }
}
