/*
 * Filters SDK log output through two global switches and sends it to android.util.Log under one
 * shared tag, with the caller's tag in brackets, as in "[ApproachHistory] Error parsing JSON!".
 */
package jp.co.weltalin.approach;

import android.util.Log;

public class ApproachLogger {
    private final static String TAG = "Approach";

    public static Boolean loggingEnabled = true;
    public static LogLevel logLevel = LogLevel.Info;

    public static void d(String tag, String msg) {
        // A message prints when logging is enabled and logLevel is at or below the message's
        // level, in the order Debug < Info < Error. With the default Info, d is dropped while i
        // and e print. A null loggingEnabled counts as off.
        if (Boolean.TRUE.equals(loggingEnabled) && logLevel.ordinal() <= LogLevel.Debug.ordinal()) {
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Boolean.TRUE.equals(loggingEnabled) && logLevel.ordinal() <= LogLevel.Error.ordinal()) {
            Log.e(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Boolean.TRUE.equals(loggingEnabled) && logLevel.ordinal() <= LogLevel.Info.ordinal()) {
            Log.i(TAG, "[" + tag + "] " + msg);
        }
    }
    public static void d(String tag, String msg, Exception e) {
        if (Boolean.TRUE.equals(loggingEnabled) && logLevel.ordinal() <= LogLevel.Debug.ordinal()) {
            Log.d(TAG, "[" + tag + "] " + msg, e);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (Boolean.TRUE.equals(loggingEnabled) && logLevel.ordinal() <= LogLevel.Error.ordinal()) {
            Log.e(TAG, "[" + tag + "] " + msg);
            // The stack trace goes through d, so it appears only when logLevel is Debug.
            d(tag, "Stack Trace:", e);
        }
    }

    public enum LogLevel {
        Debug,
        Info,
        Error
    }
}
