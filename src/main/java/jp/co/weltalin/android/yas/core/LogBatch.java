/*
 * Holds one batch to send: the ids of buffered log entries and their log strings, in matching
 * order. The constructor copies both lists, so the caller may clear and reuse its own lists
 * afterwards, as PayloadBuilder.splitBatches does. If either argument is null, both lists stay
 * empty.
 */
package jp.co.weltalin.android.yas.core;

import java.util.ArrayList;
import java.util.List;

/**
 * バッチ送信に使用する。
 */
class LogBatch {
    private List<Long> ids = new ArrayList<>();
    private List<String> logs = new ArrayList<>();

    LogBatch(List<Long> ids, List<String> logs) {
        if (ids == null || logs == null) {
            return;
        }
        setIds(ids);
        setLogs(logs);
    }

    private void setIds(List<Long> ids) {
        List<Long> tmpIds = new ArrayList<>();
        for (Long id : ids) {
            tmpIds.add(id);
        }
        this.ids = tmpIds;
    }

    private void setLogs(List<String> logs) {
        List<String> tmpLogs = new ArrayList<>();
        for (String log : logs) {
            tmpLogs.add(log);
        }
        this.logs = tmpLogs;
    }

    List<Long> getIds() {
        return ids;
    }

    List<String> getLogs() {
        return logs;
    }
}
