/*
 * Entry point for the persistent log buffer, passing every operation to a LogStore created in
 * init, which must succeed before any other call. Logs move through two states: fetchLogs returns
 * pending (0) entries and marks them in progress (1), deleteLogs removes them once handled, and
 * resetProcessState returns them to pending. clearBuffer, init, trimToLimit, deleteLogs and
 * resetProcessState catch any Throwable, log it, and report failure through their return value
 * where they have one.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import java.util.Date;
import java.util.List;

class LogManager {

    /**
     * Passed to trimLogs as the threshold each time trimToLimit runs.
     */
    private int maxLogCount = 300;
    private LogStore store;

    List<Long> addLogs(List<String> log) {
        return store.insertLogs(log);
    }

    List<LogEntry> fetchLogs(List<Long> ids, Date startAt, Date endAt, boolean forInspect) {
        // 処理状態 0: 未処理, 1: 処理中
        List<LogEntry> logs = store.getLogsByState(0);
        // Inspection reads leave states unchanged. Otherwise the fetched entries are set to 1, so
        // a second fetch does not return them again: pending ids 4, 5 and 6 are returned once, and
        // a repeat call returns an empty list until new logs arrive.
        if (!forInspect && logs != null && logs.size() != 0) {
            store.updateEntriesState(1, logs);
        }
        return logs;
    }

    void clearBuffer() {
        try {
            store.clearBuffer();
        } catch (Throwable err) {
            Logger.logError("バッファのクローズに失敗しました。");
            Logger.logStackTrace(err);
        }
    }

    boolean init(Context context) {
        try {
            store = new LogStore(context);
            return true;
        } catch (Throwable err) {
            err.printStackTrace();
            return false;
        }
    }

    void trimToLimit() {
        try {
            store.trimLogs(maxLogCount);
        } catch (Throwable err) {
            Logger.logError("バッファ削除に失敗しました。");
            Logger.logStackTrace(err);
        }
    }

    boolean deleteLogs(List<Long> ids) {
        try {
            store.deleteLogs(ids);
            return true;
        } catch (Throwable err) {
            Logger.logError("バッファからログの削除に失敗しました。");
            Logger.logStackTrace(err);
        }
        return false;
    }

    List<LogEntry> getLogs(List<Long> ids) {
        return fetchLogs(ids, null, null, false);
    }

    boolean resetProcessState(List<Long> ids) {
        try {
            // Setting the ids back to 0 lets a later fetchLogs pick these entries up again.
            store.updateProcessState(0, ids);
            return true;
        } catch (Throwable e) {
            Logger.logError("ロールバック処理に失敗しました。ログを数件ロストした可能性があります。");
            Logger.logStackTrace(e);
            return false;
        }
    }

}
