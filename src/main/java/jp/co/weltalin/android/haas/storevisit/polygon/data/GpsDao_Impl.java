// Written by Room 2.6.1's annotation processor (run once by hand against this package's entities and
// DAOs, as the Maven build has no annotation processing); it runs on the room-runtime 2.4.2 of pom.xml.
package jp.co.weltalin.android.haas.storevisit.polygon.data;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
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
public final class GpsDao_Impl implements GpsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GpsTable> __insertionAdapterOfGpsTable;

  private final EntityDeletionOrUpdateAdapter<GpsTable> __deletionAdapterOfGpsTable;

  private final EntityDeletionOrUpdateAdapter<GpsTable> __updateAdapterOfGpsTable;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GpsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsTable = new EntityInsertionAdapter<GpsTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `gps_table` (`id`,`data`,`create_time`,`send_time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GpsTable entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getData());
        }
        statement.bindLong(3, entity.getCreateTime());
        if (entity.getSendTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSendTime());
        }
      }
    };
    this.__deletionAdapterOfGpsTable = new EntityDeletionOrUpdateAdapter<GpsTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `gps_table` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GpsTable entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfGpsTable = new EntityDeletionOrUpdateAdapter<GpsTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `gps_table` SET `id` = ?,`data` = ?,`create_time` = ?,`send_time` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GpsTable entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getData());
        }
        statement.bindLong(3, entity.getCreateTime());
        if (entity.getSendTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSendTime());
        }
        statement.bindLong(5, entity.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM gps_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM gps_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final GpsTable entity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfGpsTable.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void delete(final GpsTable gpsTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGpsTable.handle(gpsTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object updateAll(final GpsTable[] entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfGpsTable.handleMultiple(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object findAll(final Continuation<? super List<GpsTable>> $completion) {
    final String _sql = "SELECT * FROM gps_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GpsTable>>() {
      @Override
      @NonNull
      public List<GpsTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
          final List<GpsTable> _result = new ArrayList<GpsTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GpsTable _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final Long _tmpSendTime;
            if (_cursor.isNull(_cursorIndexOfSendTime)) {
              _tmpSendTime = null;
            } else {
              _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            }
            _item = new GpsTable(_tmpId,_tmpData,_tmpCreateTime,_tmpSendTime);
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
  public Object find(final int limit, final Continuation<? super List<GpsTable>> $completion) {
    final String _sql = "SELECT * FROM gps_table WHERE send_time IS NULL OR send_time <= ? ORDER BY create_time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GpsTable>>() {
      @Override
      @NonNull
      public List<GpsTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "send_time");
          final List<GpsTable> _result = new ArrayList<GpsTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GpsTable _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final Long _tmpSendTime;
            if (_cursor.isNull(_cursorIndexOfSendTime)) {
              _tmpSendTime = null;
            } else {
              _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            }
            _item = new GpsTable(_tmpId,_tmpData,_tmpCreateTime,_tmpSendTime);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
