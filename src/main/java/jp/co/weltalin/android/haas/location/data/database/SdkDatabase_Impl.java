// Written by Room 2.6.1's annotation processor (run once by hand against this package's entities and
// DAOs, as the Maven build has no annotation processing); it runs on the room-runtime 2.4.2 of pom.xml.
package jp.co.weltalin.android.haas.location.data.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class SdkDatabase_Impl extends SdkDatabase {
  private volatile HaasGpsDao _haasGpsDao;

  private volatile SecureHaasGpsDao _secureHaasGpsDao;

  private volatile SensorEventDao _sensorEventDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `sensor_event_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bt` INTEGER, `atm` REAL, `timestamp` INTEGER NOT NULL, `pver` TEXT, `status` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sdk_gps_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL, `time` INTEGER NOT NULL, `key_version` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `h g_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `g` TEXT NOT NULL, `acc` REAL NOT NULL, `expire_time` INTEGER NOT NULL, `time` INTEGER NOT NULL, `key_version` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7abd94471bb94a19c5eceb45248ec8b')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `sensor_event_table`");
        db.execSQL("DROP TABLE IF EXISTS `sdk_gps_table`");
        db.execSQL("DROP TABLE IF EXISTS `h g_table`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsSensorEventTable = new HashMap<String, TableInfo.Column>(6);
        _columnsSensorEventTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorEventTable.put("bt", new TableInfo.Column("bt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorEventTable.put("atm", new TableInfo.Column("atm", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorEventTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorEventTable.put("pver", new TableInfo.Column("pver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorEventTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensorEventTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSensorEventTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSensorEventTable = new TableInfo("sensor_event_table", _columnsSensorEventTable, _foreignKeysSensorEventTable, _indicesSensorEventTable);
        final TableInfo _existingSensorEventTable = TableInfo.read(db, "sensor_event_table");
        if (!_infoSensorEventTable.equals(_existingSensorEventTable)) {
          return new RoomOpenHelper.ValidationResult(false, "sensor_event_table(jp.co.weltalin.android.haas.location.data.database.SensorEventTable).\n"
                  + " Expected:\n" + _infoSensorEventTable + "\n"
                  + " Found:\n" + _existingSensorEventTable);
        }
        final HashMap<String, TableInfo.Column> _columnsSdkGpsTable = new HashMap<String, TableInfo.Column>(4);
        _columnsSdkGpsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkGpsTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkGpsTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSdkGpsTable.put("key_version", new TableInfo.Column("key_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSdkGpsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSdkGpsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSdkGpsTable = new TableInfo("sdk_gps_table", _columnsSdkGpsTable, _foreignKeysSdkGpsTable, _indicesSdkGpsTable);
        final TableInfo _existingSdkGpsTable = TableInfo.read(db, "sdk_gps_table");
        if (!_infoSdkGpsTable.equals(_existingSdkGpsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "sdk_gps_table(jp.co.weltalin.android.haas.location.data.database.HaasGpsTable).\n"
                  + " Expected:\n" + _infoSdkGpsTable + "\n"
                  + " Found:\n" + _existingSdkGpsTable);
        }
        final HashMap<String, TableInfo.Column> _columnsHGTable = new HashMap<String, TableInfo.Column>(6);
        _columnsHGTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHGTable.put("g", new TableInfo.Column("g", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHGTable.put("acc", new TableInfo.Column("acc", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHGTable.put("expire_time", new TableInfo.Column("expire_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHGTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHGTable.put("key_version", new TableInfo.Column("key_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHGTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHGTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHGTable = new TableInfo("h g_table", _columnsHGTable, _foreignKeysHGTable, _indicesHGTable);
        final TableInfo _existingHGTable = TableInfo.read(db, "h g_table");
        if (!_infoHGTable.equals(_existingHGTable)) {
          return new RoomOpenHelper.ValidationResult(false, "h g_table(jp.co.weltalin.android.haas.location.data.database.SecuredHaasGpsTable).\n"
                  + " Expected:\n" + _infoHGTable + "\n"
                  + " Found:\n" + _existingHGTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a7abd94471bb94a19c5eceb45248ec8b", "c4d4c21fd426577000a62c421be9a14f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sensor_event_table","sdk_gps_table","h g_table");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sensor_event_table`");
      _db.execSQL("DELETE FROM `sdk_gps_table`");
      _db.execSQL("DELETE FROM `h g_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HaasGpsDao.class, HaasGpsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SecureHaasGpsDao.class, SecureHaasGpsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SensorEventDao.class, SensorEventDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public HaasGpsDao getHaasGpsDao() {
    if (_haasGpsDao != null) {
      return _haasGpsDao;
    } else {
      synchronized(this) {
        if(_haasGpsDao == null) {
          _haasGpsDao = new HaasGpsDao_Impl(this);
        }
        return _haasGpsDao;
      }
    }
  }

  @Override
  public SecureHaasGpsDao getSecureHaasGpsDao() {
    if (_secureHaasGpsDao != null) {
      return _secureHaasGpsDao;
    } else {
      synchronized(this) {
        if(_secureHaasGpsDao == null) {
          _secureHaasGpsDao = new SecureHaasGpsDao_Impl(this);
        }
        return _secureHaasGpsDao;
      }
    }
  }

  @Override
  public SensorEventDao getSensorEventDao() {
    if (_sensorEventDao != null) {
      return _sensorEventDao;
    } else {
      synchronized(this) {
        if(_sensorEventDao == null) {
          _sensorEventDao = new SensorEventDao_Impl(this);
        }
        return _sensorEventDao;
      }
    }
  }
}
