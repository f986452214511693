/*
 * Routes the library's log calls to a replaceable MFNDebugLogger. Every call is dropped while the
 * static enabled flag is false, which is its starting value. info, warn and error map to the Info,
 * Warn and Critical levels. The default LogcatLogger writes to Android's Log under the "[MFN]"
 * tag, with a timestamp and the level name in front of the message.
 */
package jp.co.weltalin.android.mfn;

import android.util.Log;

import java.sql.Timestamp;

/**
  * Android Loggerへのログ出力用クラス
  */
class DebugLog {
    /**
     * Checked on each call before the logger is reached, so nothing is written until
     * setEnabled(true).
     */
    private static boolean enabled = false;
    private static MFNDebugLogger logger = new LogcatLogger();

    /**
     * デバッグモードを有効にします
     * @param enabled trueでAndroid Loggerへの出力を有効にします
     */
    static void setEnabled(final boolean enabled) {
        DebugLog.enabled = enabled;
    }

    /**
     * 出力に使用するLoggerを指定します。MFNDebugLoggerを実装してください
     * @param logger MFNDebugLoggerを実装したLogger
     */
    static void setLogger(final MFNDebugLogger logger) {
        // Takes effect for every later call in the process, because the field is static.
        DebugLog.logger = logger;
    }

    static void info(final String msg) {
        if (DebugLog.enabled) {
            DebugLog.logger.log(msg, null, MFNDebugLogger.LogLevel.Info);
        }
    }

    static void info(final String msg, final Throwable tr) {
        if (DebugLog.enabled) {
            DebugLog.logger.log(msg, tr, MFNDebugLogger.LogLevel.Info);
        }
    }

    static void warn(final String msg) {
        if (DebugLog.enabled) {
            DebugLog.logger.log(msg, null, MFNDebugLogger.LogLevel.Warn);
        }
    }

    static void warn(final String msg, final Throwable tr) {
        if (DebugLog.enabled) {
            DebugLog.logger.log(msg, tr, MFNDebugLogger.LogLevel.Warn);
        }
    }

    static void error(final String msg) {
        if (DebugLog.enabled) {
            DebugLog.logger.log(msg, null, MFNDebugLogger.LogLevel.Critical);
        }
    }

    static void error(final String msg, final Throwable tr) {
        if (DebugLog.enabled) {
            DebugLog.logger.log(msg, tr, MFNDebugLogger.LogLevel.Critical);
        }
    }

    static class LogcatLogger implements MFNDebugLogger {
        /**
         * Produces text of the form "<Timestamp.toString()> [Warn] msg", using the current
         * wall-clock time.
         */
        private String format(String msg, String level){
            Timestamp date = new Timestamp(System.currentTimeMillis());
            return String.format("%s [%s] %s", date, level, msg);
        }

        @Override
        public void log(String msg, Throwable tr, LogLevel level) {
            switch (level) {
                case Info:
                    // Info goes out at debug priority, not Log.i. Info and Warn emit the message
                    // twice, once bare and once formatted with any throwable, while Critical emits
                    // only the formatted line.
                    Log.d("[MFN]", msg);
                    if (tr != null) {
                        Log.d("[MFN]", format(msg,"Info"), tr);
                    } else {
                        Log.d("[MFN]", format(msg,"Info"));
                    }
                    break;
                case Warn:
                    Log.w("[MFN]", msg);
                    if (tr != null) {
                        Log.w("[MFN]", format(msg,"Warn"), tr);
                    } else {
                        Log.w("[MFN]", format(msg,"Warn"));
                    }
                    break;
                case Critical:
                    if (tr != null) {
                        Log.e("[MFN]", format(msg,"Critical"), tr);
                    } else {
                        Log.e("[MFN]", format(msg,"Critical"));
                    }
                    break;
            }
        }
    }
}
