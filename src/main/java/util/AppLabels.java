package util;

import android.content.Context;

/**
 * The app's name as the launcher shows it.
 */
public final class AppLabels {
    private AppLabels() {
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
