/*
 * Room database with a single logs table, indexed on process_state, at schema version 1.
 * createOpenHelper builds the delegate that creates, drops, opens and validates that schema. The
 * same delegate forwards lifecycle events to the registered callbacks. getLogDao lazily builds one
 * LogDaoImpl per database. clearAllTables deletes all rows in a transaction, then checkpoints the
 * write-ahead log and vacuums the file.
 */
package jp.co.weltalin.android.yas.core;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BufferDatabase_Impl extends BufferDatabase {
    private volatile LogDao _logDao;

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room rejects this call on the main thread unless main-thread queries were allowed, since
        // the delete and VACUUM block.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `logs`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the delete is rolled
            // back.
            super.endTransaction();
            // Copies write-ahead log pages into the main database file so the following VACUUM can
            // reclaim the freed space.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views; only logs is tracked for change notifications.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "logs");
    }

    @Override // androidx.room.RoomDatabase
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 1 is the schema version. A stored version that differs is handled by migrations or,
        // where allowed, by dropAllTables then createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // id auto-increments, log may be null, and process_state and created_date are
                // required integers.
                db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log` TEXT, `process_state` INTEGER NOT NULL, `created_date` INTEGER NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_logs_process_state` ON `logs` (`process_state`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash so later opens can compare it with the expected
                // hash and detect a schema change.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3003e619953ce889cb0bdb74ebb65db9')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `logs`");
                // Callbacks are told only after the table is gone, so they see the empty schema.
                List list = BufferDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        BufferDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                List list = BufferDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        BufferDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // The connection and invalidation tracker are set up before callbacks run, so
                // callbacks see a ready database.
                BufferDatabase_Impl.this.mDatabase = db;
                BufferDatabase_Impl.this.internalInitInvalidationTracker(db);
                List list = BufferDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        BufferDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers before migrations alter tables.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase db) {
                // Expected shape: four columns with id as primary key at position 1, no foreign
                // keys and one non-unique ascending index.
                HashMap hashMap = new HashMap(4);
                hashMap.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("log", new androidx.room.util.TableInfo.Column("log", "TEXT", false, 0, null, 1));
                hashMap.put("process_state", new androidx.room.util.TableInfo.Column("process_state", "INTEGER", true, 0, null, 1));
                hashMap.put("created_date", new androidx.room.util.TableInfo.Column("created_date", "INTEGER", true, 0, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new androidx.room.util.TableInfo.Index("index_logs_process_state", false, Arrays.asList("process_state"), Arrays.asList("ASC")));
                androidx.room.util.TableInfo expected = new androidx.room.util.TableInfo("logs", hashMap, hashSet, hashSet2);
                androidx.room.util.TableInfo found = androidx.room.util.TableInfo.read(db, "logs");
                // Exact match is required; any difference in columns, types, nullability or
                // indexes fails validation with both shapes in the message.
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "logs(jp.co.weltalin.android.yas.core.BufferLogs).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "3003e619953ce889cb0bdb74ebb65db9", "372ae7a7567db603edca64abe8850816");
        // The Room helper is the SQLite callback, so its delegate receives the create, upgrade and
        // open events of the configured factory.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration helperConfiguration = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override // androidx.room.RoomDatabase
    public List<androidx.room.migration.Migration> getAutoMigrations(Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> map) {
        // No automatic migrations are declared.
        return Arrays.asList(new androidx.room.migration.Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // LogDaoImpl lists the type converters it needs, so Room can check them against those
        // supplied when building the database.
        hashMap.put(LogDao.class, LogDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override // jp.co.weltalin.android.yas.core.BufferDatabase
    LogDao getLogDao() {
        LogDao logDao;
        // Lock-free fast path; the volatile field makes a published instance visible to other
        // threads.
        if (this._logDao != null) {
            return this._logDao;
        }
        synchronized (this) {
            // Rechecked under the lock so threads racing past the first check still create only
            // one instance.
            if (this._logDao == null) {
                this._logDao = new LogDaoImpl(this);
            }
            logDao = this._logDao;
        }
        return logDao;
    }
}
