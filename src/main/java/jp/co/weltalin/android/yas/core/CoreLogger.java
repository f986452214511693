package jp.co.weltalin.android.yas.core;

import android.content.Context;

/**
 * The logging back end behind LogSender: YasCoreLogger does the work, NoOpCoreLogger stands for
 * platforms that cannot run it.
 */
interface CoreLogger {
    void flush();

    String getName();

    void startFlushTimer();

    void init(Context context);

    void log(String service, String event, String location, String data);

    String getVersion();
}
