/*
 * Implements CoreLogger with every method doing nothing. getName and getVersion return empty
 * strings, so callers can init, log and flush without any data being stored or sent.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

/**
 * 何も処理を行わないCoreLoggerの実装クラスです。
 */
class NoOpCoreLogger implements CoreLogger {

    @Override
    public void flush() {
    }

    @Override
    public String getName() {
        return "";
    }
    @Override
    public void startFlushTimer() {
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void log(final String service, final String event, final String location, final String data) {
    }

    @Override
    public String getVersion() {
        return "";
    }
}
