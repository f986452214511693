// Written by Room 2.6.1's annotation processor (run once by hand against this package's entities and
// DAOs, as the Maven build has no annotation processing); it runs on the room-runtime 2.4.2 of pom.xml.
package jp.co.weltalin.android.haas.location.data.database;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Float;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class SensorEventDao_Impl implements SensorEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SensorEventTable> __insertionAdapterOfSensorEventTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTimestamp;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  public SensorEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensorEventTable = new EntityInsertionAdapter<SensorEventTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `sensor_event_table` (`id`,`bt`,`atm`,`timestamp`,`pver`,`status`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SensorEventTable entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getBatteryTemperature() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getBatteryTemperature());
        }
        if (entity.getPressure() == null) {
          statement.bindNull(3);
        } else {
          statement.bindDouble(3, entity.getPressure());
        }
        statement.bindLong(4, entity.getTimestamp());
        if (entity.getPlayServiceVer() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlayServiceVer());
        }
        statement.bindLong(6, entity.getStatus());
      }
    };
    this.__preparedStmtOfDeleteByTimestamp = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sensor_event_table WHERE timestamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sensor_event_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM sensor_event_table WHERE status = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE sensor_event_table SET status = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final SensorEventTable[] entities,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSensorEventTable.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByTimestamp(final long expire, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTimestamp.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, expire);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByTimestamp.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByStatus(final int status, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateStatus(final int status, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<SensorEventTable>> $completion) {
    final String _sql = "SELECT * FROM sensor_event_table ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SensorEventTable>>() {
      @Override
      @NonNull
      public List<SensorEventTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBatteryTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "bt");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "atm");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPlayServiceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "pver");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final List<SensorEventTable> _result = new ArrayList<SensorEventTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SensorEventTable _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpBatteryTemperature;
            if (_cursor.isNull(_cursorIndexOfBatteryTemperature)) {
              _tmpBatteryTemperature = null;
            } else {
              _tmpBatteryTemperature = _cursor.getInt(_cursorIndexOfBatteryTemperature);
            }
            final Float _tmpPressure;
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _tmpPressure = null;
            } else {
              _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpPlayServiceVer;
            if (_cursor.isNull(_cursorIndexOfPlayServiceVer)) {
              _tmpPlayServiceVer = null;
            } else {
              _tmpPlayServiceVer = _cursor.getString(_cursorIndexOfPlayServiceVer);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item = new SensorEventTable(_tmpId,_tmpBatteryTemperature,_tmpPressure,_tmpTimestamp,_tmpPlayServiceVer,_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAsc(final int status, final int num,
      final Continuation<? super List<SensorEventTable>> $completion) {
    final String _sql = "SELECT * FROM sensor_event_table WHERE status = ? ORDER BY timestamp ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    _statement.bindLong(_argIndex, num);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SensorEventTable>>() {
      @Override
      @NonNull
      public List<SensorEventTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBatteryTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "bt");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "atm");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPlayServiceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "pver");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final List<SensorEventTable> _result = new ArrayList<SensorEventTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SensorEventTable _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpBatteryTemperature;
            if (_cursor.isNull(_cursorIndexOfBatteryTemperature)) {
              _tmpBatteryTemperature = null;
            } else {
              _tmpBatteryTemperature = _cursor.getInt(_cursorIndexOfBatteryTemperature);
            }
            final Float _tmpPressure;
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _tmpPressure = null;
            } else {
              _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpPlayServiceVer;
            if (_cursor.isNull(_cursorIndexOfPlayServiceVer)) {
              _tmpPlayServiceVer = null;
            } else {
              _tmpPlayServiceVer = _cursor.getString(_cursorIndexOfPlayServiceVer);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item = new SensorEventTable(_tmpId,_tmpBatteryTemperature,_tmpPressure,_tmpTimestamp,_tmpPlayServiceVer,_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByStatus(final int status,
      final Continuation<? super List<SensorEventTable>> $completion) {
    final String _sql = "SELECT * FROM sensor_event_table WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SensorEventTable>>() {
      @Override
      @NonNull
      public List<SensorEventTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBatteryTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "bt");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "atm");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPlayServiceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "pver");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final List<SensorEventTable> _result = new ArrayList<SensorEventTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SensorEventTable _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpBatteryTemperature;
            if (_cursor.isNull(_cursorIndexOfBatteryTemperature)) {
              _tmpBatteryTemperature = null;
            } else {
              _tmpBatteryTemperature = _cursor.getInt(_cursorIndexOfBatteryTemperature);
            }
            final Float _tmpPressure;
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _tmpPressure = null;
            } else {
              _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpPlayServiceVer;
            if (_cursor.isNull(_cursorIndexOfPlayServiceVer)) {
              _tmpPlayServiceVer = null;
            } else {
              _tmpPlayServiceVer = _cursor.getString(_cursorIndexOfPlayServiceVer);
            }
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item = new SensorEventTable(_tmpId,_tmpBatteryTemperature,_tmpPressure,_tmpTimestamp,_tmpPlayServiceVer,_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateStatus(final int status, final List<Integer> idList,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE sensor_event_table SET status = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN (");
        final int _inputSize = idList.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        for (Integer _item : idList) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
