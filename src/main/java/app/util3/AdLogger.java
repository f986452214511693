package app.util3;

import android.util.Log;

public final class AdLogger {
    /**
     * Every message is logged under this single tag.
     */
    private static final String TAG = "YJAdSDK";

    /**
     * Levels 3 to 6 match Android's DEBUG, INFO, WARN and ERROR priorities.
     */
    public static int debug(String message) {
        return log(3, message, null);
    }

    public static int info(String message) {
        return log(4, message, null);
    }

    public static int warn(String message) {
        return log(5, message, null);
    }

    public static int error(String message) {
        return log(6, message, null);
    }

    public static int errorWithThrowable(String message, Throwable t) {
        return log(6, message, t);
    }

    public static int warnWithThrowable(String message, Throwable t) {
        return log(5, message, t);
    }

    private static int logWithLevel(int level, String tag, String message, Throwable t) {
        int i;
        // Messages below the configured level are dropped and return -1 without calling Log.
        if (LogConfig.getLevel() > level) {
            i = -1;
        } else {
            int ret = -1;
            switch (level) {
                case 2:
                    ret = Log.v(tag, message, t);
                    break;
                case 3:
                    ret = Log.d(tag, message, t);
                    break;
                case 4:
                    ret = Log.i(tag, message, t);
                    break;
                case 5:
                    ret = Log.w(tag, message, t);
                    break;
                case 6:
                    ret = Log.e(tag, message, t);
                    break;
                // An unknown level logs an error about the level itself, but the message is
                // dropped and -1 is returned.
                default:
                    Log.e(tag, "Not valid parameter kind : " + level);
                    break;
            }
            // Otherwise this is the Log call's own return value.
            i = ret;
        }
        return i;
    }

    public static int log(int level, String message, Throwable t) {
        return logWithLevel(level, TAG, message, t);
    }
}
