/*
 * Room data access object for the "logs" table, which stores buffered payloads with an id, a
 * process state and a creation time. It inserts entries, reads them by process state, changes the
 * state of a set of ids, and deletes rows by id list or through the inherited deleteBefore. All of
 * this goes through the single RoomDatabase passed in. Each write runs between beginTransaction
 * and endTransaction and is committed only if setTransactionSuccessful was reached first, so an
 * exception midway rolls the statement back. Reads acquire a pooled query and release it, together
 * with the cursor, in a finally block.
 */
package jp.co.weltalin.android.yas.core;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LogDaoImpl extends LogDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<LogEntry> __insertionAdapterOfLogEntry;

    public LogDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLogEntry = new EntityInsertionAdapter<LogEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0, which a LogEntry has until setId is called, into NULL,
                // so new entries from LogStore are written with a NULL id. Any other id is written
                // as given, and OR REPLACE then overwrites a row that conflicts with it.
                return "INSERT OR REPLACE INTO `logs` (`id`,`log`,`process_state`,`created_date`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LogEntry value) {
                // Parameter order follows the column list: 1 is the id, 2 is the log (NULL when
                // the string is null), 3 is the process state and 4 is the creation time.
                statement.bindLong(1, value.getId());
                if (value.getLog() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getLog());
                }
                statement.bindLong(3, value.getProcessState());
                statement.bindLong(4, value.getCreatedDate());
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM logs WHERE process_state = ?";
            }
        };
    }

    @Override
    List<Long> insertAll(final List<LogEntry> logs) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the new row ids in the same order as the input entries, all from one
            // transaction, so either every entry is stored or none is.
            List<Long> __result = this.__insertionAdapterOfLogEntry.insertAndReturnIdsList(logs);
            this.__db.setTransactionSuccessful();
            return __result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    List<Long> getIdsBefore(final long createTime) {
        final String _sql = "SELECT id FROM logs ORDER BY created_date DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, createTime);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL id column becomes a null element instead of failing in getLong.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    void markUploaded(final List<Long> ids) {
        this.__db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // One "?" is appended per id. For example, ids [5, 9] give "DELETE FROM logs WHERE id
        // IN(?,?)" with 5 bound to slot 1 and 9 to slot 2; a null id binds NULL, which matches no
        // row.
        _stringBuilder.append("DELETE FROM logs WHERE id IN(");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    List<LogEntry> getLogsByState(final int processState) {
        final String _sql = "SELECT * FROM logs WHERE process_state = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, processState);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indices are looked up by name once before the loop, so the code does not
            // depend on the column order that SELECT * produces.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
            final int _cursorIndexOfProcessState = CursorUtil.getColumnIndexOrThrow(_cursor, "process_state");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final List<LogEntry> _result = new ArrayList<LogEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogEntry _item;
                final String _tmpLog;
                if (_cursor.isNull(_cursorIndexOfLog)) {
                    _tmpLog = null;
                } else {
                    _tmpLog = _cursor.getString(_cursorIndexOfLog);
                }
                final int _tmpProcessState;
                _tmpProcessState = _cursor.getInt(_cursorIndexOfProcessState);
                final long _tmpCreatedDate;
                _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                // The constructor takes no id, so the stored id is applied afterwards with setId;
                // a NULL log column comes back as a null string.
                _item = new LogEntry(_tmpLog, _tmpProcessState, _tmpCreatedDate);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    void updateProcessState(final int processState, final List<Long> ids) {
        this.__db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE logs SET process_state = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN(");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        // Slot 1 holds the new state, so ids start at slot 2. For example, state 1 with ids [7, 8]
        // runs "UPDATE logs SET process_state = ? WHERE id IN(?,?)" with the slots bound to 1, 7
        // and 8.
        _stmt.bindLong(_argIndex, processState);
        _argIndex = 2;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    void deleteBefore(final long createTime) {
        this.__db.beginTransaction();
        try {
            // Wraps the inherited deleteBefore so all of its work commits or rolls back as one
            // transaction.
            super.deleteBefore(createTime);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    void deleteIds(final List<Long> ids) {
        this.__db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM logs WHERE id NOT IN(");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Room asks for this list; no type converters are needed because every column is a long, an
     * int or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
