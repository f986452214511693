/*
 * Reads and writes one string key in a SharedPreferences file, returning the default when the key
 * is absent; set saves through apply, so the value is visible at once while the disk write runs
 * asynchronously.
 */
package app.prefs;

import android.content.SharedPreferences;

class StringPreference implements storage.Preference<String> {

    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;

    StringPreference(SharedPreferences preferences, String key, String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String get() {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void set(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
