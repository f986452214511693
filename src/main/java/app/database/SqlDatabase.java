/*
 * Thin wrapper that forwards each call unchanged to the SQLiteDatabase given at construction.
 * delete and insert discard the results the platform returns. The query methods hand their Cursor
 * to the caller, who has to close it. close closes the underlying database, so later calls through
 * this wrapper fail.
 */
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

  private SQLiteDatabase database = null;

  SqlDatabase(SQLiteDatabase db) {
    database = db;
  }

  public void close() {
    database.close();
  }

  public void delete(String table, String whereClause, String[] whereArgs) {
    database.delete(table, whereClause, whereArgs);
  }

  public void execSql(String sqlQuery) {
    database.execSQL(sqlQuery);
  }

  public void insert(String table, String nullColumnHack, ContentValues contentValues) {
    database.insert(table, nullColumnHack, contentValues);
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
  }

  /**
   * The limit is SQL LIMIT text, for example "10" for at most ten rows.
   */
  public Cursor queryWithLimit(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
    return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  /**
   * Returns the number of rows the platform reports as changed.
   */
  public long update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
    return database.update(table, contentValues, whereClause, whereArgs);
  }
}
