/*
 * Stores and reads rows of sensor readings (pressure, three accelerometer axes, three magnetic
 * axes and a timestamp) keyed by historyId, in a SQLite table reached through a Room database. The
 * constructor builds the write statements once, and each later call reuses them: insert adds or
 * replaces a row, delete removes a row by historyId, and deleteAll empties the table. Each read
 * maps cursor columns by name into SensorTable objects and turns SQL NULL into a null Float field.
 * insert and find suspend and run off the caller's thread. delete, deleteAll and findAll block the
 * caller. findLatestObservable returns a LiveData that queries again after writes to the table.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

/**
 * Every write runs inside a transaction on __db, so a failing statement leaves the table as it was
 * before the call.
 */
public final class SensorDao_Impl implements SensorDao {
  private final RoomDatabase __db;

  /**
   * Binds all nine SensorTable fields in the same order as the INSERT column list.
   */
  private final EntityInsertionAdapter<SensorTable> __insertionAdapterOfSensorTable;

  /**
   * Binds only historyId, so the other fields of the object passed to delete play no part in which
   * row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<SensorTable> __deletionAdapterOfSensorTable;

  /**
   * One statement shared by all deleteAll calls; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SensorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensorTable = new EntityInsertionAdapter<SensorTable>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a uniqueness conflict delete the old row and insert the new one,
        // instead of aborting the insert.
        return "INSERT OR REPLACE INTO `SensorTable` (`historyId`,`pressure`,`accelerometerX`,`accelerometerY`,`accelerometerZ`,`magneticX`,`magneticY`,`magneticZ`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SensorTable value) {
        // Placeholder indexes start at 1 and follow the column list above. Reordering the columns
        // means renumbering every bind below.
        stmt.bindLong(1, value.getHistoryId());
        // The sensor values are nullable and are checked before binding, because unboxing a null
        // Float for bindDouble would throw NullPointerException. A non-null float is widened to
        // double for SQLite.
        if (value.getPressure() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getPressure());
        }
        if (value.getAccelerometerX() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getAccelerometerX());
        }
        if (value.getAccelerometerY() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getAccelerometerY());
        }
        if (value.getAccelerometerZ() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getAccelerometerZ());
        }
        if (value.getMagneticX() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getMagneticX());
        }
        if (value.getMagneticY() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getMagneticY());
        }
        if (value.getMagneticZ() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getMagneticZ());
        }
        // historyId and timestamp are bound with no null check because they are read back as
        // primitive longs.
        stmt.bindLong(9, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfSensorTable = new EntityDeletionOrUpdateAdapter<SensorTable>(__db) {
      @Override
      public String createQuery() {
        // Matches on historyId alone. If no row has that id, nothing is deleted and no error is
        // raised.
        return "DELETE FROM `SensorTable` WHERE `historyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SensorTable value) {
        stmt.bindLong(1, value.getHistoryId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this removes every row. The lowercase name still reaches
        // SensorTable because SQLite table names ignore case.
        final String _query = "DELETE FROM sensortable";
        return _query;
      }
    };
  }

  /**
   * Suspends while the insert runs on Room's background executor. The true argument tells Room the
   * work is a transaction. The result is the row id returned by insertAndReturnId.
   */
  @Override
  public Object insert(final SensorTable sensorTable,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped, and endTransaction in
        // the finally block rolls the insert back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSensorTable.insertAndReturnId(sensorTable);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Blocks the calling thread, so it must not be called from the main thread unless the database
   * allows that.
   */
  @Override
  public void delete(final SensorTable sensorTable) {
    // Rejects this blocking call when it is made from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded, so callers cannot tell whether
      // a row matched.
      __deletionAdapterOfSensorTable.handle(sensorTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends. The
    // finally block returns it to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object find(final long historyId, Continuation<? super SensorTable> continuation) {
    // historyId is bound to the single placeholder at index 1.
    final String _sql = "SELECT * FROM sensortable WHERE historyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, historyId);
    // Lets Room cancel the running query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal,
        new Callable<SensorTable>() {
      @Override
      public SensorTable call() throws Exception {
        // The column indexes are looked up by name once per query. A missing column throws instead
        // of returning wrong data.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
          final int _cursorIndexOfAccelerometerX = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerX");
          final int _cursorIndexOfAccelerometerY = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerY");
          final int _cursorIndexOfAccelerometerZ = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerZ");
          final int _cursorIndexOfMagneticX = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticX");
          final int _cursorIndexOfMagneticY = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticY");
          final int _cursorIndexOfMagneticZ = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticZ");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final SensorTable _result;
          // Only the first row is read. If no row has that id, the result is null, so find(42) on
          // an empty table returns null.
          if(_cursor.moveToFirst()) {
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            // isNull is checked first because getFloat returns 0 for a NULL column. Without the
            // check, a missing reading would look like 0.0f.
            final Float _tmpPressure;
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _tmpPressure = null;
            } else {
              _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
            }
            final Float _tmpAccelerometerX;
            if (_cursor.isNull(_cursorIndexOfAccelerometerX)) {
              _tmpAccelerometerX = null;
            } else {
              _tmpAccelerometerX = _cursor.getFloat(_cursorIndexOfAccelerometerX);
            }
            final Float _tmpAccelerometerY;
            if (_cursor.isNull(_cursorIndexOfAccelerometerY)) {
              _tmpAccelerometerY = null;
            } else {
              _tmpAccelerometerY = _cursor.getFloat(_cursorIndexOfAccelerometerY);
            }
            final Float _tmpAccelerometerZ;
            if (_cursor.isNull(_cursorIndexOfAccelerometerZ)) {
              _tmpAccelerometerZ = null;
            } else {
              _tmpAccelerometerZ = _cursor.getFloat(_cursorIndexOfAccelerometerZ);
            }
            final Float _tmpMagneticX;
            if (_cursor.isNull(_cursorIndexOfMagneticX)) {
              _tmpMagneticX = null;
            } else {
              _tmpMagneticX = _cursor.getFloat(_cursorIndexOfMagneticX);
            }
            final Float _tmpMagneticY;
            if (_cursor.isNull(_cursorIndexOfMagneticY)) {
              _tmpMagneticY = null;
            } else {
              _tmpMagneticY = _cursor.getFloat(_cursorIndexOfMagneticY);
            }
            final Float _tmpMagneticZ;
            if (_cursor.isNull(_cursorIndexOfMagneticZ)) {
              _tmpMagneticZ = null;
            } else {
              _tmpMagneticZ = _cursor.getFloat(_cursorIndexOfMagneticZ);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // The constructor arguments follow the table's column order, with historyId first and
            // timestamp last.
            _result = new SensorTable(_tmpHistoryId,_tmpPressure,_tmpAccelerometerX,_tmpAccelerometerY,_tmpAccelerometerZ,_tmpMagneticX,_tmpMagneticY,_tmpMagneticZ,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs only once, so the statement is released together with the cursor.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public List<SensorTable> findAll() {
    final String _sql = "SELECT * FROM sensortable ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Like delete, this blocking read is refused inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
      final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
      final int _cursorIndexOfAccelerometerX = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerX");
      final int _cursorIndexOfAccelerometerY = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerY");
      final int _cursorIndexOfAccelerometerZ = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerZ");
      final int _cursorIndexOfMagneticX = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticX");
      final int _cursorIndexOfMagneticY = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticY");
      final int _cursorIndexOfMagneticZ = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticZ");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // The list is sized to the row count so that it does not grow while filling.
      final List<SensorTable> _result = new ArrayList<SensorTable>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext also reads the first one. An empty
      // table gives an empty list, never null.
      while(_cursor.moveToNext()) {
        final SensorTable _item;
        final long _tmpHistoryId;
        _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
        final Float _tmpPressure;
        if (_cursor.isNull(_cursorIndexOfPressure)) {
          _tmpPressure = null;
        } else {
          _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
        }
        final Float _tmpAccelerometerX;
        if (_cursor.isNull(_cursorIndexOfAccelerometerX)) {
          _tmpAccelerometerX = null;
        } else {
          _tmpAccelerometerX = _cursor.getFloat(_cursorIndexOfAccelerometerX);
        }
        final Float _tmpAccelerometerY;
        if (_cursor.isNull(_cursorIndexOfAccelerometerY)) {
          _tmpAccelerometerY = null;
        } else {
          _tmpAccelerometerY = _cursor.getFloat(_cursorIndexOfAccelerometerY);
        }
        final Float _tmpAccelerometerZ;
        if (_cursor.isNull(_cursorIndexOfAccelerometerZ)) {
          _tmpAccelerometerZ = null;
        } else {
          _tmpAccelerometerZ = _cursor.getFloat(_cursorIndexOfAccelerometerZ);
        }
        final Float _tmpMagneticX;
        if (_cursor.isNull(_cursorIndexOfMagneticX)) {
          _tmpMagneticX = null;
        } else {
          _tmpMagneticX = _cursor.getFloat(_cursorIndexOfMagneticX);
        }
        final Float _tmpMagneticY;
        if (_cursor.isNull(_cursorIndexOfMagneticY)) {
          _tmpMagneticY = null;
        } else {
          _tmpMagneticY = _cursor.getFloat(_cursorIndexOfMagneticY);
        }
        final Float _tmpMagneticZ;
        if (_cursor.isNull(_cursorIndexOfMagneticZ)) {
          _tmpMagneticZ = null;
        } else {
          _tmpMagneticZ = _cursor.getFloat(_cursorIndexOfMagneticZ);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new SensorTable(_tmpHistoryId,_tmpPressure,_tmpAccelerometerX,_tmpAccelerometerY,_tmpAccelerometerZ,_tmpMagneticX,_tmpMagneticY,_tmpMagneticZ,_tmpTimestamp);
        _result.add(_item);
      }
      // Rows come back in descending timestamp order because of the ORDER BY, so index 0 is the
      // newest.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<SensorTable> findLatestObservable() {
    // LIMIT 1 after the descending sort keeps only the row with the largest timestamp.
    final String _sql = "SELECT * FROM sensortable ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the table "sensortable". While the LiveData is observed, a write to that table makes
    // it run the callable below again. false means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sensortable"}, false, new Callable<SensorTable>() {
      @Override
      public SensorTable call() throws Exception {
        // This runs on every refresh, each time with the same bound statement, which has no
        // arguments.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
          final int _cursorIndexOfAccelerometerX = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerX");
          final int _cursorIndexOfAccelerometerY = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerY");
          final int _cursorIndexOfAccelerometerZ = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerZ");
          final int _cursorIndexOfMagneticX = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticX");
          final int _cursorIndexOfMagneticY = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticY");
          final int _cursorIndexOfMagneticZ = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticZ");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final SensorTable _result;
          // If the table is empty, the LiveData emits null, so observers must handle a null value.
          if(_cursor.moveToFirst()) {
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final Float _tmpPressure;
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _tmpPressure = null;
            } else {
              _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
            }
            final Float _tmpAccelerometerX;
            if (_cursor.isNull(_cursorIndexOfAccelerometerX)) {
              _tmpAccelerometerX = null;
            } else {
              _tmpAccelerometerX = _cursor.getFloat(_cursorIndexOfAccelerometerX);
            }
            final Float _tmpAccelerometerY;
            if (_cursor.isNull(_cursorIndexOfAccelerometerY)) {
              _tmpAccelerometerY = null;
            } else {
              _tmpAccelerometerY = _cursor.getFloat(_cursorIndexOfAccelerometerY);
            }
            final Float _tmpAccelerometerZ;
            if (_cursor.isNull(_cursorIndexOfAccelerometerZ)) {
              _tmpAccelerometerZ = null;
            } else {
              _tmpAccelerometerZ = _cursor.getFloat(_cursorIndexOfAccelerometerZ);
            }
            final Float _tmpMagneticX;
            if (_cursor.isNull(_cursorIndexOfMagneticX)) {
              _tmpMagneticX = null;
            } else {
              _tmpMagneticX = _cursor.getFloat(_cursorIndexOfMagneticX);
            }
            final Float _tmpMagneticY;
            if (_cursor.isNull(_cursorIndexOfMagneticY)) {
              _tmpMagneticY = null;
            } else {
              _tmpMagneticY = _cursor.getFloat(_cursorIndexOfMagneticY);
            }
            final Float _tmpMagneticZ;
            if (_cursor.isNull(_cursorIndexOfMagneticZ)) {
              _tmpMagneticZ = null;
            } else {
              _tmpMagneticZ = _cursor.getFloat(_cursorIndexOfMagneticZ);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new SensorTable(_tmpHistoryId,_tmpPressure,_tmpAccelerometerX,_tmpAccelerometerY,_tmpAccelerometerZ,_tmpMagneticX,_tmpMagneticY,_tmpMagneticZ,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays open because later
          // refreshes reuse it.
          _cursor.close();
        }
      }

      // The statement is released only when this callable is garbage-collected, because the
      // LiveData may query again at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The table needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
