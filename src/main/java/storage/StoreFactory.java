package storage;

/**
 * Opens the preference store of the given name.
 */
public interface StoreFactory {
    PreferenceStore open(String name);
}
