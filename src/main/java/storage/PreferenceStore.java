package storage;

import java.util.Set;

/**
 * A named store of typed preferences.
 */
public interface PreferenceStore {
    Preference<String> stringPreference(String key, String defaultValue);

    Clearer clearer();

    Preference<Long> longPreference(String key, Long defaultValue);

    Preference<Boolean> booleanPreference(String key, Boolean defaultValue);

    Preference<Integer> intPreference(String key, Integer defaultValue);

    Preference<Set<String>> stringSetPreference(String key, Set<String> defaultValue);
}
