/*
 * Reads and writes one string-set key in a SharedPreferences file, falling back to a default set
 * when the key is absent; writes go through apply.
 */
package app.prefs;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

class StringSetPreference implements storage.Preference<Set<String>> {

    private final SharedPreferences preferences;
    private final String key;
    private final Set<String> defaultValues;

    StringSetPreference(SharedPreferences preferences, String key, Set<String> defaultValues) {
        this.preferences = preferences;
        this.key = key;
        // Copies the defaults, so later changes to the caller's set do not alter them; a null set
        // throws NullPointerException.
        this.defaultValues = new HashSet<>(defaultValues);
    }

    @Override
    public Set<String> get() {
        return preferences.getStringSet(key, defaultValues);
    }

    @Override
    public void set(Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }
}
