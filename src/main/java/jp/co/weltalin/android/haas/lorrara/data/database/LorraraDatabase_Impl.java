// Room's generated database class for LorraraDatabase, written by hand in the form Room 2.6.1's processor gives
// (the Maven build has no annotation processing); it runs on the room-runtime 2.4.2 of pom.xml. The tables are
// those that the tree's LorraraDao_Impl and LorraraDsbDao_Impl read and write.
package jp.co.weltalin.android.haas.lorrara.data.database;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LorraraDatabase_Impl extends LorraraDatabase {
  private volatile LorraraDao _lorraraDao;
  private volatile LorraraDsbDao _lorraraDsbDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `LorraraTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sigType` TEXT NOT NULL, `encoded` TEXT NOT NULL, `data` TEXT NOT NULL, `time` INTEGER NOT NULL, `keyVersion` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `LorraraDsbTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dataset` TEXT NOT NULL, `sdkVersion` TEXT NOT NULL, `encoded` TEXT NOT NULL, `data` TEXT NOT NULL, `serviceKey` TEXT NOT NULL, `time` INTEGER NOT NULL, `keyVersion` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '509e3dc4271f1a01909b48a902db47b8')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `LorraraTable`");
        db.execSQL("DROP TABLE IF EXISTS `LorraraDsbTable`");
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
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsLorraraTable = new HashMap<String, TableInfo.Column>(6);
        _columnsLorraraTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraTable.put("sigType", new TableInfo.Column("sigType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraTable.put("encoded", new TableInfo.Column("encoded", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraTable.put("keyVersion", new TableInfo.Column("keyVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLorraraTable = new TableInfo("LorraraTable", _columnsLorraraTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLorraraTable = TableInfo.read(db, "LorraraTable");
        if (!_infoLorraraTable.equals(_existingLorraraTable)) {
          return new RoomOpenHelper.ValidationResult(false, "LorraraTable(jp.co.weltalin.android.haas.lorrara.data.database.LorraraTable).\n"
                  + " Expected:\n" + _infoLorraraTable + "\n"
                  + " Found:\n" + _existingLorraraTable);
        }
        final HashMap<String, TableInfo.Column> _columnsLorraraDsbTable = new HashMap<String, TableInfo.Column>(8);
        _columnsLorraraDsbTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraDsbTable.put("dataset", new TableInfo.Column("dataset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraDsbTable.put("sdkVersion", new TableInfo.Column("sdkVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraDsbTable.put("encoded", new TableInfo.Column("encoded", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraDsbTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraDsbTable.put("serviceKey", new TableInfo.Column("serviceKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraDsbTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLorraraDsbTable.put("keyVersion", new TableInfo.Column("keyVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLorraraDsbTable = new TableInfo("LorraraDsbTable", _columnsLorraraDsbTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLorraraDsbTable = TableInfo.read(db, "LorraraDsbTable");
        if (!_infoLorraraDsbTable.equals(_existingLorraraDsbTable)) {
          return new RoomOpenHelper.ValidationResult(false, "LorraraDsbTable(jp.co.weltalin.android.haas.lorrara.data.database.LorraraDsbTable).\n"
                  + " Expected:\n" + _infoLorraraDsbTable + "\n"
                  + " Found:\n" + _existingLorraraDsbTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "509e3dc4271f1a01909b48a902db47b8", "4e2abe68ef21508d5be68dcdec1fb997");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LorraraTable","LorraraDsbTable");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `LorraraTable`");
      _db.execSQL("DELETE FROM `LorraraDsbTable`");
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
    _typeConvertersMap.put(LorraraDao.class, LorraraDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LorraraDsbDao.class, LorraraDsbDao_Impl.getRequiredConverters());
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
  public LorraraDao getLorraraDao() {
    if (_lorraraDao != null) {
      return _lorraraDao;
    }
    synchronized (this) {
      if (_lorraraDao == null) {
        _lorraraDao = new LorraraDao_Impl(this);
      }
      return _lorraraDao;
    }
  }

  @Override
  public LorraraDsbDao getLorraraDsbDao() {
    if (_lorraraDsbDao != null) {
      return _lorraraDsbDao;
    }
    synchronized (this) {
      if (_lorraraDsbDao == null) {
        _lorraraDsbDao = new LorraraDsbDao_Impl(this);
      }
      return _lorraraDsbDao;
    }
  }

}
