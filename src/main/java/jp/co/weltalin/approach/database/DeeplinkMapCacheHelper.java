/*
 * Caches JSON deeplink maps in a SQLite table with one row per domain, each stamped with its
 * insertion time in milliseconds, and reads them back subject to a time-to-live. insertOrReplace
 * writes every top-level key of a list's JSON object as a row inside one transaction, replacing
 * any earlier row for that domain. selectMaps and isExpired query by domain and compare created_at
 * with the current clock. The methods that run SQL take one static lock, directly or through
 * createTable and dropTable, so those statements from different threads do not interleave inside
 * this class.
 */
package jp.co.weltalin.approach.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

import jp.co.weltalin.approach.ApproachLogger;
import jp.co.weltalin.approach.data.DeeplinkMapDataList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeeplinkMapCacheHelper {

    public static final String COLUMN_NAME_DOMAIN = "domain";
    public static final String COLUMN_NAME_JSON = "json";
    public static final String COLUMN_NAME_CREATED_AT = "created_at";

    private static final String TAG = "DeeplinkMapCacheHelper";
    private static final Object sLock = new Object();

    private static final String TABLE_NAME = "mapcache";
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INTEGER = " INTEGER";
    private static final String SEP = ",";

    /**
     * Making domain the primary key is what lets the CONFLICT_REPLACE insert below overwrite an
     * existing row instead of adding a second one.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_DOMAIN + TYPE_TEXT + " PRIMARY KEY" + SEP +
                    COLUMN_NAME_JSON + TYPE_TEXT + SEP +
                    COLUMN_NAME_CREATED_AT + TYPE_INTEGER +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static final String SQL_INSERT_ENTRIES =
            "INSERT INTO " + TABLE_NAME + " VALUES(?, ?, ?)";

    private DeeplinkMapCacheHelper() {
    }

    public static void createTable(SQLiteDatabase db) {

        synchronized (sLock) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }
    }

    public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        throw new UnsupportedOperationException("Method has not yet been implemented");
    }

    public static void dropTable(SQLiteDatabase db) {

        synchronized (sLock) {
            db.execSQL(SQL_DELETE_ENTRIES);
        }
    }

    /**
     * Drops and recreates the table in one transaction, emptying the cache; if anything throws,
     * the error is logged and the transaction ends without being marked successful, so SQLite
     * rolls the drop back.
     */
    public static void resetTable(SQLiteDatabase db) {

        try {
            db.beginTransaction();
            dropTable(db);
            createTable(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ApproachLogger.e(TAG, e.getMessage());
        } finally {
            // The inTransaction check keeps endTransaction from running when beginTransaction
            // itself failed.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns TRUE once every row is committed, or FALSE if any step threw, in which case no row
     * from this call is kept. For example, an object {"a":[...],"b":[...]} yields two rows,
     * domains a and b, each stamped with the time it was written.
     */
    public static Boolean insertOrReplace(SQLiteDatabase db, DeeplinkMapDataList dataList) {

        synchronized (sLock) {
            try {
                db.beginTransaction();
                JSONObject jsonObj = dataList.getValue();
                Iterator iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    ContentValues contentValues = new ContentValues();
                    String domain = (String) iterator.next();
                    contentValues.put(COLUMN_NAME_DOMAIN, domain);
                    // opt returns the raw value for the key, and toString turns it into JSON text
                    // that selectMaps later parses back with new JSONArray.
                    String json = jsonObj.opt(domain).toString();
                    contentValues.put(COLUMN_NAME_JSON, json);
                    contentValues.put(COLUMN_NAME_CREATED_AT, System.currentTimeMillis());
                    db.insertWithOnConflict(TABLE_NAME, null, contentValues,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
                return Boolean.TRUE;
            } catch (Exception e) {
                ApproachLogger.e(TAG, e.getMessage());
                return Boolean.FALSE;
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Returns the row whose domain equals selection as a DeeplinkMapDataList, or null when there
     * is no row, the row has expired, or reading or parsing fails. An aliveSec of zero or less
     * turns the expiry check off. Because domain is the primary key, the loop sees at most one
     * row.
     */
    public static DeeplinkMapDataList selectMaps(SQLiteDatabase db, String selection,
                                                 int aliveSec) {

        synchronized (sLock) {
            DeeplinkMapDataList deeplinkMapDataList = null;
            String[] selectionArgs = {selection};
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, null, COLUMN_NAME_DOMAIN + " = ?",
                        selectionArgs, null, null, null);
                while (cursor.moveToNext()) {
                    long createdAt = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
                    if (aliveSec > 0 && isExpired(createdAt, aliveSec)) {
                        continue;
                    }
                    String domain = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOMAIN));
                    String json = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_JSON));
                    JSONArray array = new JSONArray(json);
                    deeplinkMapDataList = new DeeplinkMapDataList(domain, array);
                }
            } catch (Exception e) {
                ApproachLogger.e(TAG, e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return deeplinkMapDataList;
        }
    }

    /**
     * Reports whether the cached row for domain is older than expirySeconds; a missing row or a
     * query error counts as expired, because result starts as true.
     */
    public static boolean isExpired(SQLiteDatabase db, String domain, int expirySeconds) {

        synchronized (sLock) {
            boolean result = true;
            String[] selectionArgs = {domain};
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, null, COLUMN_NAME_DOMAIN + " = ?",
                        selectionArgs, null, null, null);
                while (cursor.moveToNext()) {
                    long createdAt
                            = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
                    result = isExpired(createdAt, expirySeconds);
                }
            } catch (Exception e) {
                ApproachLogger.e(TAG, e.getMessage());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Example: a createdAt of 1,000,000 ms with aliveSec 60 is still alive at exactly 1,060,000
     * ms, where the difference is 0, and expired one millisecond later. The 1000L literal makes
     * the product long, so large aliveSec values cannot overflow int.
     */
    private static boolean isExpired(long createdAt, int aliveSec) {

        return (createdAt + aliveSec * 1000L - System.currentTimeMillis()) < 0;
    }
}
