package storage;

/**
 * Handle that a PreferenceStore gives for clearing what it holds.
 */
public interface Clearer {
}
