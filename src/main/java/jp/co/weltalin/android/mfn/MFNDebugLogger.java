package jp.co.weltalin.android.mfn;

/**
 * Receives MFN's debug messages (MFN.setDebugLog); DebugLog.LogcatLogger writes them to Logcat.
 */
public interface MFNDebugLogger {
    enum LogLevel {
        Info, Warn, Critical
    }

    void log(String msg, Throwable tr, LogLevel level);
}
