/*
 * Abstract access to buffered log rows: batch insert, lookup by state or age, state updates,
 * upload marking and deletion by id.
 */
package jp.co.weltalin.android.yas.core;

import java.util.List;

abstract class LogDao {
    abstract List<Long> insertAll(List<LogEntry> list);

    abstract List<Long> getIdsBefore(long createdBefore);

    abstract List<LogEntry> getLogsByState(int processState);

    abstract void updateProcessState(int processState, List<Long> list);

    abstract void deleteIds(List<Long> list);

    void deleteBefore(long createdBefore) {
        // Two calls rather than one statement: the ids are read first, then deleted.
        deleteIds(getIdsBefore(createdBefore));
    }

    abstract void markUploaded(List<Long> list);
}
