/*
 * Reads and writes LorraraTable rows through Room as suspend-style methods. Each public method
 * wraps its SQL in a Callable and hands it, with the caller's continuation, to
 * CoroutinesRoom.execute, so the result comes back through the coroutine machinery. The
 * constructor builds one insert adapter, one delete-by-id adapter and three shared statements, all
 * tied to the same RoomDatabase, and the methods reuse them on every call. Each write brackets its
 * statement with beginTransaction and endTransaction and calls setTransactionSuccessful only after
 * the statement returns, so a thrown exception rolls the work back. findWithLimit is the only
 * reader and returns rows oldest first, while the two purge methods trim rows by age or by
 * keyVersion.
 */
package jp.co.weltalin.android.haas.lorrara.data.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

/**
 * Room DAO for LorraraTable. Each method returns through CoroutinesRoom.execute and the
 * continuation. Write methods pass true so their work runs inside a transaction.
 */
public final class LorraraDao_Impl implements LorraraDao {
    /**
     * Shared by every method; each Callable reaches it through LorraraDao_Impl.this, and the
     * adapters and statements below are bound to this same instance.
     */
    private final RoomDatabase __db;
    /**
     * Matches rows by id alone, so the other fields of the passed entities play no part in a
     * delete.
     */
    private final EntityDeletionOrUpdateAdapter<LorraraTable> __deletionAdapterOfLorraraTable;
    private final EntityInsertionAdapter<LorraraTable> __insertionAdapterOfLorraraTable;
    /**
     * Each SharedSQLiteStatement keeps one compiled statement and lends it out through acquire;
     * every caller must release it so the next call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldKeyVersion;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldTime;

    /**
     * Only the SQL text is fixed here; values are bound on each call.
     */
    public LorraraDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfLorraraTable = new EntityInsertionAdapter<LorraraTable>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LorraraTable lorraraTable) {
                // Bind positions 1 to 6 must follow the column list in createQuery; reordering one
                // side without the other stores values in the wrong columns.
                supportSQLiteStatement.bindLong(1, lorraraTable.getId());
                // Nullable text fields are bound as SQL NULL rather than as a string.
                if (lorraraTable.getSigType() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, lorraraTable.getSigType());
                }
                if (lorraraTable.getEncoded() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, lorraraTable.getEncoded());
                }
                if (lorraraTable.getData() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, lorraraTable.getData());
                }
                supportSQLiteStatement.bindLong(5, lorraraTable.getTime());
                if (lorraraTable.getKeyVersion() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, lorraraTable.getKeyVersion());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL in place of an id of 0, treating that id as unset, while
                // a nonzero id names a specific row; OR REPLACE then overwrites a row with the
                // same key instead of failing. Example: saving an entity with id 7 twice leaves a
                // single row 7.
                return "INSERT OR REPLACE INTO `LorraraTable` (`id`,`sigType`,`encoded`,`data`,`time`,`keyVersion`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfLorraraTable = new EntityDeletionOrUpdateAdapter<LorraraTable>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LorraraTable lorraraTable) {
                supportSQLiteStatement.bindLong(1, lorraraTable.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `LorraraTable` WHERE `id` = ?";
            }
        };
        // strftime('%s', 'now') gives the current UTC time in seconds, so the cutoff is worked out
        // in seconds and multiplied by 1000 to compare with millisecond values. Example: now =
        // 1,000,000,000 s gives a cutoff of 992,224,000,000 ms, and a row at exactly that value is
        // deleted because of <=.
        this.__preparedStmtOfDeleteOldTime = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Deletes the rows whose time (epoch milliseconds) lies 90 days (7776000 s) or
                // more back.
                return "DELETE FROM LorraraTable  WHERE LorraraTable.time <= (strftime('%s', 'now') - 7776000) * 1000";
            }
        };
        this.__preparedStmtOfDeleteOldKeyVersion = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // When both sides are text, the comparison runs character by character: with "5"
                // retained, a row holding "10" is deleted and one holding "50" is kept.
                return "DELETE FROM LorraraTable WHERE keyVersion < ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM LorraraTable";
            }
        };
    }

    /**
     * Returns an empty list because every column maps directly to a long or a String, so Room
     * needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object delete(final LorraraTable[] lorraraTableArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                LorraraDao_Impl.this.__db.beginTransaction();
                try {
                    // handleMultiple runs the delete by id once for each element inside this one
                    // transaction; an id with no matching row removes nothing.
                    LorraraDao_Impl.this.__deletionAdapterOfLorraraTable.handleMultiple(lorraraTableArr);
                    // Reached only if every statement returned; endTransaction in finally then
                    // commits, or rolls back when this line was skipped by an exception.
                    LorraraDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                // Acquired before the transaction and released in finally after it ends, so the
                // shared statement goes back even when the delete throws.
                SupportSQLiteStatement supportSQLiteStatementAcquire = LorraraDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                LorraraDao_Impl.this.__db.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed, which becomes the
                    // method's result; an empty table yields 0.
                    Integer numValueOf = Integer.valueOf(supportSQLiteStatementAcquire.executeUpdateDelete());
                    LorraraDao_Impl.this.__db.setTransactionSuccessful();
                    return numValueOf;
                } finally {
                    LorraraDao_Impl.this.__db.endTransaction();
                    LorraraDao_Impl.this.__preparedStmtOfDeleteAll.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOldKeyVersion(final String retainKeyVersion, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement supportSQLiteStatementAcquire = LorraraDao_Impl.this.__preparedStmtOfDeleteOldKeyVersion.acquire();
                // A null argument is bound as SQL NULL, and the < comparison then matches no row.
                if (retainKeyVersion == null) {
                    supportSQLiteStatementAcquire.bindNull(1);
                } else {
                    supportSQLiteStatementAcquire.bindString(1, retainKeyVersion);
                }
                LorraraDao_Impl.this.__db.beginTransaction();
                try {
                    // The removed-row count is discarded, and callers receive Unit.
                    supportSQLiteStatementAcquire.executeUpdateDelete();
                    LorraraDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDao_Impl.this.__db.endTransaction();
                    LorraraDao_Impl.this.__preparedStmtOfDeleteOldKeyVersion.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOldTime(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement supportSQLiteStatementAcquire = LorraraDao_Impl.this.__preparedStmtOfDeleteOldTime.acquire();
                LorraraDao_Impl.this.__db.beginTransaction();
                try {
                    // Nothing is bound, because the cutoff comes from the database clock inside
                    // the SQL.
                    supportSQLiteStatementAcquire.executeUpdateDelete();
                    LorraraDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDao_Impl.this.__db.endTransaction();
                    LorraraDao_Impl.this.__preparedStmtOfDeleteOldTime.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object findWithLimit(long limit, Continuation<? super List<LorraraTable>> continuation) {
        // Taken from Room's query pool outside the Callable and released in its finally block, so
        // it is returned whether the read succeeds or throws.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM LorraraTable ORDER BY time ASC LIMIT ?", 1);
        // SQLite returns no rows for LIMIT 0 and applies no cap for a negative limit, so -1 yields
        // every row.
        roomSQLiteQueryAcquire.bindLong(1, limit);
        // false because a single read needs no transaction; the cancellation signal lets a
        // cancelled coroutine abort the running query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<LorraraTable>>() {
            @Override
            public List<LorraraTable> call() {
                String sigType;
                String encoded;
                String data;
                String keyVersion;
                Cursor cursorQuery = DBUtil.query(LorraraDao_Impl.this.__db, roomSQLiteQueryAcquire, false, null);
                try {
                    // Indices are looked up by name, so the column order of SELECT * does not
                    // matter; a missing column throws instead of reading the wrong data.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sigType");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "encoded");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "data");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "time");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "keyVersion");
                    // Sized from the row count so the list does not grow while it fills.
                    ArrayList<LorraraTable> arrayList = new ArrayList<>(cursorQuery.getCount());
                    // Rows arrive oldest first because of ORDER BY time ASC, and the list keeps
                    // that order.
                    while (cursorQuery.moveToNext()) {
                        // id and time are read with no null check, unlike the text columns, which
                        // are tested with isNull first.
                        long id = cursorQuery.getLong(columnIndexOrThrow);
                        if (cursorQuery.isNull(columnIndexOrThrow2)) {
                            sigType = null;
                        } else {
                            sigType = cursorQuery.getString(columnIndexOrThrow2);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow3)) {
                            encoded = null;
                        } else {
                            encoded = cursorQuery.getString(columnIndexOrThrow3);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow4)) {
                            data = null;
                        } else {
                            data = cursorQuery.getString(columnIndexOrThrow4);
                        }
                        long time = cursorQuery.getLong(columnIndexOrThrow5);
                        if (cursorQuery.isNull(columnIndexOrThrow6)) {
                            keyVersion = null;
                        } else {
                            keyVersion = cursorQuery.getString(columnIndexOrThrow6);
                        }
                        arrayList.add(new LorraraTable(id, sigType, encoded, data, time, keyVersion));
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                    roomSQLiteQueryAcquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final LorraraTable[] lorraraTableArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                LorraraDao_Impl.this.__db.beginTransaction();
                try {
                    // insert binds and executes each element in turn through the INSERT OR REPLACE
                    // statement inside this transaction, so a failure partway through stores none
                    // of the batch.
                    LorraraDao_Impl.this.__insertionAdapterOfLorraraTable.insert(lorraraTableArr);
                    LorraraDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
