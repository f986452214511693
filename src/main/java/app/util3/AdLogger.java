/*
 * Static logging helpers that all funnel into one level-filtered writer with a fixed tag. Each
 * public method picks an Android log priority and passes it to log, which adds the tag and calls
 * logWithLevel. That method compares the priority against the LogConfig threshold and returns the
 * result of the android.util.Log call, or -1 when the message is filtered out.
 */
package app.util3;

import android.util.Log;

public final class AdLogger {
    private static final String TAG = "YJAdSDK";

    public static int debug(String message) {
        return log(Log.DEBUG, message, null);
    }

    public static int info(String message) {
        return log(Log.INFO, message, null);
    }

    public static int warn(String message) {
        return log(Log.WARN, message, null);
    }

    public static int error(String message) {
        return log(Log.ERROR, message, null);
    }

    public static int errorWithThrowable(String message, Throwable t) {
        return log(Log.ERROR, message, t);
    }

    public static int warnWithThrowable(String message, Throwable t) {
        return log(Log.WARN, message, t);
    }

    private static int logWithLevel(int level, String tag, String message, Throwable t) {
        int i;
        // Priorities below the threshold are dropped and return -1; with the INFO default, debug()
        // writes nothing and returns -1.
        if (LogConfig.getLevel() > level) {
            i = -1;
        } else {
            int ret = -1;
            switch (level) {
                case Log.VERBOSE:
                    ret = Log.v(tag, message, t);
                    break;
                case Log.DEBUG:
                    ret = Log.d(tag, message, t);
                    break;
                case Log.INFO:
                    ret = Log.i(tag, message, t);
                    break;
                case Log.WARN:
                    ret = Log.w(tag, message, t);
                    break;
                case Log.ERROR:
                    ret = Log.e(tag, message, t);
                    break;
                // An unknown priority such as ASSERT passes the threshold, is reported at error
                // level instead, and returns -1.
                default:
                    Log.e(tag, "Not valid parameter kind : " + level);
                    break;
            }
            i = ret;
        }
        return i;
    }

    public static int log(int level, String message, Throwable t) {
        return logWithLevel(level, TAG, message, t);
    }
}
