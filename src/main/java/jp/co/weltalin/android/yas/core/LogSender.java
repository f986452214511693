/*
 * Process-wide singleton that forwards logging calls to one shared CoreLogger backend, chosen on
 * the first getInstance. sendLog and sendBufferedLogs catch any Throwable and report it through
 * Logger. sendQuietly discards failures silently. initialize and the name and version getters let
 * exceptions pass through.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.os.Build;

public class LogSender {
    private static volatile CoreLogger backend;
    private static LogSender instance;

    private LogSender() {
    }

    public static synchronized LogSender getInstance() {
        LogSender logSender;
        synchronized (LogSender.class) {
            if (instance == null) {
                instance = new LogSender();
            }
            if (backend == null) {
                // API level 14 or above gets YasCoreLogger, and older devices get the no-op
                // logger; the choice is made once.
                backend = Build.VERSION.SDK_INT >= 14 ? new YasCoreLogger() : new NoOpCoreLogger();
            }
            logSender = instance;
        }
        return logSender;
    }

    void initialize(Context context) {
        backend.init(context);
    }

    void sendQuietly() {
        try {
            backend.startFlushTimer();
        } catch (Throwable unused) {
        }
    }

    void sendBufferedLogs() {
        try {
            backend.flush();
        } catch (Throwable th) {
            Logger.logError("バッファリングされたログの送信処理に失敗しました。");
            Logger.logStackTrace(th);
        }
    }

    public String getName() {
        return backend.getName();
    }

    public String getVersion() {
        return backend.getVersion();
    }

    public void sendLog(String service, String event, String location, String data) {
        try {
            backend.log(service, event, location, data);
        } catch (Throwable th) {
            Logger.logError("ログの送信に失敗しました。");
            Logger.logStackTrace(th);
        }
    }
}
