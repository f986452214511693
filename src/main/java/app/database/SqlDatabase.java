package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SqlDatabase represents the access layer connected to a live Sqlite database connection.
 * It exposes query methods on the raw database
 *
 */
public class SqlDatabase {

  /**
   * A thin pass-through to a live SQLiteDatabase, with no checks of its own.
   */
  private SQLiteDatabase database = null;

  SqlDatabase(SQLiteDatabase db) {
    database = db;
  }

  /**
   * Closes the underlying connection; later calls through this wrapper will fail on the closed
   * database.
   */
  public void close() {
    database.close();
  }

  public void delete(String s, String s1, String[] strings) {
    database.delete(s, s1, strings);
  }

  public void execSql(String sqlQuery) {
    database.execSQL(sqlQuery);
  }

  /**
   * The row id returned by insert is not passed on, and neither is the row count returned by
   * delete.
   */
  public void insert(String s, String s1, ContentValues contentValues) {
    database.insert(s, s1, contentValues);
  }

  public Cursor query(String s, String[] strings, String s1, String[] strings1, String s2, String s3, String s4) {
    return database.query(s, strings, s1, strings1, s2, s3, s4);
  }

  /**
   * The last argument is the LIMIT clause.
   */
  public Cursor queryWithLimit(String s, String[] strings, String s1, String[] strings1, String s2, String s3, String s4, String s5) {
    return database.query(s, strings, s1, strings1, s2, s3, s4, s5);
  }

  public long update(String s, ContentValues contentValues, String s1, String[] strings) {
    return database.update(s, contentValues, s1, strings);
  }
}
