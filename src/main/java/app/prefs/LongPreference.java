/*
 * Reads and writes one long key in a SharedPreferences file, returning the default when the key is
 * absent. set saves through apply, which updates the in-memory value at once and writes to disk
 * asynchronously; a null value throws when unboxed.
 */
package app.prefs;

import android.content.SharedPreferences;

class LongPreference implements storage.Preference<Long> {

    private final SharedPreferences preferences;
    private final String key;
    private final long defaultValue;

    LongPreference(SharedPreferences preferences, String key, long defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Long get() {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void set(Long value) {
        preferences.edit().putLong(key, value).apply();
    }

}
