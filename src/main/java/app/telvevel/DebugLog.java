/*
 * Sends library messages to Android's Log under one fixed tag. VERBOSE and DEBUG output is dropped
 * unless setLoggingEnabled has switched logging on, while INFO and higher levels always pass.
 */
package app.telvevel;

import android.util.Log;

public class DebugLog {

    private static boolean loggingEnabled = false;

    public static int debug(final String msg) {
        return log(Log.DEBUG, msg, null);
    }

    /**
     * Logs at WARN, not ERROR, so it is written even while logging is disabled.
     */
    public static int error(final String msg) {
        return log(Log.WARN, msg, null);
    }

    public static int logError(final String msg, final Throwable throwable) {
        return log(Log.WARN, msg, throwable);
    }

    private static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(final boolean isEnabled) {
        loggingEnabled = isEnabled;
    }

    private static int log(final int level, final String msg, final Throwable throwable) {
        // Returns -1 for a suppressed message. For example, debug() passes DEBUG (3), which is
        // below INFO (4), so with the flag false nothing is written.
        if (!isLoggingEnabled() && Log.INFO > level) {
            return -1;
        }
        switch (level) {
            case Log.VERBOSE:
                return Log.v("YJPvLibrary", msg, throwable); // NOPMD
            case Log.DEBUG:
                return Log.d("YJPvLibrary", msg, throwable); // NOPMD
            case Log.INFO:
                return Log.i("YJPvLibrary", msg, throwable); // NOPMD
            case Log.WARN:
                return Log.w("YJPvLibrary", msg, throwable); // NOPMD
            case Log.ERROR:
                return Log.e("YJPvLibrary", msg, throwable); // NOPMD
            // A level outside VERBOSE to ERROR that gets past the gate, such as ASSERT, logs a
            // complaint and returns -1.
            default:
                Log.e("YJPvLibrary", "Invalid Tag : " + level); // NOPMD
                return -1;
        }
    }
}
