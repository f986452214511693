/*
 * Converts raw payload strings into LogEntry rows and forwards every call to the static
 * LogDatabase, which the constructor opens. New entries start in state 0 with the current time and
 * id 0, so the insert writes a NULL id. Because the database is static, every LogStore shares it,
 * and clearBuffer closes it for all of them.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * ログデータの操作を担当するクラス。DBクラスのファサード。
 */
class LogStore {

    LogStore(Context context) {
        LogDatabase.open(context);
    }

    List<LogEntry> getLogsByState(int state) {
        return LogDatabase.getLogsByState(state);
    }

    List<Long> insertLogs(List<String> logs) {
        List<LogEntry> entries = new ArrayList<>();
        for (String log : logs) {
            LogEntry entry = createLogEntry(log);
            entries.add(entry);
        }
        // Empty input returns an empty list without touching the database; when the database is
        // not open, LogDatabase returns null instead.
        if (entries.size() == 0) {
            List<Long> noIds = new ArrayList<>();
            return noIds;
        }
        return LogDatabase.insertLogs(entries);
    }

    LogEntry createLogEntry(String buffer) {
        Long createdDate = Long.valueOf(System.currentTimeMillis());
        return new LogEntry(buffer, 0, createdDate.longValue());
    }

    void clearBuffer() {
        LogDatabase.close();
    }

    void updateProcessState(int processState, List<Long> ids) {
        LogDatabase.updateProcessState(processState, ids);
    }

    void trimLogs(long thresholdCount) {
        LogDatabase.trimLogs(thresholdCount);
    }

    void updateEntriesState(int processState, List<LogEntry> logs) {
        List<Long> ids = new ArrayList<>();

        for (LogEntry entry : logs) {
            ids.add(entry.getId());
        }
        // No update is issued for an empty entry list.
        if (ids.size() > 0) {
            updateProcessState(processState, ids);
        }
    }

    void deleteLogs(List<Long> ids) {
        LogDatabase.deleteLogs(ids);
    }
}
