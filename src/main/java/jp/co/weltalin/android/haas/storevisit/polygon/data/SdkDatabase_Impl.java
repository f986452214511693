// Written by Room 2.6.1's annotation processor (run once by hand against this package's entities and
// DAOs, as the Maven build has no annotation processing); it runs on the room-runtime 2.4.2 of pom.xml.
package jp.co.weltalin.android.haas.storevisit.polygon.data;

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
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao;
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao_Impl;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class SdkDatabase_Impl extends SdkDatabase {
  private volatile PoiShapeInfoDao _poiShapeInfoDao;

  private volatile GpsDao _gpsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `PoiShapeInfoTable` (`lat` TEXT NOT NULL, `lng` TEXT NOT NULL, `path` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, `lastModified` TEXT NOT NULL, `length` INTEGER NOT NULL, PRIMARY KEY(`lat`, `lng`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `gps_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `send_time` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '38cfbf2ca8fefe531dc4bd18d4935b4e')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `PoiShapeInfoTable`");
        db.execSQL("DROP TABLE IF EXISTS `gps_table`");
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
        final HashMap<String, TableInfo.Column> _columnsPoiShapeInfoTable = new HashMap<String, TableInfo.Column>(6);
        _columnsPoiShapeInfoTable.put("lat", new TableInfo.Column("lat", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiShapeInfoTable.put("lng", new TableInfo.Column("lng", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiShapeInfoTable.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiShapeInfoTable.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiShapeInfoTable.put("lastModified", new TableInfo.Column("lastModified", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPoiShapeInfoTable.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPoiShapeInfoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPoiShapeInfoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPoiShapeInfoTable = new TableInfo("PoiShapeInfoTable", _columnsPoiShapeInfoTable, _foreignKeysPoiShapeInfoTable, _indicesPoiShapeInfoTable);
        final TableInfo _existingPoiShapeInfoTable = TableInfo.read(db, "PoiShapeInfoTable");
        if (!_infoPoiShapeInfoTable.equals(_existingPoiShapeInfoTable)) {
          return new RoomOpenHelper.ValidationResult(false, "PoiShapeInfoTable(jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoTable).\n"
                  + " Expected:\n" + _infoPoiShapeInfoTable + "\n"
                  + " Found:\n" + _existingPoiShapeInfoTable);
        }
        final HashMap<String, TableInfo.Column> _columnsGpsTable = new HashMap<String, TableInfo.Column>(4);
        _columnsGpsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTable.put("send_time", new TableInfo.Column("send_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsTable = new TableInfo("gps_table", _columnsGpsTable, _foreignKeysGpsTable, _indicesGpsTable);
        final TableInfo _existingGpsTable = TableInfo.read(db, "gps_table");
        if (!_infoGpsTable.equals(_existingGpsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "gps_table(jp.co.weltalin.android.haas.storevisit.polygon.data.GpsTable).\n"
                  + " Expected:\n" + _infoGpsTable + "\n"
                  + " Found:\n" + _existingGpsTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "38cfbf2ca8fefe531dc4bd18d4935b4e", "9bae8959b1ccaca4ed8a2263ee9a8c6c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PoiShapeInfoTable","gps_table");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PoiShapeInfoTable`");
      _db.execSQL("DELETE FROM `gps_table`");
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
    _typeConvertersMap.put(PoiShapeInfoDao.class, PoiShapeInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GpsDao.class, GpsDao_Impl.getRequiredConverters());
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
  public PoiShapeInfoDao getPoiShapeInfoDao() {
    if (_poiShapeInfoDao != null) {
      return _poiShapeInfoDao;
    } else {
      synchronized(this) {
        if(_poiShapeInfoDao == null) {
          _poiShapeInfoDao = new PoiShapeInfoDao_Impl(this);
        }
        return _poiShapeInfoDao;
      }
    }
  }

  @Override
  public GpsDao getGpsDao() {
    if (_gpsDao != null) {
      return _gpsDao;
    } else {
      synchronized(this) {
        if(_gpsDao == null) {
          _gpsDao = new GpsDao_Impl(this);
        }
        return _gpsDao;
      }
    }
  }
}
