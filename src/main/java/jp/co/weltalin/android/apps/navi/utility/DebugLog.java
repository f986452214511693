/*
 * Logging facade in which every convenience method funnels into one of the write methods, using
 * the fixed tag "DebugLog" when the caller gives none. The write, clear and logException methods
 * have empty bodies, so calls produce no output.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.os.Environment;

import java.text.SimpleDateFormat;

public class DebugLog {
    static {
        System.currentTimeMillis();
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        new SimpleDateFormat("MM_dd");
        new SimpleDateFormat("HH:mm:ss.SSS");
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static void writeDebug(String tag, String body) {
    }

    public static void writeInfo(String tag, String body) {
    }

    public static void writeVerbose(String tag, String body) {
    }

    public static void writeError(String tag, String body) {
    }

    public static void writeWarning(String tag, String body) {
    }

    public static void clearTag(String tag) {
    }

    public static void logError(String body) {
        writeError("DebugLog", body);
    }

    public static void logException(Throwable throwable) {
    }

    /**
     * Converts the message with toString, or passes the literal text "null" when it is null, so
     * callers may log null values.
     */
    public static void logTagged(String tag, Object message) {
        if (message != null) {
            writeDebug(tag, message.toString());
        } else {
            writeDebug(tag, "null");
        }
    }

    /**
     * Uses the same null handling as logTagged, but at info level.
     */
    public static void logTaggedInfo(String tag, Object message) {
        if (message != null) {
            writeInfo(tag, message.toString());
        } else {
            writeInfo(tag, "null");
        }
    }

    public static void logVerbose(String body) {
        writeVerbose("DebugLog", body);
    }

    /**
     * This is the untagged form of logTagged; it accepts any object, while logDebugMessage takes a
     * String directly.
     */
    public static void logDebug(Object message) {
        logTagged("DebugLog", message);
    }

    public static void logDebugMessage(String message) {
        writeDebug("DebugLog", message);
    }

    public static void logInfo(Object message) {
        logTaggedInfo("DebugLog", message);
    }

    public static void logInfoMessage(String message) {
        writeInfo("DebugLog", message);
    }

    public static void clearLog() {
        clearTag("DebugLog");
    }
}
