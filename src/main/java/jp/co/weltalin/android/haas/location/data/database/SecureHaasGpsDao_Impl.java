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
public final class SecureHaasGpsDao_Impl implements SecureHaasGpsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SecuredHaasGpsTable> __insertionAdapterOfSecuredHaasGpsTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredCache;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SecureHaasGpsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSecuredHaasGpsTable = new EntityInsertionAdapter<SecuredHaasGpsTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `h g_table` (`id`,`g`,`acc`,`expire_time`,`time`,`key_version`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SecuredHaasGpsTable entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getG() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getG());
        }
        statement.bindDouble(3, entity.getAcc());
        statement.bindLong(4, entity.getTs());
        statement.bindLong(5, entity.getTime());
        if (entity.getKeyVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getKeyVersion());
        }
      }
    };
    this.__preparedStmtOfDeleteExpiredCache = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM `h g_table` WHERE id NOT IN (SELECT id FROM `h g_table` ORDER BY expire_time DESC LIMIT ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM `h g_table`";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final SecuredHaasGpsTable[] entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSecuredHaasGpsTable.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteExpiredCache(final int expire,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredCache.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, expire);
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
          __preparedStmtOfDeleteExpiredCache.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object find(final Continuation<? super List<SecuredHaasGpsTable>> $completion) {
    final String _sql = "SELECT * FROM `h g_table` ORDER BY expire_time ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SecuredHaasGpsTable>>() {
      @Override
      @NonNull
      public List<SecuredHaasGpsTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfG = CursorUtil.getColumnIndexOrThrow(_cursor, "g");
          final int _cursorIndexOfAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "acc");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "key_version");
          final List<SecuredHaasGpsTable> _result = new ArrayList<SecuredHaasGpsTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SecuredHaasGpsTable _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpG;
            if (_cursor.isNull(_cursorIndexOfG)) {
              _tmpG = null;
            } else {
              _tmpG = _cursor.getString(_cursorIndexOfG);
            }
            final float _tmpAcc;
            _tmpAcc = _cursor.getFloat(_cursorIndexOfAcc);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final String _tmpKeyVersion;
            if (_cursor.isNull(_cursorIndexOfKeyVersion)) {
              _tmpKeyVersion = null;
            } else {
              _tmpKeyVersion = _cursor.getString(_cursorIndexOfKeyVersion);
            }
            _item = new SecuredHaasGpsTable(_tmpId,_tmpG,_tmpAcc,_tmpTs,_tmpTime,_tmpKeyVersion);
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
  public Object deleteById(final List<Integer> idList,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM `h g_table` WHERE id IN (");
        final int _inputSize = idList.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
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
