package jp.co.weltalin.android.apps.navi.utility;

/**
 * The app's logger as its callers name it; every call goes to {@link DebugLog}, which holds the
 * app's logging.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static void writeDebug(String tag, String body) {
        DebugLog.writeDebug(tag, body);
    }

    public static void writeInfo(String tag, String body) {
        DebugLog.writeInfo(tag, body);
    }

    public static void writeVerbose(String tag, String body) {
        DebugLog.writeVerbose(tag, body);
    }

    public static void writeWarning(String tag, String body) {
        DebugLog.writeWarning(tag, body);
    }

    public static void logError(String body) {
        DebugLog.logError(body);
    }

    public static void logError(Throwable throwable) {
        DebugLog.logException(throwable);
    }

    public static void logException(Throwable throwable) {
        DebugLog.logException(throwable);
    }

    public static void logTaggedInfo(String tag, Object message) {
        DebugLog.logTaggedInfo(tag, message);
    }

    public static void logDebugMessage(String message) {
        DebugLog.logDebugMessage(message);
    }

    public static void logInfo(Object message) {
        DebugLog.logInfo(message);
    }

    public static void logInfoMessage(String message) {
        DebugLog.logInfoMessage(message);
    }

    public static void clearLog() {
        DebugLog.clearLog();
    }
}
