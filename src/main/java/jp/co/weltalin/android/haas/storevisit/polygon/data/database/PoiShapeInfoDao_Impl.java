/*
 * Implements PoiShapeInfoDao on a Room database for a table of shape records, each found by its
 * lat and lng strings and holding a path, an update time, a lastModified string and a length.
 * Writes use one insertion adapter and four reusable shared statements, all built once in the
 * constructor. Each write binds its arguments, runs inside a transaction on __db and, for shared
 * statements, hands the statement back for reuse. Reads bind a pooled RoomSQLiteQuery and return a
 * raw Cursor, which the caller must close. The lowercase table name in the SQL still reaches
 * PoiShapeInfoTable because SQLite matches identifiers without regard to case.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class PoiShapeInfoDao_Impl implements PoiShapeInfoDao {
    /**
     * Database that every statement and query runs against; it also owns the transaction opened
     * around each write.
     */
    private final RoomDatabase __db;
    /**
     * Binds a PoiShapeInfoTable into the six-column INSERT OR REPLACE, so a row that clashes on a
     * unique or primary key is replaced rather than rejected.
     */
    private final EntityInsertionAdapter<PoiShapeInfoTable> __insertionAdapterOfPoiShapeInfoTable;
    /**
     * acquire() on a shared statement hands out its compiled SQL and release() gives it back for
     * reuse by the next call of the same method.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfUpdateLength;
    private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

    public PoiShapeInfoDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfPoiShapeInfoTable = new EntityInsertionAdapter<PoiShapeInfoTable>(roomDatabase) {

            public String createQuery() {
                return "INSERT OR REPLACE INTO `PoiShapeInfoTable` (`lat`,`lng`,`path`,`updateTime`,`lastModified`,`length`) VALUES (?,?,?,?,?,?)";
            }

            // Bind positions 1 to 6 follow the column order in createQuery. Nullable string
            // columns become SQL NULL, while updateTime and length are always bound as integers.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, PoiShapeInfoTable poiShapeInfoTable) {
                if (poiShapeInfoTable.getLat() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, poiShapeInfoTable.getLat());
                }
                if (poiShapeInfoTable.getLng() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, poiShapeInfoTable.getLng());
                }
                if (poiShapeInfoTable.getPath() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, poiShapeInfoTable.getPath());
                }
                supportSQLiteStatement.bindLong(4, poiShapeInfoTable.getUpdateTime());
                if (poiShapeInfoTable.getLastModified() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, poiShapeInfoTable.getLastModified());
                }
                supportSQLiteStatement.bindLong(6, poiShapeInfoTable.getLength());
            }
        };
        this.__preparedStmtOfUpdateLength = new SharedSQLiteStatement(roomDatabase) {

            public String createQuery() {
                return "UPDATE poishapeinfotable SET length = ? WHERE lat = ? AND lng = ?";
            }
        };
        this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(roomDatabase) {

            public String createQuery() {
                return "UPDATE poishapeinfotable SET updateTime = ? WHERE lat = ? AND lng = ?";
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(roomDatabase) {

            public String createQuery() {
                return "DELETE from poishapeinfotable WHERE lat = ? AND lng = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {

            public String createQuery() {
                return "DELETE from poishapeinfotable";
            }
        };
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public long insert(PoiShapeInfoTable poiShapeInfoTable) {
        // Room's check against mixing this blocking call with a suspending transaction; the same
        // guard opens every write method here.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the SQLite rowid of the row written.
            long insertAndReturnId = this.__insertionAdapterOfPoiShapeInfoTable.insertAndReturnId(poiShapeInfoTable);
            // Without this mark, endTransaction in the finally block rolls the insert back, which
            // is what happens when insertAndReturnId throws.
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public int updateLength(String lat, String lng, long length) {
        this.__db.assertNotSuspendingTransaction();
        // Binding is done before the transaction starts; length takes position 1, and the lat/lng
        // filter takes positions 2 and 3.
        SupportSQLiteStatement acquire = this.__preparedStmtOfUpdateLength.acquire();
        acquire.bindLong(1, length);
        // A null lat binds NULL, and because NULL = NULL is not true in SQL, the WHERE clause then
        // matches no row and the update returns 0.
        if (lat == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, lat);
        }
        if (lng == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, lng);
        }
        this.__db.beginTransaction();
        try {
            // The result is the number of rows that matched the lat/lng pair, or 0 when none did.
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            // Release sits in finally so the statement goes back for reuse even when the update
            // throws.
            this.__preparedStmtOfUpdateLength.release(acquire);
        }
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public int updateTime(String lat, String lng, long updateTime) {
        this.__db.assertNotSuspendingTransaction();
        // Same flow as updateLength, with updateTime at position 1; the same NULL rule applies to
        // lat and lng.
        SupportSQLiteStatement acquire = this.__preparedStmtOfUpdateTime.acquire();
        acquire.bindLong(1, updateTime);
        if (lat == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, lat);
        }
        if (lng == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, lng);
        }
        this.__db.beginTransaction();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateTime.release(acquire);
        }
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public int delete(String lat, String lng) {
        this.__db.assertNotSuspendingTransaction();
        // Positions 1 and 2 are lat and lng; as in updateLength, a null for either deletes
        // nothing.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDelete.acquire();
        if (lat == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, lat);
        }
        if (lng == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, lng);
        }
        this.__db.beginTransaction();
        try {
            // The result is the number of rows removed.
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(acquire);
        }
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public int deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // There is nothing to bind: the statement empties the table and returns how many rows it
        // removed, which is 0 for a table that is already empty.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public Cursor findAll() {
        // Runs outside any transaction and returns every row with all six columns, in no stated
        // order; the caller owns the Cursor and must close it.
        return this.__db.query(RoomSQLiteQuery.acquire("SELECT lat, lng, path, updateTime, lastModified, length from poishapeinfotable", 0));
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public Cursor findPath(String lat, String lng) {
        // Only path and length come back, as cursor columns 0 and 1. An empty cursor means no row
        // has this lat/lng, and a null argument always gives an empty cursor.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT path, length from poishapeinfotable WHERE lat = ? AND lng = ?", 2);
        if (lat == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, lat);
        }
        if (lng == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, lng);
        }
        return this.__db.query(acquire);
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public Cursor findUpdateTime(String lat, String lng) {
        // Returns updateTime and then lastModified for the lat/lng pair, with the same null and
        // empty-cursor rules as findPath.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT updateTime, lastModified from poishapeinfotable WHERE lat = ? AND lng = ?", 2);
        if (lat == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, lat);
        }
        if (lng == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, lng);
        }
        return this.__db.query(acquire);
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public Cursor find(String lat, String lng) {
        // Full-row version of findPath, with the columns in the same order as findAll.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT lat, lng, path, updateTime, lastModified, length from poishapeinfotable WHERE lat = ? AND lng = ?", 2);
        if (lat == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, lat);
        }
        if (lng == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, lng);
        }
        return this.__db.query(acquire);
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public Cursor totalSize() {
        // Yields a single row whose one column is aliased length. On an empty table, SQL sum gives
        // NULL rather than 0, so check isNull before reading the value.
        return this.__db.query(RoomSQLiteQuery.acquire("SELECT sum(length) length from poishapeinfotable", 0));
    }

    @Override // jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
    public Cursor findLength(long time) {
        // Picks rows strictly older than time, oldest first. For time 1000, rows with updateTime
        // 999 and 500 come back as 500 then 999, while a row at 1000 is left out.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT lat, lng, length, updateTime from poishapeinfotable WHERE updateTime < ? ORDER BY updateTime", 1);
        acquire.bindLong(1, time);
        return this.__db.query(acquire);
    }

    /**
     * Room asks for the type converters this DAO needs; the table needs none, so the list is
     * empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
