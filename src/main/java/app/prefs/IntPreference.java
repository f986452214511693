/*
 * Reads and writes one int key in a SharedPreferences file, returning the default when the key is
 * absent. set saves through apply, which updates the in-memory value at once and writes to disk
 * asynchronously; a null value throws when unboxed.
 */
package app.prefs;

import android.content.SharedPreferences;

class IntPreference implements storage.Preference<Integer> {

    private final SharedPreferences preferences;
    private final String key;
    private final int defaultValue;

    IntPreference(SharedPreferences preferences, String key, int defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Integer get() {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void set(Integer value) {
        preferences.edit().putInt(key, value).apply();
    }

}
