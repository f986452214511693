package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This is PreferenceStore class.
 * Save the DUID in the shared preferences.
 */
class PreferenceStore {

    /**
     * Null when the constructor got a null context. Every accessor then returns its fallback:
     * false, "" or 0.
     */
    private SharedPreferences preferences = null;

    /**
     * Constructor. Obtain the shared preferences of the application.
     * @param context Application context.
     */
    PreferenceStore(Context context) {
        // When the context is null object.
        if (null == context) {
            return;
        }
        preferences = context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Save DUID.
     * @param duid Save DUID.
     * @param currentTimeSeconds Save timestamp (seconds).
     * @return True when successful.
     */
    boolean saveDuid(String duid, long currentTimeSeconds) {
        // when preferences was not initialized
        if (null == preferences) {
            return false;
        }

        // DUID and timestamp go in one commit() so they are written together. commit() writes
        // synchronously and returns false if the write fails.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("yssens_duid", duid);
        editor.putLong("yssens_duid_timestamp", currentTimeSeconds);
        return editor.commit();
    }

    /**
     * Get the saved DUID.
     * @return DUID.
     */
    String getDuid() {
        return getString("yssens_duid");
    }

    /**
     * Get the timestamp of the last DUID save (seconds).
     * @return Timestamp.
     */
    long getDuidTimestamp() {
        return getLong("yssens_duid_timestamp");
    }

    /**
     * Get the stored string for the key.
     * @return The stored string. If it is not saved, it will be "".
     */
    String getString(String key) {
        // when preferences was not initialized
        if (null == preferences) {
            return "";
        }

        // A missing key reads as "" rather than null.
        return preferences.getString(key, "");
    }

    /**
     * Get the stored long value for the key.
     * @return The stored value. If it is not saved, it will be 0.
     */
    long getLong(String key) {
        // when preferences was not initialized
        if (null == preferences) {
            return 0;
        }
        // A missing key reads as 0, the same value as a timestamp of 0.
        return preferences.getLong(key, 0);
    }
    
}
