/*
 * Reads and writes one boolean key in a SharedPreferences file, returning the default when the key
 * is absent. set saves through apply, which updates the in-memory value at once and writes to disk
 * asynchronously; a null value throws when unboxed.
 */
package app.prefs;

import android.content.SharedPreferences;

class BooleanPreference implements storage.Preference<Boolean> {

    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    BooleanPreference(SharedPreferences preferences, String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Boolean get() {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void set(Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
