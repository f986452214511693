/*
 * Stores and reads LorraraDsbTable rows, each holding a dataset, sdkVersion, encoded text, data,
 * serviceKey, a millisecond time and a keyVersion besides its id. The constructor prepares five
 * statement holders against one RoomDatabase: an insert-or-replace adapter, a delete-by-id
 * adapter, and shared statements that purge rows by age, by keyVersion or all at once. Each public
 * method packs its work into a Callable for CoroutinesRoom.execute. The write Callables wrap their
 * work in beginTransaction and endTransaction and commit only once setTransactionSuccessful is
 * reached. findWithLimit is the lone query and rebuilds entities from a cursor in time order.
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
 * Room DAO for LorraraDsbTable, with the same statements as LorraraDao_Impl over eight columns. Write
 * methods pass true to CoroutinesRoom.execute so each runs inside a transaction.
 */
public final class LorraraDsbDao_Impl implements LorraraDsbDao {
    /**
     * The one database that every adapter, statement and Callable in this class works against.
     */
    private final RoomDatabase __db;
    /**
     * Matches rows by id only; the remaining fields of the given entities are never read when
     * deleting.
     */
    private final EntityDeletionOrUpdateAdapter<LorraraDsbTable> __deletionAdapterOfLorraraDsbTable;
    private final EntityInsertionAdapter<LorraraDsbTable> __insertionAdapterOfLorraraDsbTable;
    /**
     * Each shared statement is lent out by acquire, and every acquire below is paired with a
     * release in a finally block so the statement can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldKeyVersion;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldTime;

    public LorraraDsbDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfLorraraDsbTable = new EntityInsertionAdapter<LorraraDsbTable>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LorraraDsbTable lorraraDsbTable) {
                // Positions 1 to 8 line up with the column list of the insert SQL: id, dataset,
                // sdkVersion, encoded, data, serviceKey, time, keyVersion. Adding a column means
                // updating both the SQL and this binding order.
                supportSQLiteStatement.bindLong(1, lorraraDsbTable.getId());
                if (lorraraDsbTable.getDataset() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, lorraraDsbTable.getDataset());
                }
                if (lorraraDsbTable.getSdkVersion() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, lorraraDsbTable.getSdkVersion());
                }
                if (lorraraDsbTable.getEncoded() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, lorraraDsbTable.getEncoded());
                }
                if (lorraraDsbTable.getData() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, lorraraDsbTable.getData());
                }
                if (lorraraDsbTable.getServiceKey() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, lorraraDsbTable.getServiceKey());
                }
                // id and time go through bindLong and have no null branch, unlike the six text
                // fields.
                supportSQLiteStatement.bindLong(7, lorraraDsbTable.getTime());
                if (lorraraDsbTable.getKeyVersion() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, lorraraDsbTable.getKeyVersion());
                }
            }

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, marking the entity as having no id yet; OR
                // REPLACE lets a row with an existing id overwrite the stored one rather than
                // raise a constraint error. Example: inserting the same entity with id 12 twice
                // leaves a single row 12.
                return "INSERT OR REPLACE INTO `LorraraDsbTable` (`id`,`dataset`,`sdkVersion`,`encoded`,`data`,`serviceKey`,`time`,`keyVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfLorraraDsbTable = new EntityDeletionOrUpdateAdapter<LorraraDsbTable>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LorraraDsbTable lorraraDsbTable) {
                supportSQLiteStatement.bindLong(1, lorraraDsbTable.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `LorraraDsbTable` WHERE `id` = ?";
            }
        };
        // The cutoff comes from the database clock: strftime('%s', 'now') gives UTC seconds,
        // 7776000 is subtracted, and the product with 1000 matches the millisecond time column.
        // Example: at 2,000,000,000 s the cutoff is 1,992,224,000,000 ms, and any row at or below
        // it is removed.
        this.__preparedStmtOfDeleteOldTime = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Drops the rows whose time (epoch milliseconds) lies 90 days (7776000 s) or more
                // back.
                return "DELETE  FROM LorraraDsbTable  WHERE LorraraDsbTable.time <= (strftime('%s', 'now') - 7776000) * 1000";
            }
        };
        // When both sides are text, the bound value is compared character by character, so with
        // "9" retained a row holding "10" counts as smaller and is removed.
        this.__preparedStmtOfDeleteOldKeyVersion = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // A row whose keyVersion is NULL never satisfies < under SQL rules, so such rows
                // survive this delete.
                return "DELETE FROM LorraraDsbTable WHERE keyVersion < ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM LorraraDsbTable";
            }
        };
    }

    /**
     * No converters are listed because every field is a long or a String that SQLite stores as it
     * is.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object delete(final LorraraDsbTable[] lorraraDsbTableArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                LorraraDsbDao_Impl.this.__db.beginTransaction();
                try {
                    // Each element becomes one DELETE by id within the open transaction; an entity
                    // whose id has no row removes nothing, and an empty array runs no statement.
                    LorraraDsbDao_Impl.this.__deletionAdapterOfLorraraDsbTable.handleMultiple(lorraraDsbTableArr);
                    // Reached only if every delete returned; otherwise endTransaction rolls the
                    // whole batch back.
                    LorraraDsbDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDsbDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                // Taken before beginTransaction and handed back after endTransaction, in that
                // order, so the finally block releases it even when the delete fails.
                SupportSQLiteStatement supportSQLiteStatementAcquire = LorraraDsbDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                LorraraDsbDao_Impl.this.__db.beginTransaction();
                try {
                    // The removed-row count is boxed and returned to the caller; 0 means the table
                    // was already empty.
                    Integer numValueOf = Integer.valueOf(supportSQLiteStatementAcquire.executeUpdateDelete());
                    LorraraDsbDao_Impl.this.__db.setTransactionSuccessful();
                    return numValueOf;
                } finally {
                    LorraraDsbDao_Impl.this.__db.endTransaction();
                    LorraraDsbDao_Impl.this.__preparedStmtOfDeleteAll.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOldKeyVersion(final String retainKeyVersion, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement supportSQLiteStatementAcquire = LorraraDsbDao_Impl.this.__preparedStmtOfDeleteOldKeyVersion.acquire();
                // Binding NULL makes the < comparison match nothing, so a null argument deletes
                // no rows.
                if (retainKeyVersion == null) {
                    supportSQLiteStatementAcquire.bindNull(1);
                } else {
                    supportSQLiteStatementAcquire.bindString(1, retainKeyVersion);
                }
                LorraraDsbDao_Impl.this.__db.beginTransaction();
                try {
                    // The deleted-row count returned here is dropped, and the method resolves to
                    // Unit.
                    supportSQLiteStatementAcquire.executeUpdateDelete();
                    LorraraDsbDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDsbDao_Impl.this.__db.endTransaction();
                    LorraraDsbDao_Impl.this.__preparedStmtOfDeleteOldKeyVersion.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOldTime(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement supportSQLiteStatementAcquire = LorraraDsbDao_Impl.this.__preparedStmtOfDeleteOldTime.acquire();
                LorraraDsbDao_Impl.this.__db.beginTransaction();
                try {
                    // Runs the age purge built in the constructor; nothing needs binding because
                    // the cutoff is computed in SQL.
                    supportSQLiteStatementAcquire.executeUpdateDelete();
                    LorraraDsbDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDsbDao_Impl.this.__db.endTransaction();
                    LorraraDsbDao_Impl.this.__preparedStmtOfDeleteOldTime.release(supportSQLiteStatementAcquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object findWithLimit(long limit, Continuation<? super List<LorraraDsbTable>> continuation) {
        // The pooled query is sized for one argument and released in the Callable's finally block
        // after the cursor closes.
        final RoomSQLiteQuery roomSQLiteQueryAcquire = RoomSQLiteQuery.acquire("SELECT * FROM LorraraDsbTable ORDER BY time ASC LIMIT ?", 1);
        // SQLite treats LIMIT 0 as no rows and a negative LIMIT as no limit, so 0 returns an empty
        // list and -1 returns the whole table oldest first.
        roomSQLiteQueryAcquire.bindLong(1, limit);
        // Reads run outside a transaction (false), and the cancellation signal ties the query to
        // coroutine cancellation.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<LorraraDsbTable>>() {
            @Override
            public List<LorraraDsbTable> call() {
                String dataset;
                String sdkVersion;
                String encoded;
                String data;
                String serviceKey;
                String keyVersion;
                Cursor cursorQuery = DBUtil.query(LorraraDsbDao_Impl.this.__db, roomSQLiteQueryAcquire, false, null);
                try {
                    // Column positions are resolved by name once per query, so the loop works
                    // whatever order SELECT * yields; an absent column fails here with an
                    // exception.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "dataset");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "sdkVersion");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "encoded");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "data");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "serviceKey");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "time");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "keyVersion");
                    // Preallocated to the cursor's row count so no resizing happens while rows are
                    // added.
                    ArrayList<LorraraDsbTable> arrayList = new ArrayList<>(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        long id = cursorQuery.getLong(columnIndexOrThrow);
                        // Each text column is checked with isNull so that SQL NULL maps to a Java
                        // null instead of being read through getString.
                        if (cursorQuery.isNull(columnIndexOrThrow2)) {
                            dataset = null;
                        } else {
                            dataset = cursorQuery.getString(columnIndexOrThrow2);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow3)) {
                            sdkVersion = null;
                        } else {
                            sdkVersion = cursorQuery.getString(columnIndexOrThrow3);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow4)) {
                            encoded = null;
                        } else {
                            encoded = cursorQuery.getString(columnIndexOrThrow4);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow5)) {
                            data = null;
                        } else {
                            data = cursorQuery.getString(columnIndexOrThrow5);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow6)) {
                            serviceKey = null;
                        } else {
                            serviceKey = cursorQuery.getString(columnIndexOrThrow6);
                        }
                        long time = cursorQuery.getLong(columnIndexOrThrow7);
                        if (cursorQuery.isNull(columnIndexOrThrow8)) {
                            keyVersion = null;
                        } else {
                            keyVersion = cursorQuery.getString(columnIndexOrThrow8);
                        }
                        // Six of the constructor arguments are Strings, so swapping two of them
                        // would still compile but mix up fields; the order must match the
                        // LorraraDsbTable constructor.
                        arrayList.add(new LorraraDsbTable(id, dataset, sdkVersion, encoded, data, serviceKey, time, keyVersion));
                    }
                    return arrayList;
                } finally {
                    // Closes the cursor before returning the query to the pool, on success and on
                    // failure alike.
                    cursorQuery.close();
                    roomSQLiteQueryAcquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final LorraraDsbTable[] lorraraDsbTableArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                LorraraDsbDao_Impl.this.__db.beginTransaction();
                try {
                    // Each entity is bound and executed in turn through the INSERT OR REPLACE
                    // statement, and because all of them share this transaction, one failure
                    // undoes the whole batch.
                    LorraraDsbDao_Impl.this.__insertionAdapterOfLorraraDsbTable.insert(lorraraDsbTableArr);
                    LorraraDsbDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LorraraDsbDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
