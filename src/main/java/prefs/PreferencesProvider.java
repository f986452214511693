package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's private preference file of the given name.
 */
public final class PreferencesProvider {
    private PreferencesProvider() {
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
