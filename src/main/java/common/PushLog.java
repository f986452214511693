package common;

/**
 * Log output of the push SDK's subscription client; follows the level that Logger holds.
 */
public final class PushLog {
    private PushLog() {
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void warn(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void error(String tag, String message) {
        Logger.error(tag, message);
    }

    public static void fatal(String tag, String message) {
        Logger.log(android.util.Log.ASSERT, tag, message);
    }
}
