/*
 * Stores and reads GPS fix rows in the `GpsTable` table through Room, implementing `GpsDao`. The
 * constructor builds three reusable statement holders that the write methods share. The
 * `Continuation`-taking methods hand a `Callable` to `CoroutinesRoom.execute`, so their work runs
 * on Room's executor and resumes the caller. `deleteAll` and `findFromHistoryId` block the calling
 * thread, and `findLatestAllObservable` returns `LiveData` that reruns its query whenever gpstable
 * changes. Every read turns cursor rows into `GpsTable` objects the same way, finding each column
 * by name and passing the nine values positionally to the constructor.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class GpsDao_Impl implements GpsDao {
    /**
     * The one database handle that every method queries and opens transactions on.
     */
    private final RoomDatabase __db;
    /**
     * Deletes rows by binding only the `historyId` of the object it is given.
     */
    private final EntityDeletionOrUpdateAdapter<GpsTable> __deletionAdapterOfGpsTable;
    /**
     * Upserts rows: `INSERT OR REPLACE` makes SQLite replace a row that clashes on a unique or
     * primary key instead of failing the insert.
     */
    private final EntityInsertionAdapter<GpsTable> __insertionAdapterOfGpsTable;
    /**
     * A single compiled `DELETE` that `deleteAll` borrows with `acquire` and returns with
     * `release`, so it is not recompiled on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public GpsDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfGpsTable = new EntityInsertionAdapter<GpsTable>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, GpsTable gpsTable) {
                // Bind indexes 1 to 9 must follow the column list in `createQuery`. Reordering
                // either side without the other would write values into the wrong columns with no
                // error.
                statement.bindLong(1, gpsTable.getHistoryId());
                statement.bindDouble(2, gpsTable.getLat());
                statement.bindDouble(3, gpsTable.getLng());
                statement.bindDouble(4, gpsTable.getAltitude());
                statement.bindDouble(5, gpsTable.getBearing());
                statement.bindDouble(6, gpsTable.getSpeed());
                statement.bindDouble(7, gpsTable.getAccuracy());
                statement.bindDouble(8, gpsTable.getHorizontalAccuracy());
                statement.bindLong(9, gpsTable.getTimestamp());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `GpsTable` (`historyId`,`lat`,`lng`,`altitude`,`bearing`,`speed`,`accuracy`,`horizontalAccuracy`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfGpsTable = new EntityDeletionOrUpdateAdapter<GpsTable>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, GpsTable gpsTable) {
                // Only `historyId` is bound, so a delete removes every row with that id whatever
                // the object's other fields hold.
                statement.bindLong(1, gpsTable.getHistoryId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `GpsTable` WHERE `historyId` = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // SQLite table names ignore case, so this lowercase name hits the same table as
                // the quoted `GpsTable` used elsewhere.
                return "DELETE FROM gpstable";
            }
        };
    }

    /**
     * No type converters are needed because every column is read and bound as a plain long or
     * floating-point value.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object delete(final GpsTable gpsTable, Continuation<? super Unit> continuation) {
        // The `true` flag marks this block as transactional for `CoroutinesRoom`. The explicit
        // begin/end below is what groups the delete into a single commit.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                GpsDao_Impl.this.__db.beginTransaction();
                try {
                    GpsDao_Impl.this.__deletionAdapterOfGpsTable.handle(gpsTable);
                    // This must run before `endTransaction`. If `handle` throws, the success mark
                    // is never set and `endTransaction` rolls the delete back.
                    GpsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    GpsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public void deleteAll() {
        // This method blocks its thread, so Room throws here if it is called from inside a
        // suspending transaction instead of risking a deadlock.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The shared statement is released only after the transaction ends, so the next caller
            // cannot reuse it while this delete is still open.
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override
    public Object find(long historyId, Continuation<? super List<GpsTable>> continuation) {
        // The query comes from Room's pool with room for one argument, and it is bound here,
        // before the callable runs on another thread.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM gpstable WHERE historyId = ?", 1);
        query.bindLong(1, historyId);
        // `false` means no transaction is needed for this read. The cancellation signal lets a
        // cancelled coroutine abort the running SQLite query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<GpsTable>>() {
            @Override
            public List<GpsTable> call() {
                Cursor cursor = DBUtil.query(GpsDao_Impl.this.__db, query, false, null);
                try {
                    // Column positions are found by name once per call rather than once per row.
                    // `getColumnIndexOrThrow` fails fast if the table lacks a column.
                    int cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(cursor, "historyId");
                    int cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                    int cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
                    int cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
                    int cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
                    int cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
                    int cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "horizontalAccuracy");
                    int cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    // The list is sized to the row count. No matching rows gives an empty list,
                    // never null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // The arguments follow the constructor order: `historyId`, three doubles,
                        // four floats, then `timestamp`. `bearing`, `speed`, `accuracy` and
                        // `horizontalAccuracy` come back as floats whatever precision was stored.
                        arrayList.add(new GpsTable(cursor.getLong(cursorIndexOfHistoryId), cursor.getDouble(cursorIndexOfLat), cursor.getDouble(cursorIndexOfLng), cursor.getDouble(cursorIndexOfAltitude), cursor.getFloat(cursorIndexOfBearing), cursor.getFloat(cursorIndexOfSpeed), cursor.getFloat(cursorIndexOfAccuracy), cursor.getFloat(cursorIndexOfHorizontalAccuracy), cursor.getLong(cursorIndexOfTimestamp)));
                    }
                    return arrayList;
                } finally {
                    // Closing the cursor and releasing the pooled query in `finally` frees both
                    // even when reading a column throws. The query must not be used after this.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object findAll(Continuation<? super List<GpsTable>> continuation) {
        // Newest rows come first. For timestamps 100, 300 and 200 the result order is 300, 200,
        // 100, and rows with equal timestamps have no set order among them.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM gpstable ORDER BY timestamp DESC", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<GpsTable>>() {
            @Override
            public List<GpsTable> call() {
                Cursor cursor = DBUtil.query(GpsDao_Impl.this.__db, query, false, null);
                try {
                    int cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(cursor, "historyId");
                    int cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                    int cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
                    int cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
                    int cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
                    int cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
                    int cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "horizontalAccuracy");
                    int cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new GpsTable(cursor.getLong(cursorIndexOfHistoryId), cursor.getDouble(cursorIndexOfLat), cursor.getDouble(cursorIndexOfLng), cursor.getDouble(cursorIndexOfAltitude), cursor.getFloat(cursorIndexOfBearing), cursor.getFloat(cursorIndexOfSpeed), cursor.getFloat(cursorIndexOfAccuracy), cursor.getFloat(cursorIndexOfHorizontalAccuracy), cursor.getLong(cursorIndexOfTimestamp)));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public List<GpsTable> findFromHistoryId(long historyId) {
        // This is the same read as `find`, but it runs on the caller's thread and returns the list
        // directly instead of through a continuation.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM gpstable WHERE historyId = ?", 1);
        query.bindLong(1, historyId);
        // Room throws here if this blocking read is made inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(cursor, "historyId");
            int cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            int cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            int cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
            int cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
            int cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
            int cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
            int cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "horizontalAccuracy");
            int cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new GpsTable(cursor.getLong(cursorIndexOfHistoryId), cursor.getDouble(cursorIndexOfLat), cursor.getDouble(cursorIndexOfLng), cursor.getDouble(cursorIndexOfAltitude), cursor.getFloat(cursorIndexOfBearing), cursor.getFloat(cursorIndexOfSpeed), cursor.getFloat(cursorIndexOfAccuracy), cursor.getFloat(cursorIndexOfHorizontalAccuracy), cursor.getLong(cursorIndexOfTimestamp)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public LiveData<List<GpsTable>> findLatestAllObservable() {
        // Returns every row that shares the largest timestamp, not just one row. With timestamps
        // 500, 500 and 400 both 500 rows are returned. On an empty table `max` is NULL, nothing
        // equals it, and the list is empty.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM gpstable WHERE timestamp = (SELECT max(timestamp) FROM gpstable)", 0);
        // The LiveData watches the gpstable table and reruns the callable after any write
        // invalidates it, while it has active observers.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"gpstable"}, false, new Callable<List<GpsTable>>() {
            @Override
            public List<GpsTable> call() {
                Cursor cursor = DBUtil.query(GpsDao_Impl.this.__db, query, false, null);
                try {
                    int cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(cursor, "historyId");
                    int cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                    int cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
                    int cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
                    int cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
                    int cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
                    int cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(cursor, "horizontalAccuracy");
                    int cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new GpsTable(cursor.getLong(cursorIndexOfHistoryId), cursor.getDouble(cursorIndexOfLat), cursor.getDouble(cursorIndexOfLng), cursor.getDouble(cursorIndexOfAltitude), cursor.getFloat(cursorIndexOfBearing), cursor.getFloat(cursorIndexOfSpeed), cursor.getFloat(cursorIndexOfAccuracy), cursor.getFloat(cursorIndexOfHorizontalAccuracy), cursor.getLong(cursorIndexOfTimestamp)));
                    }
                    return arrayList;
                } finally {
                    // Only the cursor is closed here, because every rerun of this callable binds
                    // and reads the same query object.
                    cursor.close();
                }
            }

            // The query is shared by every run of the LiveData, so it is only released once the callable is collected.
            @Override
            public void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Object insert(final GpsTable gpsTable, Continuation<? super Long> continuation) {
        // The write runs in a transaction so the insert and its commit succeed or fail together.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() {
                GpsDao_Impl.this.__db.beginTransaction();
                try {
                    // Returns the SQLite row id of the row just written. After a replace, that is
                    // the id of the new row, not the removed one.
                    long insertAndReturnId = GpsDao_Impl.this.__insertionAdapterOfGpsTable.insertAndReturnId(gpsTable);
                    GpsDao_Impl.this.__db.setTransactionSuccessful();
                    return insertAndReturnId;
                } finally {
                    GpsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertAll(final GpsTable[] gpsTableArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                GpsDao_Impl.this.__db.beginTransaction();
                try {
                    // All rows of the array go in under one transaction: if any row fails, the
                    // exception skips `setTransactionSuccessful` and none of them are kept. An
                    // empty array commits nothing.
                    GpsDao_Impl.this.__insertionAdapterOfGpsTable.insert(gpsTableArr);
                    GpsDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    GpsDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
