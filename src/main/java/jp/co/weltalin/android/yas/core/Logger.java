/*
 * Writes to the Android log under one tag and filters by a static level: errors need level 1,
 * warnings need 2, and debug messages and stack traces need 4. With the starting level of 1, only
 * errors are printed.
 */
package jp.co.weltalin.android.yas.core;

import android.util.Log;

class Logger {
    private static final String TAG = "YahooAnalyticsSuite";
    // 値が大きいほど詳細なログを出力する
    private static int logLevel = 1;

    static void logError(String message) {
        if (1 <= logLevel) {
            Log.e(TAG, message);
        }
    }

    static void logStackTrace(Throwable th) {
        if (4 <= logLevel) {
            th.printStackTrace();
        }
    }

    static void logDebug(String msg) {
        if (4 <= logLevel) {
            Log.d(TAG, msg);
        }
    }

    static void logWarning(String msg) {
        if (2 <= logLevel) {
            Log.w(TAG, msg);
        }
    }
}
