// Room's generated database class for SdkDatabase, written by hand in the form Room 2.6.1's processor gives
// (the Maven build has no annotation processing); it runs on the room-runtime 2.4.2 of pom.xml. The tables are
// those that HistoryDao_Impl, GpsDao_Impl, SensorDao_Impl and DBExecutor's migrations name.
package jp.co.weltalin.android.haas.storevisit.logging.data.database;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SdkDatabase_Impl extends SdkDatabase {
  private volatile HistoryDao _historyDao;
  private volatile WifiDao _wifiDao;
  private volatile BleDao _bleDao;
  private volatile GpsDao _gpsDao;
  private volatile SensorDao _sensorDao;
  private volatile ActRecognitionDao _actRecognitionDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryTable` (`historyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT, `timelineId` INTEGER, `createTime` INTEGER NOT NULL, `sendTime` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `WifiTable` (`historyId` INTEGER NOT NULL, `ssid` TEXT NOT NULL, `bssid` TEXT NOT NULL, `rssi` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BleTable` (`historyId` INTEGER NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `rssi` INTEGER NOT NULL, `adv` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`historyId`, `address`), FOREIGN KEY(`historyId`) REFERENCES `HistoryTable`(`historyId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `GpsTable` (`historyId` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `altitude` REAL NOT NULL, `bearing` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `horizontalAccuracy` REAL NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`historyId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SensorTable` (`historyId` INTEGER NOT NULL, `pressure` REAL, `accelerometerX` REAL, `accelerometerY` REAL, `accelerometerZ` REAL, `magneticX` REAL, `magneticY` REAL, `magneticZ` REAL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`historyId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `act_recognition` (`actRecognitionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activityType` INTEGER NOT NULL, `transitionType` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '55905479650c1ddee67da349b5e7c2ad')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `HistoryTable`");
        db.execSQL("DROP TABLE IF EXISTS `WifiTable`");
        db.execSQL("DROP TABLE IF EXISTS `BleTable`");
        db.execSQL("DROP TABLE IF EXISTS `GpsTable`");
        db.execSQL("DROP TABLE IF EXISTS `SensorTable`");
        db.execSQL("DROP TABLE IF EXISTS `act_recognition`");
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
        db.execSQL("PRAGMA foreign_keys = ON");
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
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsHistoryTable = new HashMap<String, TableInfo.Column>(5);
        _columnsHistoryTable.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryTable.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryTable.put("timelineId", new TableInfo.Column("timelineId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryTable.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryTable.put("sendTime", new TableInfo.Column("sendTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoHistoryTable = new TableInfo("HistoryTable", _columnsHistoryTable, _foreignKeysHistoryTable, new HashSet<TableInfo.Index>(0));
        final TableInfo _existingHistoryTable = TableInfo.read(db, "HistoryTable");
        if (!_infoHistoryTable.equals(_existingHistoryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "HistoryTable(jp.co.weltalin.android.haas.storevisit.logging.data.database.HistoryTable).\n"
                  + " Expected:\n" + _infoHistoryTable + "\n"
                  + " Found:\n" + _existingHistoryTable);
        }
        final HashMap<String, TableInfo.Column> _columnsWifiTable = new HashMap<String, TableInfo.Column>(6);
        _columnsWifiTable.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiTable.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiTable.put("bssid", new TableInfo.Column("bssid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiTable.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiTable.put("frequency", new TableInfo.Column("frequency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWifiTable = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoWifiTable = new TableInfo("WifiTable", _columnsWifiTable, _foreignKeysWifiTable, new HashSet<TableInfo.Index>(0));
        final TableInfo _existingWifiTable = TableInfo.read(db, "WifiTable");
        if (!_infoWifiTable.equals(_existingWifiTable)) {
          return new RoomOpenHelper.ValidationResult(false, "WifiTable(jp.co.weltalin.android.haas.storevisit.logging.data.database.WifiTable).\n"
                  + " Expected:\n" + _infoWifiTable + "\n"
                  + " Found:\n" + _existingWifiTable);
        }
        final HashMap<String, TableInfo.Column> _columnsBleTable = new HashMap<String, TableInfo.Column>(6);
        _columnsBleTable.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBleTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBleTable.put("address", new TableInfo.Column("address", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBleTable.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBleTable.put("adv", new TableInfo.Column("adv", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBleTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBleTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysBleTable.add(new TableInfo.ForeignKey("HistoryTable", "CASCADE", "NO ACTION", Arrays.asList("historyId"), Arrays.asList("historyId")));
        final TableInfo _infoBleTable = new TableInfo("BleTable", _columnsBleTable, _foreignKeysBleTable, new HashSet<TableInfo.Index>(0));
        final TableInfo _existingBleTable = TableInfo.read(db, "BleTable");
        if (!_infoBleTable.equals(_existingBleTable)) {
          return new RoomOpenHelper.ValidationResult(false, "BleTable(jp.co.weltalin.android.haas.storevisit.logging.data.database.BleTable).\n"
                  + " Expected:\n" + _infoBleTable + "\n"
                  + " Found:\n" + _existingBleTable);
        }
        final HashMap<String, TableInfo.Column> _columnsGpsTable = new HashMap<String, TableInfo.Column>(9);
        _columnsGpsTable.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("horizontalAccuracy", new TableInfo.Column("horizontalAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsTable = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoGpsTable = new TableInfo("GpsTable", _columnsGpsTable, _foreignKeysGpsTable, new HashSet<TableInfo.Index>(0));
        final TableInfo _existingGpsTable = TableInfo.read(db, "GpsTable");
        if (!_infoGpsTable.equals(_existingGpsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "GpsTable(jp.co.weltalin.android.haas.storevisit.logging.data.database.GpsTable).\n"
                  + " Expected:\n" + _infoGpsTable + "\n"
                  + " Found:\n" + _existingGpsTable);
        }
        final HashMap<String, TableInfo.Column> _columnsSensorTable = new HashMap<String, TableInfo.Column>(9);
        _columnsSensorTable.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("pressure", new TableInfo.Column("pressure", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("accelerometerX", new TableInfo.Column("accelerometerX", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("accelerometerY", new TableInfo.Column("accelerometerY", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("accelerometerZ", new TableInfo.Column("accelerometerZ", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("magneticX", new TableInfo.Column("magneticX", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("magneticY", new TableInfo.Column("magneticY", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("magneticZ", new TableInfo.Column("magneticZ", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSensorTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSensorTable = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoSensorTable = new TableInfo("SensorTable", _columnsSensorTable, _foreignKeysSensorTable, new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSensorTable = TableInfo.read(db, "SensorTable");
        if (!_infoSensorTable.equals(_existingSensorTable)) {
          return new RoomOpenHelper.ValidationResult(false, "SensorTable(jp.co.weltalin.android.haas.storevisit.logging.data.database.SensorTable).\n"
                  + " Expected:\n" + _infoSensorTable + "\n"
                  + " Found:\n" + _existingSensorTable);
        }
        final HashMap<String, TableInfo.Column> _columnsActRecognitionTable = new HashMap<String, TableInfo.Column>(4);
        _columnsActRecognitionTable.put("actRecognitionId", new TableInfo.Column("actRecognitionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActRecognitionTable.put("activityType", new TableInfo.Column("activityType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActRecognitionTable.put("transitionType", new TableInfo.Column("transitionType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActRecognitionTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActRecognitionTable = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoActRecognitionTable = new TableInfo("act_recognition", _columnsActRecognitionTable, _foreignKeysActRecognitionTable, new HashSet<TableInfo.Index>(0));
        final TableInfo _existingActRecognitionTable = TableInfo.read(db, "act_recognition");
        if (!_infoActRecognitionTable.equals(_existingActRecognitionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "act_recognition(jp.co.weltalin.android.haas.storevisit.logging.data.database.ActRecognitionTable).\n"
                  + " Expected:\n" + _infoActRecognitionTable + "\n"
                  + " Found:\n" + _existingActRecognitionTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "55905479650c1ddee67da349b5e7c2ad", "38ca3cf9219473518e6ce8b6146b8562");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HistoryTable","WifiTable","BleTable","GpsTable","SensorTable","act_recognition");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      super.beginTransaction();
      _db.execSQL("DELETE FROM `HistoryTable`");
      _db.execSQL("DELETE FROM `WifiTable`");
      _db.execSQL("DELETE FROM `BleTable`");
      _db.execSQL("DELETE FROM `GpsTable`");
      _db.execSQL("DELETE FROM `SensorTable`");
      _db.execSQL("DELETE FROM `act_recognition`");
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
    _typeConvertersMap.put(HistoryDao.class, HistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GpsDao.class, GpsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SensorDao.class, SensorDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public HistoryDao getHistoryDao() {
    if (_historyDao != null) {
      return _historyDao;
    }
    synchronized (this) {
      if (_historyDao == null) {
        _historyDao = new HistoryDao_Impl(this);
      }
      return _historyDao;
    }
  }

  @Override
  public WifiDao getWifiDao() {
    if (_wifiDao != null) {
      return _wifiDao;
    }
    synchronized (this) {
      if (_wifiDao == null) {
        _wifiDao = new WifiDao_Impl(this);
      }
      return _wifiDao;
    }
  }

  @Override
  public BleDao getBleDao() {
    if (_bleDao != null) {
      return _bleDao;
    }
    synchronized (this) {
      if (_bleDao == null) {
        _bleDao = new BleDao_Impl(this);
      }
      return _bleDao;
    }
  }

  @Override
  public GpsDao getGpsDao() {
    if (_gpsDao != null) {
      return _gpsDao;
    }
    synchronized (this) {
      if (_gpsDao == null) {
        _gpsDao = new GpsDao_Impl(this);
      }
      return _gpsDao;
    }
  }

  @Override
  public SensorDao getSensorDao() {
    if (_sensorDao != null) {
      return _sensorDao;
    }
    synchronized (this) {
      if (_sensorDao == null) {
        _sensorDao = new SensorDao_Impl(this);
      }
      return _sensorDao;
    }
  }

  @Override
  public ActRecognitionDao getActRecognitionDao() {
    if (_actRecognitionDao != null) {
      return _actRecognitionDao;
    }
    synchronized (this) {
      if (_actRecognitionDao == null) {
        _actRecognitionDao = new ActRecognitionDao_Impl(this);
      }
      return _actRecognitionDao;
    }
  }

}
