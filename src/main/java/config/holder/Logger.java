/*
 * Static logging wrappers over android.util.Log: error and warn forward to Log.e and Log.w, while
 * debug and verbose have empty bodies and drop their messages.
 */
package config.holder;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable err) {
        Log.e(tag, message, err);
    }

    public static void debug(String tag, String message) {
    }

    public static void verbose(String tag, String message) {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable err) {
        Log.w(tag, message, err);
    }
}
