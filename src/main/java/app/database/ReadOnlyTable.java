package app.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

/**
 * 読み込み専用テーブル
 * 
 */
public class ReadOnlyTable {
    /**
     * Query-only view of a table; it never writes.
     */
    private NaviDatabase dbHelper = null;
    private TableSchema schema = null;
    
    // カラム類
    private final ArrayList<String> columns = new ArrayList<String>();
    private String orderColumn = null;
    private boolean valid = false;

    /**
     * コンストラクタ
     * @param dbHelper 親
     * @param schema スキーマ
     * @param column カラム
     * @param keyColumn キーカラム
     * @param orderColumn オーダーカラム
     * @param limit 最大件数
     */
    ReadOnlyTable(NaviDatabase dbHelper, TableSchema schema, String column, String keyColumn, String orderColumn, int limit) {
        if (column != null) {
            columns.add(column);
        }
        init(dbHelper, schema, keyColumn, orderColumn, limit);
    }
    
    /**
     * 初期化
     * @param dbHelper 親
     * @param schema スキーマ
     * @param keyColumn キーカラム
     * @param orderColumn オーダーカラム
     * @param limit 最大件数
     */
    private void init(NaviDatabase dbHelper, TableSchema schema, String keyColumn, String orderColumn, int limit) {
        this.dbHelper = dbHelper;
        this.schema = schema;
        this.orderColumn = orderColumn;
        // Unlike HistoryTable2, the INT check applies to keyColumn rather than orderColumn. limit
        // is used only in this check and is not stored.
        this.valid = isIntColumn(keyColumn)
                && schema.getColumnMap().keySet().containsAll(columns)
                && columns.size() > 0
                && (limit > 0 && schema.getColumnMap().containsKey("_id") || limit <= 0);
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
     * レコード問い合わせ
     * 履歴取得に使用
     * @param limit 最大件数
     * @return レコードリスト
     */
    public List<Record> queryLatest(final int limit) {
        // Newest rows first by the order column.
        return query(limit, null, null, orderColumn + " DESC");
    }
    
    /**
     * 詳細なクエリを構築
     * @param limit 最大件数
     * @param projection プロジェクション
     * @param selection セレクション
     * @param orderColumn オーダー指定
     * @return レコードリスト
     */
    public List<Record> query(final int limit, final String[] projection, final String selection, final String orderColumn) {
        // The orderColumn parameter shadows the field and is a whole ORDER BY clause, such as
        // "time DESC". selection takes no arguments, so any values must be written inline. Returns
        // an empty list when the table is invalid.
        List<Record> result = new ArrayList<Record>();
        
        if (valid && dbHelper != null) {
            SqlDatabase db = dbHelper.getReadableDb();
            if (db != null) {
                Cursor cursor = db.queryWithLimit(
                        schema.getTableName(), projection, selection, null, null, null,
                        orderColumn, String.valueOf(limit));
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
    
}
