package common;

import android.content.Context;

/**
 * Remembers which YID signed in last, and when.
 */
public final class LoginHistory {

    private static final String PREFS = "YConnectLoginHistory";

    private LoginHistory() {
    }

    public static void record(Context context, String yid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("last_yid", yid)
                .putLong("last_login", System.currentTimeMillis())
                .apply();
    }

    public static String getLastYid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last_yid", null);
    }
}
