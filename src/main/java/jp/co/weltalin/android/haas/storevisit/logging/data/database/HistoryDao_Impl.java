/*
 * Stores and reads history rows in HistoryTable through Room, and for unsent rows gathers the
 * matching Wi-Fi, BLE, GPS and sensor rows into LocalPointData objects. Most suspending methods
 * pass a Callable to CoroutinesRoom.execute, while findAll and deleteAll run on the caller's
 * thread. One insertion adapter and four reusable update statements are built once in the
 * constructor and shared by every call; each statement is acquired and released around a single
 * use. findUnsentPointData reads the parent rows, collects their ids into four maps, and has four
 * relation loaders fill those maps before it pairs each parent with its children. The three
 * InTransaction methods run the interface's default bodies inside one Room transaction.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.net.wifi.ScanResult;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.google.android.gms.location.LocationResult;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData;
import jp.co.weltalin.android.haas.storevisit.logging.model.LocalPointData;

import kotlin.Unit;

import androidx.collection.LongSparseArray;

import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

public final class HistoryDao_Impl implements HistoryDao {
    /**
     * Database that every query and statement here runs against. Write paths also call
     * beginTransaction and endTransaction on it directly.
     */
    private final RoomDatabase __db;
    /**
     * Turns a HistoryTable into the bound INSERT OR REPLACE statement. Only insert uses it.
     */
    private final EntityInsertionAdapter<HistoryTable> __insertionAdapterOfHistoryTable;
    /**
     * Each SharedSQLiteStatement compiles its SQL once and hands out that same statement again.
     * Every acquire must be matched by a release, done in a finally block, so the next caller can
     * take the statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteData;
    private final SharedSQLiteStatement __preparedStmtOfDeleteSentData;
    private final SharedSQLiteStatement __preparedStmtOfUpdateSendTime;

    /**
     * Only wires the adapter and the four shared statements to roomDatabase. No SQL runs here;
     * each query is compiled and executed when a DAO method first uses it.
     */
    public HistoryDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfHistoryTable = new EntityInsertionAdapter<HistoryTable>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif turns a bound historyId of 0 into NULL, so the database picks the key and
                // insertAndReturnId reports it. For example, historyId 0 gives a fresh row, while
                // historyId 42 replaces any existing row 42 because of OR REPLACE.
                return "INSERT OR REPLACE INTO `HistoryTable` (`historyId`,`uuid`,`timelineId`,`createTime`,`sendTime`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, HistoryTable historyTable) {
                // Bind indexes must follow the column list in createQuery: 1 historyId, 2 uuid, 3
                // timelineId, 4 createTime, 5 sendTime. Reordering either one without the other
                // stores values in the wrong columns.
                supportSQLiteStatement.bindLong(1, historyTable.getHistoryId());
                // Nullable properties are bound as SQL NULL rather than a default value. A NULL
                // sendTime is what the unsent queries below select on.
                if (historyTable.getUuid() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, historyTable.getUuid());
                }
                if (historyTable.getTimelineId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, historyTable.getTimelineId().longValue());
                }
                supportSQLiteStatement.bindLong(4, historyTable.getCreateTime());
                if (historyTable.getSendTime() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, historyTable.getSendTime().longValue());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every history row goes.
                return "DELETE FROM historytable";
            }
        };
        this.__preparedStmtOfDeleteData = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The cut-off is inclusive: with to = 5000, a row with createTime 5000 is deleted
                // and a row with 5001 is kept.
                return "DELETE FROM historytable WHERE createTime <= ?";
            }
        };
        this.__preparedStmtOfDeleteSentData = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes only the rows that have a send time recorded, for example by
                // updateSendTime. Rows with a NULL sendTime stay.
                return "DELETE FROM historytable WHERE sendTime IS NOT NULL";
            }
        };
        this.__preparedStmtOfUpdateSendTime = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholder order is sendTime, from, to, and both ends of the range are
                // inclusive. There is no sendTime IS NULL filter, so rows in the range that
                // already carry a send time get the new value too.
                return "UPDATE historytable SET sendTime = ? WHERE createTime >= ? AND createTime <= ?";
            }
        };
    }

    /**
     * This DAO needs no type converters, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object find(long historyId, Continuation<? super HistoryTable> continuation) {
        // Matches one historyId. The ORDER BY only matters if several rows share that id, because
        // only the first row is read below.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM historytable WHERE historyId = ? ORDER BY createTime DESC", 1);
        statement.bindLong(1, historyId);
        // The false flag means execute does not open a transaction. The cancellation signal lets
        // cancelling the coroutine abort the running query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<HistoryTable>() {
            @Override
            public HistoryTable call() throws Exception {
                Long sendTime;
                HistoryTable historyTable = null;
                // The finally block below closes the cursor and releases the pooled query even
                // when a column lookup throws.
                Cursor cursor = DBUtil.query(HistoryDao_Impl.this.__db, statement, false, null);
                try {
                    // getColumnIndexOrThrow raises an exception when a column is missing, rather
                    // than reading from a wrong index.
                    int historyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "historyId");
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    int timelineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timelineId");
                    int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
                    int sendTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendTime");
                    // With no matching row, historyTable stays null and the coroutine resumes with
                    // null.
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(historyIdIndex);
                        String uuid = cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex);
                        Long timelineId = cursor.isNull(timelineIdIndex) ? null : Long.valueOf(cursor.getLong(timelineIdIndex));
                        long createTime = cursor.getLong(createTimeIndex);
                        if (!cursor.isNull(sendTimeIndex)) {
                            sendTime = Long.valueOf(cursor.getLong(sendTimeIndex));
                        } else {
                            sendTime = null;
                        }
                        historyTable = new HistoryTable(id, uuid, timelineId, createTime, sendTime);
                    }
                    return historyTable;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public List<HistoryTable> findAll() {
        Long sendTime;
        // Newest rows come first. The query takes zero arguments.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM historytable ORDER BY createTime DESC", 0);
        // This method reads on the caller's thread. The assertion stops it from being called
        // inside a suspending Room transaction, where a plain blocking call could deadlock.
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            int historyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "historyId");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int timelineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timelineId");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int sendTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendTime");
            // The list is sized from the row count. An empty table gives an empty list, not null.
            ArrayList<HistoryTable> historyTables = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(historyIdIndex);
                String uuid = cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex);
                Long timelineId = cursor.isNull(timelineIdIndex) ? null : Long.valueOf(cursor.getLong(timelineIdIndex));
                long createTime = cursor.getLong(createTimeIndex);
                if (!cursor.isNull(sendTimeIndex)) {
                    sendTime = Long.valueOf(cursor.getLong(sendTimeIndex));
                } else {
                    sendTime = null;
                }
                historyTables.add(new HistoryTable(id, uuid, timelineId, createTime, sendTime));
            }
            return historyTables;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Object findOldestUnsentHistoryTime(Continuation<? super Long> continuation) {
        // Only createTime is selected, and LIMIT 1 keeps the smallest unsent value. For rows (100,
        // sent), (200, unsent) and (300, unsent), the result is 200.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT createTime FROM historytable WHERE sendTime IS NULL ORDER BY createTime ASC LIMIT 1", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                Long createTime = null;
                Cursor cursor = DBUtil.query(HistoryDao_Impl.this.__db, statement, false, null);
                try {
                    if (cursor.moveToFirst()) {
                        // Column 0 is createTime, the only column in this SELECT.
                        if (!cursor.isNull(0)) {
                            createTime = Long.valueOf(cursor.getLong(0));
                        }
                    }
                    // Stays null when no row has a NULL sendTime, so callers see null for "nothing
                    // pending".
                    return createTime;
                } finally {
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object findUnsentPointData(long from, long to, Continuation<? super List<LocalPointData>> continuation) {
        // Both ends of the range are inclusive and results are in ascending createTime order. With
        // from = 1000 and to = 2000, unsent rows at 1000, 1500 and 2000 are returned, and 2001 is
        // not.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM historytable WHERE sendTime IS NULL AND createTime >= ? AND createTime <= ? ORDER BY createTime", 2);
        statement.bindLong(1, from);
        statement.bindLong(2, to);
        // The true flag runs the Callable in Room's transaction context. The Callable also opens
        // its own transaction so the parent query and the four child queries see the same data.
        return CoroutinesRoom.execute(this.__db, true, DBUtil.createCancellationSignal(), new Callable<List<LocalPointData>>() {
            @Override
            public List<LocalPointData> call() throws Exception {
                Long sendTime;
                // endTransaction in the outer finally rolls back unless setTransactionSuccessful
                // was reached. That only happens after all five reads and the list building
                // succeed.
                HistoryDao_Impl.this.__db.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(HistoryDao_Impl.this.__db, statement, true, null);
                    try {
                        int historyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "historyId");
                        int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                        int timelineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timelineId");
                        int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
                        int sendTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sendTime");
                        // Each raw map is keyed by historyId and holds an initially empty list. A
                        // relation loader fills that list in place. The four maps are kept
                        // separate because each holds a different child type.
                        LongSparseArray wifiMap = new LongSparseArray();
                        LongSparseArray bleMap = new LongSparseArray();
                        LongSparseArray gpsMap = new LongSparseArray();
                        LongSparseArray sensorMap = new LongSparseArray();
                        // Collect the history ids so the related rows can be loaded per table
                        while (cursor.moveToNext()) {
                            long wifiKey = cursor.getLong(historyIdIndex);
                            // A historyId seen again keeps its existing list, so each parent id
                            // gets exactly one list per map.
                            if (((ArrayList) wifiMap.get(wifiKey)) == null) {
                                wifiMap.put(wifiKey, new ArrayList());
                            }
                            long bleKey = cursor.getLong(historyIdIndex);
                            if (((ArrayList) bleMap.get(bleKey)) == null) {
                                bleMap.put(bleKey, new ArrayList());
                            }
                            long gpsKey = cursor.getLong(historyIdIndex);
                            if (((ArrayList) gpsMap.get(gpsKey)) == null) {
                                gpsMap.put(gpsKey, new ArrayList());
                            }
                            long sensorKey = cursor.getLong(historyIdIndex);
                            if (((ArrayList) sensorMap.get(sensorKey)) == null) {
                                sensorMap.put(sensorKey, new ArrayList());
                            }
                        }
                        // Rewinds to before the first row so the second loop reads every parent
                        // again. Without this, moveToNext would return false at once and the
                        // result would be empty.
                        cursor.moveToPosition(-1);
                        // The loaders must finish before the second pass, because that pass reads
                        // the lists they fill. They run their own queries while this cursor stays
                        // open.
                        HistoryDao_Impl.this.__fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseWifiTable(wifiMap);
                        HistoryDao_Impl.this.__fetchRelationshipBleTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseBleTable(bleMap);
                        HistoryDao_Impl.this.__fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseGpsTable(gpsMap);
                        HistoryDao_Impl.this.__fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseSensorTable(sensorMap);
                        // One LocalPointData is produced per parent row, in the cursor's
                        // createTime order.
                        ArrayList<LocalPointData> pointDataList = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            HistoryTable historyTable = null;
                            // A HistoryTable is built only when at least one of the five columns
                            // is non-null. Otherwise null is passed to LocalPointData.
                            if (!(cursor.isNull(historyIdIndex) && cursor.isNull(uuidIndex) && cursor.isNull(timelineIdIndex) && cursor.isNull(createTimeIndex) && cursor.isNull(sendTimeIndex))) {
                                long id = cursor.getLong(historyIdIndex);
                                String uuid = cursor.isNull(uuidIndex) ? null : cursor.getString(uuidIndex);
                                Long timelineId = cursor.isNull(timelineIdIndex) ? null : Long.valueOf(cursor.getLong(timelineIdIndex));
                                long createTime = cursor.getLong(createTimeIndex);
                                if (cursor.isNull(sendTimeIndex)) {
                                    sendTime = null;
                                } else {
                                    sendTime = Long.valueOf(cursor.getLong(sendTimeIndex));
                                }
                                historyTable = new HistoryTable(id, uuid, timelineId, createTime, sendTime);
                            }
                            // Falls back to a new empty list when the map has no entry, so every
                            // LocalPointData receives four non-null lists.
                            ArrayList wifiList = (ArrayList) wifiMap.get(cursor.getLong(historyIdIndex));
                            if (wifiList == null) {
                                wifiList = new ArrayList();
                            }
                            ArrayList bleList = (ArrayList) bleMap.get(cursor.getLong(historyIdIndex));
                            if (bleList == null) {
                                bleList = new ArrayList();
                            }
                            ArrayList gpsList = (ArrayList) gpsMap.get(cursor.getLong(historyIdIndex));
                            if (gpsList == null) {
                                gpsList = new ArrayList();
                            }
                            ArrayList sensorList = (ArrayList) sensorMap.get(cursor.getLong(historyIdIndex));
                            if (sensorList == null) {
                                sensorList = new ArrayList();
                            }
                            // For example, history 7 with two Wi-Fi rows and no BLE rows yields a
                            // wifiList of two WifiTable items and an empty bleList.
                            pointDataList.add(new LocalPointData(historyTable, wifiList, bleList, gpsList, sensorList));
                        }
                        HistoryDao_Impl.this.__db.setTransactionSuccessful();
                        return pointDataList;
                    } finally {
                        cursor.close();
                        statement.release();
                    }
                } finally {
                    HistoryDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Fills the lists held in map with BleTable rows whose historyId is one of the map's keys, and
     * returns nothing. An empty map runs no query.
     */
    private void __fetchRelationshipBleTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseBleTable(LongSparseArray<ArrayList<BleTable>> map) {
        if (!map.isEmpty()) {
            // Large key sets are queried in batches of at most 999 keys
            if (map.size() > 999) {
                // Worked example: 2500 keys go out as 999, 999 and then 502. Each recursive call
                // sees at most 999 keys and so takes the single-query path below. The batch holds
                // the same list objects as map, so rows added inside the recursive call appear in
                // the caller's lists.
                LongSparseArray<ArrayList<BleTable>> batch = new LongSparseArray<>(999);
                int size = map.size();
                int index = 0;
                int batchSize = 0;
                while (index < size) {
                    batch.put(map.keyAt(index), map.valueAt(index));
                    index++;
                    batchSize++;
                    if (batchSize == 999) {
                        __fetchRelationshipBleTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseBleTable(batch);
                        batch = new LongSparseArray<>(999);
                        batchSize = 0;
                    }
                }
                // Flushes the final partial batch. When the size is an exact multiple of 999, for
                // example 1998, batchSize is 0 here and no extra call is made.
                if (batchSize > 0) {
                    __fetchRelationshipBleTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseBleTable(batch);
                    return;
                }
                return;
            }
            // Builds an IN list with one placeholder per key; three keys give "IN (?,?,?)".
            StringBuilder builder = StringUtil.newStringBuilder();
            builder.append("SELECT `historyId`,`name`,`address`,`rssi`,`adv`,`timestamp` FROM `BleTable` WHERE `historyId` IN (");
            int keyCount = map.size();
            StringUtil.appendPlaceholders(builder, keyCount);
            builder.append(")");
            // The argument count equals keyCount. Keys are bound from index 1 in the map's key
            // order.
            RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), keyCount + 0);
            int argIndex = 1;
            for (int i = 0; i < map.size(); i++) {
                statement.bindLong(argIndex, map.keyAt(i));
                argIndex++;
            }
            Cursor cursor = DBUtil.query(this.__db, statement, false, null);
            try {
                // getColumnIndex returns -1 when the column is absent. In that case no rows are
                // added and every list stays empty.
                int historyIdIndex = CursorUtil.getColumnIndex(cursor, "historyId");
                if (historyIdIndex != -1) {
                    while (cursor.moveToNext()) {
                        // A row whose historyId is not a key in this map is skipped.
                        ArrayList<BleTable> bleTables = map.get(cursor.getLong(historyIdIndex));
                        if (bleTables != null) {
                            // Reads go by position in the SELECT order: 0 historyId, 1 name, 2
                            // address, 3 rssi, 4 adv, 5 timestamp. Changing the SELECT list
                            // requires changing these indexes as well.
                            long historyId = cursor.getLong(0);
                            String adv = null;
                            String name = cursor.isNull(1) ? null : cursor.getString(1);
                            String address = cursor.isNull(2) ? null : cursor.getString(2);
                            int rssi = cursor.getInt(3);
                            if (!cursor.isNull(4)) {
                                adv = cursor.getString(4);
                            }
                            bleTables.add(new BleTable(historyId, name, address, rssi, adv, cursor.getLong(5)));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Fills the lists in map with GpsTable rows. It uses the same 999-key batching and placeholder
     * building as the BLE loader, and does nothing for an empty map.
     */
    private void __fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseGpsTable(LongSparseArray<ArrayList<GpsTable>> map) {
        if (!map.isEmpty()) {
            // Large key sets are queried in batches of at most 999 keys
            if (map.size() > 999) {
                LongSparseArray<ArrayList<GpsTable>> batch = new LongSparseArray<>(999);
                int size = map.size();
                int index = 0;
                int batchSize = 0;
                while (index < size) {
                    batch.put(map.keyAt(index), map.valueAt(index));
                    index++;
                    batchSize++;
                    if (batchSize == 999) {
                        __fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseGpsTable(batch);
                        batch = new LongSparseArray<>(999);
                        batchSize = 0;
                    }
                }
                if (batchSize > 0) {
                    __fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseGpsTable(batch);
                    return;
                }
                return;
            }
            StringBuilder builder = StringUtil.newStringBuilder();
            builder.append("SELECT `historyId`,`lat`,`lng`,`altitude`,`bearing`,`speed`,`accuracy`,`horizontalAccuracy`,`timestamp` FROM `GpsTable` WHERE `historyId` IN (");
            int keyCount = map.size();
            StringUtil.appendPlaceholders(builder, keyCount);
            builder.append(")");
            RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), keyCount + 0);
            int argIndex = 1;
            for (int i = 0; i < map.size(); i++) {
                statement.bindLong(argIndex, map.keyAt(i));
                argIndex++;
            }
            Cursor cursor = DBUtil.query(this.__db, statement, false, null);
            try {
                int historyIdIndex = CursorUtil.getColumnIndex(cursor, "historyId");
                if (historyIdIndex != -1) {
                    while (cursor.moveToNext()) {
                        ArrayList<GpsTable> gpsTables = map.get(cursor.getLong(historyIdIndex));
                        if (gpsTables != null) {
                            // Reads go by position in the SELECT: 0 historyId, 1 to 3 lat, lng and
                            // altitude as doubles, 4 to 7 bearing, speed, accuracy and
                            // horizontalAccuracy as floats, 8 timestamp. None are null-checked, so
                            // all are read as primitives.
                            gpsTables.add(new GpsTable(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6), cursor.getFloat(7), cursor.getLong(8)));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Fills the lists in map with SensorTable rows, using the same 999-key batching as the other
     * loaders. The Float locals are declared once and reassigned for each row.
     */
    private void __fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseSensorTable(LongSparseArray<ArrayList<SensorTable>> map) {
        Float pressure;
        Float accelerometerX;
        Float accelerometerY;
        Float accelerometerZ;
        Float magneticX;
        Float magneticY;
        Float magneticZ;
        if (!map.isEmpty()) {
            // Large key sets are queried in batches of at most 999 keys
            if (map.size() > 999) {
                LongSparseArray<ArrayList<SensorTable>> batch = new LongSparseArray<>(999);
                int size = map.size();
                int index = 0;
                int batchSize = 0;
                while (index < size) {
                    batch.put(map.keyAt(index), map.valueAt(index));
                    index++;
                    batchSize++;
                    if (batchSize == 999) {
                        __fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseSensorTable(batch);
                        batch = new LongSparseArray<>(999);
                        batchSize = 0;
                    }
                }
                if (batchSize > 0) {
                    __fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseSensorTable(batch);
                    return;
                }
                return;
            }
            StringBuilder builder = StringUtil.newStringBuilder();
            builder.append("SELECT `historyId`,`pressure`,`accelerometerX`,`accelerometerY`,`accelerometerZ`,`magneticX`,`magneticY`,`magneticZ`,`timestamp` FROM `SensorTable` WHERE `historyId` IN (");
            int keyCount = map.size();
            StringUtil.appendPlaceholders(builder, keyCount);
            builder.append(")");
            RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), keyCount + 0);
            int argIndex = 1;
            for (int i = 0; i < map.size(); i++) {
                statement.bindLong(argIndex, map.keyAt(i));
                argIndex++;
            }
            Cursor cursor = DBUtil.query(this.__db, statement, false, null);
            try {
                // An absent historyId column gives -1, and then no sensor rows are added.
                int historyIdIndex = CursorUtil.getColumnIndex(cursor, "historyId");
                if (historyIdIndex != -1) {
                    while (cursor.moveToNext()) {
                        ArrayList<SensorTable> sensorTables = map.get(cursor.getLong(historyIdIndex));
                        if (sensorTables != null) {
                            // Each of the seven readings in columns 1 to 7 becomes null when its
                            // column is NULL, so a missing reading stays distinct from 0.
                            long historyId = cursor.getLong(0);
                            if (cursor.isNull(1)) {
                                pressure = null;
                            } else {
                                pressure = Float.valueOf(cursor.getFloat(1));
                            }
                            if (cursor.isNull(2)) {
                                accelerometerX = null;
                            } else {
                                accelerometerX = Float.valueOf(cursor.getFloat(2));
                            }
                            if (cursor.isNull(3)) {
                                accelerometerY = null;
                            } else {
                                accelerometerY = Float.valueOf(cursor.getFloat(3));
                            }
                            if (cursor.isNull(4)) {
                                accelerometerZ = null;
                            } else {
                                accelerometerZ = Float.valueOf(cursor.getFloat(4));
                            }
                            if (cursor.isNull(5)) {
                                magneticX = null;
                            } else {
                                magneticX = Float.valueOf(cursor.getFloat(5));
                            }
                            if (cursor.isNull(6)) {
                                magneticY = null;
                            } else {
                                magneticY = Float.valueOf(cursor.getFloat(6));
                            }
                            if (cursor.isNull(7)) {
                                magneticZ = null;
                            } else {
                                magneticZ = Float.valueOf(cursor.getFloat(7));
                            }
                            // Column 8 is timestamp, the last column in the SELECT, and it is read
                            // as a primitive long.
                            long timestamp = cursor.getLong(8);
                            sensorTables.add(new SensorTable(historyId, pressure, accelerometerX, accelerometerY, accelerometerZ, magneticX, magneticY, magneticZ, timestamp));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Fills the lists in map with WifiTable rows, using the same batching and IN-list building as
     * the other loaders. An empty map runs no query.
     */
    private void __fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseWifiTable(LongSparseArray<ArrayList<WifiTable>> map) {
        if (!map.isEmpty()) {
            // Large key sets are queried in batches of at most 999 keys
            if (map.size() > 999) {
                LongSparseArray<ArrayList<WifiTable>> batch = new LongSparseArray<>(999);
                int size = map.size();
                int index = 0;
                int batchSize = 0;
                while (index < size) {
                    batch.put(map.keyAt(index), map.valueAt(index));
                    index++;
                    batchSize++;
                    if (batchSize == 999) {
                        __fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseWifiTable(batch);
                        batch = new LongSparseArray<>(999);
                        batchSize = 0;
                    }
                }
                if (batchSize > 0) {
                    __fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitLoggingDataDatabaseWifiTable(batch);
                    return;
                }
                return;
            }
            StringBuilder builder = StringUtil.newStringBuilder();
            builder.append("SELECT `historyId`,`ssid`,`bssid`,`rssi`,`frequency`,`timestamp` FROM `WifiTable` WHERE `historyId` IN (");
            int keyCount = map.size();
            StringUtil.appendPlaceholders(builder, keyCount);
            builder.append(")");
            RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), keyCount + 0);
            int argIndex = 1;
            for (int i = 0; i < map.size(); i++) {
                statement.bindLong(argIndex, map.keyAt(i));
                argIndex++;
            }
            Cursor cursor = DBUtil.query(this.__db, statement, false, null);
            try {
                int historyIdIndex = CursorUtil.getColumnIndex(cursor, "historyId");
                if (historyIdIndex != -1) {
                    while (cursor.moveToNext()) {
                        ArrayList<WifiTable> wifiTables = map.get(cursor.getLong(historyIdIndex));
                        if (wifiTables != null) {
                            // Reads go by position: 0 historyId, 1 ssid, 2 bssid, 3 rssi, 4
                            // frequency, 5 timestamp. Only ssid and bssid may come back null.
                            long historyId = cursor.getLong(0);
                            String bssid = null;
                            String ssid = cursor.isNull(1) ? null : cursor.getString(1);
                            if (!cursor.isNull(2)) {
                                bssid = cursor.getString(2);
                            }
                            wifiTables.add(new WifiTable(historyId, ssid, bssid, cursor.getInt(3), cursor.getInt(4), cursor.getLong(5)));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void deleteAll() {
        // Runs on the caller's thread in its own transaction, after the same
        // suspending-transaction guard as findAll.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The shared statement is released after the transaction ends, whether the delete
            // succeeded or threw.
            this.__preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override
    public Object deleteData(final long to, Continuation<? super Unit> continuation) {
        // This call passes no cancellation signal, unlike the queries above. The value of to is
        // bound before the transaction starts, and rows with createTime less than or equal to to
        // are removed.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = HistoryDao_Impl.this.__preparedStmtOfDeleteData.acquire();
                statement.bindLong(1, to);
                HistoryDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    HistoryDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    HistoryDao_Impl.this.__db.endTransaction();
                    HistoryDao_Impl.this.__preparedStmtOfDeleteData.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteSentData(Continuation<? super Unit> continuation) {
        // Deletes the rows that have a sendTime in one transaction. The statement is released in
        // finally even if the delete throws.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = HistoryDao_Impl.this.__preparedStmtOfDeleteSentData.acquire();
                HistoryDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    HistoryDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    HistoryDao_Impl.this.__db.endTransaction();
                    HistoryDao_Impl.this.__preparedStmtOfDeleteSentData.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final HistoryTable historyTable, Continuation<? super Long> continuation) {
        // Resumes with the row id reported by insertAndReturnId. When historyTable's id is 0, that
        // is the id the database assigned.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                HistoryDao_Impl.this.__db.beginTransaction();
                try {
                    long insertedId = HistoryDao_Impl.this.__insertionAdapterOfHistoryTable.insertAndReturnId(historyTable);
                    HistoryDao_Impl.this.__db.setTransactionSuccessful();
                    return insertedId;
                } finally {
                    HistoryDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateSendTime(final long from, final long to, final long sendTime, Continuation<? super Integer> continuation) {
        // Resumes with the number of rows changed. For three rows with createTime 100, 200 and
        // 300, and from = 150, to = 300, the result is 2.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SupportSQLiteStatement statement = HistoryDao_Impl.this.__preparedStmtOfUpdateSendTime.acquire();
                // Binding follows the placeholder order of the UPDATE: 1 sendTime, 2 from, 3 to.
                statement.bindLong(1, sendTime);
                statement.bindLong(2, from);
                statement.bindLong(3, to);
                HistoryDao_Impl.this.__db.beginTransaction();
                try {
                    int updatedRows = statement.executeUpdateDelete();
                    HistoryDao_Impl.this.__db.setTransactionSuccessful();
                    return updatedRows;
                } finally {
                    HistoryDao_Impl.this.__db.endTransaction();
                    HistoryDao_Impl.this.__preparedStmtOfUpdateSendTime.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertHistoryAndSensorInTransaction(SdkDatabase sdkDatabase, List<ScanResult> wifiList, List<android.bluetooth.le.ScanResult> bleList, LocationResult locationResult, SerializeSensorData sensorData, long createTime, Continuation<? super Long> continuation) {
        // withTransaction runs the interface's default body, reached through
        // HistoryDao.DefaultImpls, with this DAO and sdkDatabase. All the writes it makes commit
        // or roll back together, and the continuation resumes with that body's Long result.
        return RoomDatabaseKt.withTransaction(this.__db, transactionContinuation -> HistoryDao.DefaultImpls.insertHistoryAndSensorInTransaction(this, sdkDatabase, wifiList, bleList, locationResult, sensorData, createTime, transactionContinuation), continuation);
    }

    @Override
    public Object deleteDataInTransaction(SdkDatabase sdkDatabase, long timeThreshold, Continuation<? super Unit> continuation) {
        // Runs the default deleteDataInTransaction body with timeThreshold inside one suspending
        // transaction, so its deletions succeed or fail as a unit.
        return RoomDatabaseKt.withTransaction(this.__db, transactionContinuation -> HistoryDao.DefaultImpls.deleteDataInTransaction(this, sdkDatabase, timeThreshold, transactionContinuation), continuation);
    }

    @Override
    public Object deleteSentDataInTransaction(SdkDatabase sdkDatabase, Continuation<? super Unit> continuation) {
        // Runs the default deleteSentDataInTransaction body inside one suspending transaction, so
        // its deletions succeed or fail as a unit.
        return RoomDatabaseKt.withTransaction(this.__db, transactionContinuation -> HistoryDao.DefaultImpls.deleteSentDataInTransaction(this, sdkDatabase, transactionContinuation), continuation);
    }
}
