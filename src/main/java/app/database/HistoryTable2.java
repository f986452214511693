/*
 * Keeps a history table in which rows are identified by one or more key columns and ordered by an
 * INT time column, optionally capped at a maximum row count. Validity is decided once in init from
 * the schema, the key columns and the limit; when invalid, the writers skip the database and still
 * return the flag, and queryLatest returns an empty list. upsert deletes rows with the same key
 * values, inserts the new row stamped with the current time, then trims anything beyond the limit;
 * queryLatest reads newest first. Each operation opens its own database handle and closes it
 * before returning.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

/**
 * 履歴テーブルクラス
 * 
 */
public class HistoryTable2 {
    private NaviDatabase dbHelper = null;
    private TableSchema schema = null;
    
    // カラム類
    private final ArrayList<String> columns = new ArrayList<String>();
    private String orderColumn = null;
    private int limit;
    private boolean valid = false;

    /**
     * コンストラクタ
     * @param dbHelper 親
     * @param schema スキーマ
     * @param columnList カラム名リスト
     * @param orderColumn オーダーカラム名
     * @param limit 最大件数
     */
    HistoryTable2(
            NaviDatabase dbHelper, TableSchema schema, Collection<String> columnList,
            String orderColumn, int limit) {
        // A null list leaves no key columns, which makes the table invalid.
        if (columnList != null) {
            columns.addAll(columnList);
        }
        init(dbHelper, schema, orderColumn, limit);
    }

    /**
     * コンストラクタ(カラム指定1つ)
     * @param dbHelper 親
     * @param schema スキーマ
     * @param column カラム名
     * @param orderColumn オーダーカラム名
     * @param limit 最大件数
     */
    HistoryTable2(NaviDatabase dbHelper, TableSchema schema, String column, String orderColumn, int limit) {
        if (column != null) {
            columns.add(column);
        }
        init(dbHelper, schema, orderColumn, limit);
    }
    
   
    /**
     * 初期化
     * @param dbHelper 親
     * @param schema スキーマ
     * @param orderColumn オーダーカラム名
     * @param limit 最大件数
     */
    private void init(NaviDatabase dbHelper, TableSchema schema, String orderColumn, int limit) {
        this.dbHelper = dbHelper;
        // schema is stored before the validity check because isIntColumn reads the field, not the
        // argument.
        this.schema = schema;
        this.orderColumn = orderColumn;
        // Valid only when the order column is an INT column of the schema, every key column exists
        // in it, there is at least one key column, and, for a positive limit, the schema has an
        // _id column, since trimming deletes by _id. For example, limit 20 with no _id column is
        // invalid, while limit 0 needs no _id.
        this.valid = isIntColumn(orderColumn)
                && schema.getColumnMap().keySet().containsAll(columns)
                && columns.size() > 0
                && (limit > 0 && schema.getColumnMap().containsKey("_id") || limit <= 0);
        this.limit = limit;
    }
    
    /**
     * 要素を最大limit個に削り取る。limitに0以下の値を入れておくと何もしない。
     */
    private void trimOldRows() {
        SqlDatabase db = null;

        if (limit > 0) {
            if (dbHelper != null) {
                db = dbHelper.getWritableDb();
                if (db != null) {
                    // In SQLite, LIMIT -1 means no upper bound, so the subquery skips the newest
                    // limit rows by order column and selects every older _id. With limit 20 and 23
                    // rows, the 3 oldest are deleted.
                    String sql = String.format("delete from %s where _id in " +
                                    "( select _id from %s order by %s desc limit -1 offset %d ); ",
                    schema.getTableName(), schema.getTableName(), orderColumn, limit);
                    db.execSql(sql);
                    db.close();
                }
            }
        }
    }

