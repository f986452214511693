package app.database;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

/**
 * インデックス指定(未)
 * 
 */
public class IndexSpec {
    /**
     * Only checks its arguments: every failed check just returns, and nothing but the schema is
     * stored.
     */
    private TableSchema schema = null;

    /**
     * コンストラクタ
     * @param dbHelper 親
     * @param schema スキーマ
     * @param keyColumn カラム
     * @param orderColumn オーダー
     * @param limit 最大件数
     */
    IndexSpec(NaviDatabase dbHelper, TableSchema schema, String keyColumn, String orderColumn, int limit) {
        this.schema = schema;
        // Both the key and order columns must be INT columns of the schema.
        if (!isIntColumn(keyColumn) || !isIntColumn(orderColumn)) {
            return;
        }
        if (!schema.getColumnMap().containsKey(keyColumn)
                || !schema.getColumnMap().containsKey(orderColumn)) {
            return;
        }
        // A positive limit also requires an _id column.
        if (limit > 0) {
            if (!schema.getColumnMap().containsKey("_id")) {
                return;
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

}
