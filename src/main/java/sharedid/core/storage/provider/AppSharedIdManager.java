package sharedid.core.storage.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app-shared id: a random id made on first use and kept with the time it was made (in
 * seconds), which YSSensAppSharedIdProvider hands to the vendor's other apps.
 */
public class AppSharedIdManager {
    private static final String PREFERENCES = "app_shared_id";
    private static final String KEY_ID = "app_shared_id";
    private static final String KEY_TIMESTAMP = "app_shared_id_timestamp";
    private static AppSharedIdManager instance;

    public static synchronized AppSharedIdManager getInstance() {
        if (instance == null) {
            instance = new AppSharedIdManager();
        }
        return instance;
    }

    public synchronized String getAppSharedId(Context context) {
        SharedPreferences preferences = preferences(context);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit()
                    .putString(KEY_ID, id)
                    .putLong(KEY_TIMESTAMP, System.currentTimeMillis() / 1000L)
                    .commit();
        }
        return id;
    }

    public synchronized long getTimestamp(Context context) {
        getAppSharedId(context);
        return preferences(context).getLong(KEY_TIMESTAMP, 0L);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
