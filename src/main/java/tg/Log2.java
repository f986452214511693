package tg;

import android.util.Log;

/**
 * Debug log with a format string.
 */
public final class Log2 {
    private Log2() {
    }

    public static void log(String tag, String format, Object... args) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, args));
        }
    }
}
