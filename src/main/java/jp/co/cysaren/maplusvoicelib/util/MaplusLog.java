package jp.co.cysaren.maplusvoicelib.util;

import android.util.Log;

import jp.co.cysaren.maplusvoicelib.conf.Constant;

/**
 * Logging of the voice library, with the same tag prefix as DebugLog. Errors are always logged;
 * debug and info only when Constant.debugEnabled is set.
 */
public class MaplusLog {
    private static final String PREFIX = "MV_FRAMEWORK ";

    public static void debug(String className, String message) {
        if (Constant.debugEnabled) {
            Log.d(PREFIX + className, message);
        }
    }

    public static void info(String className, String message) {
        if (Constant.debugEnabled) {
            Log.i(PREFIX + className, message);
        }
    }

    public static void error(String className, String message) {
        Log.e(PREFIX + className, message);
    }
}
