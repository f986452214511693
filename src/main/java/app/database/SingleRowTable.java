/*
 * Keeps timestamped rows in one table and treats the row with the largest INT key as the current
 * one. save stamps the key with the current time and inserts without removing older rows;
 * loadLatest reads the single newest row; removeLatest reads it and then deletes by its key; clear
 * empties the table. Validity is set once from whether the key is an INT column of the schema, and
 * every method does nothing when it is false.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

/**
 * 最新の1行を読み書きするテーブル。
 * キーカラムの降順で最後に保存したものが採択される。
 * 
 */
public class SingleRowTable {
    private NaviDatabase dbHelper = null;       // 親
    private TableSchema schema = null;          // スキーマ
    
    // カラム類
    private String keyColumn = null;
    private boolean valid = false;

    /**
     * コンストラクタ
     * @param dbHelper 親
     * @param schema スキーマ
     * @param keyColumn カラム
     */
    SingleRowTable(NaviDatabase dbHelper, TableSchema schema, String keyColumn) {
        this.dbHelper = dbHelper;
        this.schema = schema;
        this.keyColumn = keyColumn;
        this.valid = isIntColumn(keyColumn);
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
     * 全クリア
     * @return valid
     */
    public boolean clear() {
        SqlDatabase db = null;
        if (valid) {
            db = dbHelper.getWritableDb();
            if (db != null) {
                db.delete(schema.getTableName(), null, null);
                db.close();
            }
        }
        return valid;
    }
    
    /**
     * 最新のレコードを読み込む
     * @return レコード
     */
    public Record loadLatest() {
        Record row = null;
        if (this.valid && dbHelper != null) {
            SqlDatabase db = dbHelper.getReadableDb();
            if (db != null) {
                Cursor cursor = db.queryWithLimit(schema.getTableName(), null, null, null, null, null,
                    keyColumn + " DESC", "1");
                if (cursor != null) {
                    // A zero count means an empty table, and the result stays null.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        row = new Record(cursor, schema);
                    }
                    cursor.close();
                }
                db.close();
            }
        }
        return row;
    }
    
    /**
     * 最新を取り出して削除する
     * @return 最新の履歴(一度も保存されていなければnull)
     */
    public Record removeLatest() {
        // When the table is invalid loadLatest returns null, so nothing is deleted here either.
        Record row = loadLatest();
        if (row != null && dbHelper != null) {
            SqlDatabase db = dbHelper.getWritableDb();
            if (db != null) {
                long key = row.getLong(keyColumn);
                // Deletes every row carrying that key value, so two rows saved within the same
                // millisecond are removed together though only one is returned.
                db.delete(schema.getTableName(), keyColumn + " = " + key, null);
                db.close();
            }
        }
        return row;
    }

    /**
     * レコードの保存。
     * @param row レコード
     * @return valid
     */
    public boolean save(Record row) {
        if (valid && dbHelper != null && row != null) {
            SqlDatabase db = dbHelper.getWritableDb();
            if (db != null) {
                ContentValues values = row.toContentValues();
                Date present = new Date();
                // The key is the current time in milliseconds, overwriting any key value in the
                // row, so a later save sorts first as long as the clock does not move back.
                values.put(keyColumn, present.getTime());
                db.insert(schema.getTableName(), null, values);
                db.close();
            }
        }
        return valid;
    }
}
