package common;

import android.util.Log;

/**
 * Log output of the push SDK (jp.co.weltalin.pushpf): a level and an on/off switch that
 * PushManager sets at initialize.
 */
public final class Logger {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARNING = Log.WARN;
    public static final int ERROR = Log.ERROR;

    private static int logLevel = INFO;
    private static boolean logEnabled = false;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    static void log(int level, String tag, String message) {
        if (logEnabled && level >= logLevel) {
            Log.println(level, tag, String.valueOf(message));
        }
    }

    public static void verbose(String tag, String message) {
        log(VERBOSE, tag, message);
    }

    public static void debug(String tag, String message) {
        log(DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        log(INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        log(WARNING, tag, message);
    }

    public static void error(String tag, String message) {
        log(ERROR, tag, message);
    }
}