    /**
     * INTカラム判定
     * @param name カラム名
     * @return INTカラムの場合 true
     */
    private boolean isIntColumn(final String name) {
        if (schema != null) {
            ColumnDef def = schema.getColumnMap().get(name);
            
            if (def != null && def.getType() == DatabaseDatumType.INT) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全レコード削除
     * @return valid
     */
    public boolean deleteAll() {
        SqlDatabase db = null;
        if (valid && dbHelper != null) {
            db = dbHelper.getWritableDb();
            if (db != null) {
                // No where clause is given, so every row in the table goes.
                db.delete(schema.getTableName(), null, null);
                db.close();
            }
        }
        return valid;
    }

    /**
     * 条件に一致するレコードを削除
     * @param row レコード
     * @return valid
     */
    public boolean updateWhere(Record row) {
        SqlDatabase db = null;
        if (valid && dbHelper != null && row != null) {
            db = dbHelper.getWritableDb();
            if (db != null) {
                // カラムはコンストラクタで指定されたものを使う。
                ArrayList<String> whereArgList = new ArrayList<String>();
                StringBuilder where = new StringBuilder();
                boolean first = true;
                // Builds one placeholder per key column joined by "and", reading each value from
                // the row; with key columns name and lat this yields "name = ? and lat = ? " with
                // the two values passed as strings.
                for (String col : columns) {
                    if (first) {
                        first = false;
                    } else {
                        where.append("and ");
                    }
                    where.append(col).append(" = ? ");

                    // The value type decides which getter is used, so INT, REAL and TEXT values
                    // all become strings for the argument array.
                    switch (row.getValue(col).getType()) {
                        case INT:
                            whereArgList.add(String.valueOf(row.getLong(col)));
                            break;
                        case REAL:
                            whereArgList.add(String.valueOf(row.getDouble(col)));
                            break;
                        case TEXT:
                            whereArgList.add(String.valueOf(row.getString(col)));
                            break;
                        default:
                            DebugLog.logInfoMessage("unknown type");
                            break;
                    }
                }
                String[] whereArgs = whereArgList.toArray(
                            new String[whereArgList.size()]);
                db.delete(schema.getTableName(), where.toString(), whereArgs);
                db.close();
            }
        }
        return valid;
    }

    /**
     * レコード問い合わせ
     * 履歴取得に使用
     * @param limit 最大件数
     * @return レコードリスト
     */
    public List<Record> queryLatest(final int limit) {
        List<Record> result = new ArrayList<Record>();

        if (valid && dbHelper != null) {
            SqlDatabase db = dbHelper.getReadableDb();
            if (db != null) {
                Cursor cursor = db.queryWithLimit(
                        schema.getTableName(), null, null, null, null, null,
                        orderColumn + " DESC", String.valueOf(limit));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result.add(new Record(cursor, schema));
                    }
                    cursor.close();
                }
                db.close();
            }
        }
        return result;
    }
    
    /**
     * INSERT(新規or更新)
     * 同じキーのレコードを削除してから追加し、最大件数を超えた古いレコードを削る。
     * 
     * @param row 履歴に追加するレコード
     * @return boolean valid
     */
    public boolean upsert(Record row) {
        SqlDatabase db = null;
        // trimOldRows is reached only here, inside the validity check, so it relies on this check
        // rather than its own.
        if (valid && dbHelper != null && row != null) {
            db = dbHelper.getWritableDb();
            if (db != null) {
                // カラムはコンストラクタで指定されたものを使う。
                ArrayList<String> whereArgList = new ArrayList<String>();
                StringBuilder where = new StringBuilder();
                boolean first = true;
                for (String col : columns) {
                    if (first) {
                        first = false;
                    } else {
                        where.append("and ");
                    }
                    where.append(col).append(" = ? ");

                    switch (row.getValue(col).getType()) {
                        case INT:
                            whereArgList.add(String.valueOf(row.getLong(col)));
                            break;
                        case REAL:
                            whereArgList.add(String.valueOf(row.getDouble(col)));
                            break;
                        case TEXT:
                            whereArgList.add(String.valueOf(row.getString(col)));
                            break;
                        default:
                            DebugLog.logInfoMessage("unknown type");
                            break;
                    }
                }
                String[] whereArgs = whereArgList.toArray(
                            new String[whereArgList.size()]);
                // Deleting rows with the same key values first keeps one row per key, so re-adding
                // an entry moves it to the top rather than duplicating it.
                db.delete(schema.getTableName(), where.toString(), whereArgs);

                ContentValues values = row.toContentValues();
                Date present = new Date();
                // The order value is always the current time in milliseconds, replacing whatever
                // the row carried, so the newest upsert sorts first in queryLatest.
                values.put(orderColumn, present.getTime());
                db.insert(schema.getTableName(), null, values);
                db.close();
            }
            // Trimming runs after the insert and after the handle is closed, opening a handle of
            // its own, so the just-inserted row counts toward the limit.
            trimOldRows();
        }
        return valid;
    }
}
