package af;

import common.Logger;

/**
 * Log output of the push SDK's registrar; follows the level that common.Logger holds.
 */
public final class PushLogger {
    private PushLogger() {
    }

    public static void verbose(String tag, String message) {
        Logger.verbose(tag, message);
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void info(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void warning(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void error(String tag, String message) {
        Logger.error(tag, message);
    }
}
