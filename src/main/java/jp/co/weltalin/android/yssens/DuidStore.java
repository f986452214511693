package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the shared DUID and its timestamp, in the same preferences and keys as the hssens SDK.
 */
class DuidStore {
    private final SharedPreferences preferences;

    DuidStore(Context context) {
        preferences = context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE);
    }

    String getDuid() {
        return preferences.getString("yssens_duid", "");
    }

    long getDuidTimestamp() {
        return preferences.getLong("yssens_duid_timestamp", 0L);
    }

    boolean setDuid(String duid, long timestamp) {
        return preferences.edit()
                .putString("yssens_duid", duid)
                .putLong("yssens_duid_timestamp", timestamp)
                .commit();
    }
}
