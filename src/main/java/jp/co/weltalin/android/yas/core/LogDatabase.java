/*
 * Process-wide holder for the Room database file "yasbuffer" and its DAO, kept in static fields
 * and guarded by synchronized static methods on the class. open must run first. Until then, and
 * again after close, every read returns null and every write does nothing, because the DAO is
 * null.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import androidx.room.Room;

import java.util.List;

/**
 * Basic DBWrapper
 */
class LogDatabase {

    private static BufferDatabase database = null;
    private static LogDao dao = null;

    /**
     * 処理状態に応じたログを取得する
     */
    static synchronized List<LogEntry> getLogsByState(int state) {
        if (dao != null) {
            return dao.getLogsByState(state);
        }
        return null;
    }

    static synchronized void clearInstance() {
        database = null;
        dao = null;
    }

    static synchronized void updateProcessState(int processState, List<Long> ids) {
        if (dao != null) {
            dao.updateProcessState(processState, ids);
        }
    }

    static synchronized void trimLogs(long thresholdCount) {
        // A negative threshold skips the call entirely; zero still reaches the DAO.
        if (dao != null && thresholdCount >= 0L) {
            dao.deleteBefore(thresholdCount);
        }
    }

    static synchronized void open(Context context) {
        // A second open while a database is held is ignored, so only the first context creates the
        // database; after close, a new open builds it again.
        if (context == null || database != null) {
            return;
        }
        database = Room
                .databaseBuilder(context, BufferDatabase.class, "yasbuffer")
                .build();
        dao = database.getLogDao();
    }

    static synchronized void deleteLogs(List<Long> ids) {
        if (dao != null) {
            // markUploaded in LogDaoImpl deletes the rows with these ids.
            dao.markUploaded(ids);
        }
    }

    static synchronized List<Long> insertLogs(List<LogEntry> logs) {
        if (dao != null) {
            return dao.insertAll(logs);
        } else {
            return null;
        }
    }

    static synchronized void close() {
        if (database != null) {
            // The fields are cleared only after closing, so a later open creates a new database
            // instance instead of reusing the closed one.
            database.close();
            clearInstance();
        }
    }

}
