/*
 * Stores the last picked address as an area code and aza code pair in its own table, one row per
 * save, each stamped with a time. SingleRowTable does the database work keyed on the time column,
 * so the newest row is the current address. save turns the pair into a row and inserts it, load
 * reads the newest row without deleting it, and loadAll removes the newest row and hands it back
 * in a list. As a Migration it supplies the create statements and, on upgrades crossing version
 * 39, the recreate statements.
 */
package app.database;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

/**
 * 住所サジェスト履歴の読み込みと保存。
 * 
 */
public class AddressStore implements Migration {
    
    private SingleRowTable singleTable = null;
    private final ColumnDef idColumn;
    private final ColumnDef areaCodeColumn;
    private final ColumnDef azaCodeColumn;
    private final ColumnDef timeColumn;
    private final TableSchema schema;

    /**
     * コンストラクタ
     * @param dbHelper 親
     */
    AddressStore(NaviDatabase dbHelper) {
        idColumn = new ColumnDef(DatabaseDatumType.INT, "_id").markPrimaryKey().markUnique();
        areaCodeColumn = new ColumnDef(DatabaseDatumType.TEXT, "areacode");
        azaCodeColumn = new ColumnDef(DatabaseDatumType.TEXT, "azacode");
        timeColumn = new ColumnDef(DatabaseDatumType.INT, "time").markIndexed();
        schema = new TableSchema(
                "Address_select_backbutton",
                idColumn, areaCodeColumn, azaCodeColumn, timeColumn);
        
        // The time column is INT, which SingleRowTable requires for its key; with any other type
        // the table would be invalid and every save and load would do nothing.
        singleTable = new SingleRowTable(dbHelper, schema, timeColumn.getName());
    }

    @Override
    public List<String> getCreateStatements() {
        return schema.getCreateStatements();
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        // An upgrade from below 39 to 39 or higher returns the recreate statements; any other
        // upgrade returns null.
        if (oldVersion < 39 && newVersion >= 39) {
            return schema.getRecreateStatements();
        }
        return null;
    }

    /**
     * 住所をレコードにしてdbに保存する。
     * @param addr アドレス
     * @return 成功するとtrue
     */
    public boolean save(AreaPair addr) {
        return singleTable.save(toRow(addr));
    }

    /**
     * 全クリア
     * @return テーブルが有効ならtrue
     */
    public boolean clear() {
        return singleTable.clear();
    }

    /**
     * アドレスを復元する。
     * @param row record
     * @return アドレス
     */
    public AreaPair toAreaPair(Record row) {
        return new AreaPair(
                row.getStringByColumn(areaCodeColumn),
                row.getStringByColumn(azaCodeColumn));
    }
    
    /**
     * アドレスを格納する。
     * @param addr 格納するアドレス
     * @return row 格納したレコード
     */
    public Record toRow(AreaPair addr) {
        // toRow never puts _id, and SingleRowTable.save replaces the time written here with its
        // own current time on insert.
        Date curTime = new Date();
        Record row = new Record(schema);
        row.putString(areaCodeColumn, addr.getAreaCode());
        row.putString(azaCodeColumn, addr.getAzaCode());
        row.putLong(timeColumn, curTime.getTime());
        return row;
    }

    /**
     * 最後の保存を読み込む。
     * @return アドレス戻り値 (AreaCode,AzaCode) 見つからないときはnull
     */
    public AreaPair load() {
        if (singleTable.loadLatest() != null) {
            return toAreaPair(singleTable.loadLatest());
        }
        return null;
    }

    /**
     * 最新の保存を取り出して削除する。
     * @return 住所リスト (テーブルが無い場合はnull)
    */
    public List<AreaPair> loadAll() {
        if (singleTable == null) {
            return null;
        }
        List<AreaPair> addresses = new ArrayList<AreaPair>();
        // The returned row is already deleted, so the next call yields the next older address, and
        // an empty list once the table is empty.
        Record row = singleTable.removeLatest();
        if (row != null) {
            addresses.add(toAreaPair(row));
        }
        return addresses;
    }
}
