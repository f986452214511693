/*
 * Adapts one SharedPreferences file to storage.PreferenceStore by creating typed wrappers for
 * single keys. Each call returns a new wrapper that reads and writes through the shared
 * preferences object and caches nothing, so two wrappers for the same key see each other's writes.
 */
package app.prefs;

import android.content.SharedPreferences;

import storage.Clearer;

import java.util.Set;

/**
 * 汎用設定
 */
public class SharedPreferenceStore implements storage.PreferenceStore {

    private final SharedPreferences preferences;

    public SharedPreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public storage.Preference<String> stringPreference(String key, String defaultValue) {
        return new StringPreference(preferences, key, defaultValue);
    }

    @Override
    public Clearer clearer() {
        return new PreferenceClearer(preferences);
    }

    /**
     * The long, boolean and int wrappers unbox their defaults, so a null default throws
     * NullPointerException when the wrapper is created.
     */
    @Override
    public storage.Preference<Long> longPreference(String key, Long defaultValue) {
        return new LongPreference(preferences, key, defaultValue);
    }

    @Override
    public storage.Preference<Boolean> booleanPreference(String key, Boolean defaultValue) {
        return new BooleanPreference(preferences, key, defaultValue);
    }

    @Override
    public storage.Preference<Integer> intPreference(String key, Integer defaultValue) {
        return new IntPreference(preferences, key, defaultValue);
    }

    @Override
    public storage.Preference<Set<String>> stringSetPreference(
        String key, Set<String> defaultValue
    ) {
        return new StringSetPreference(preferences, key, defaultValue);
    }

}
