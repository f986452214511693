/*
 * Stores keyword search history in keyword_select_history and converts between KeywordHistoryItem
 * and Record. Calls go through a HistoryTable2 built with a column list holding only suggest and a
 * limit of -1. insert calls upsert, update calls updateWhere, clear calls deleteAll, and
 * queryRecent calls queryLatest and converts each record back. The suggest type is stored as text
 * through convertToString and read back with SuggestType.convert.
 */
package app.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SuggestType;

public class KeywordSelectHistoryMigration implements Migration {
    private HistoryTable2 table = null;
    private final TableSchema schema;
    private final String[] uniqueColumns;

    private final ColumnDef idColumn = new ColumnDef(DatabaseDatumType.INT, "_id").markPrimaryKey().markUnique();
    private final ColumnDef queryColumn = new ColumnDef(DatabaseDatumType.TEXT, "query");
    private final ColumnDef suggestColumn = new ColumnDef(DatabaseDatumType.TEXT, "suggest");
    private final ColumnDef searchKeyColumn = new ColumnDef(DatabaseDatumType.TEXT, "searchkey");
    private final ColumnDef categoryColumn = new ColumnDef(DatabaseDatumType.TEXT, "category");
    private final ColumnDef gidColumn = new ColumnDef(DatabaseDatumType.TEXT, "gid");
    private final ColumnDef informationColumn = new ColumnDef(DatabaseDatumType.TEXT, "information");
    private final ColumnDef timeColumn = new ColumnDef(DatabaseDatumType.INT, "time").markIndexed();

    KeywordSelectHistoryMigration(NaviDatabase naviDatabase) {
        schema = new TableSchema("keyword_select_history",
                idColumn,
                queryColumn,
                suggestColumn,
                searchKeyColumn,
                categoryColumn,
                gidColumn,
                informationColumn,
                timeColumn);
        uniqueColumns = new String[]{ suggestColumn.getName() };

        table = new HistoryTable2(naviDatabase, schema, Arrays.asList(uniqueColumns), timeColumn.getName(), -1);
    }

    @Override
    public List<String> getCreateStatements() {
        return schema.getCreateStatements();
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        // Upgrades from below version 39 to 39 or later drop and recreate the table, losing its rows. Otherwise
        // this returns null.
        final int RECREATE = 39;
        if (oldVersion < RECREATE && newVersion >= RECREATE) {
            return schema.getRecreateStatements();
        }

        return null;
    }

    public boolean insert(KeywordHistoryItem entry) {
        Record record = toRecord(entry);
        return table.upsert(record);
    }

    public boolean clear() {
        return table.deleteAll();
    }

    /**
     * Fills every column except _id and time. A record built here has no time value, so passing it
     * to toSearchKeyword would fail on the time lookup.
     */
    public Record toRecord(KeywordHistoryItem historyItem) {
        Record record = new Record(schema);
        record.putString(queryColumn, historyItem.getQuery());
        record.putString(suggestColumn, historyItem.getSuggest());
        record.putString(searchKeyColumn, historyItem.getSearchKey());
        record.putString(categoryColumn, historyItem.getSuggestType().convertToString());
        record.putString(gidColumn, historyItem.getGid());
        record.putString(informationColumn, historyItem.getInformation());
        return record;
    }

    /**
     * Expects a record read from the table, since the time column must be present; the category
     * text is turned back into a SuggestType.
     */
    public KeywordHistoryItem toSearchKeyword(Record record) {
        KeywordHistoryItem keywordHistoryItem = new KeywordHistoryItem(record.getStringByColumn(queryColumn),
                record.getStringByColumn(suggestColumn),
                record.getStringByColumn(searchKeyColumn),
                SuggestType.convert(record.getStringByColumn(categoryColumn)),
                record.getStringByColumn(gidColumn),
                record.getStringByColumn(informationColumn),
                record.getLongByColumn(timeColumn));

        return keywordHistoryItem;
    }

    /**
     * Builds a fresh record from the item, so the values passed to updateWhere carry no _id or
     * time.
     */
    public boolean update(KeywordHistoryItem historyItem) {
        Record updatedRecord = toRecord(historyItem);
        return table.updateWhere(updatedRecord);
    }

    /**
     * Keeps the order of the records returned by queryLatest; maxCount is passed on unchanged.
     */
    public List<KeywordHistoryItem> queryRecent(int maxCount) {
        List<KeywordHistoryItem> keywords = new ArrayList();

        List<Record> records = table.queryLatest(maxCount);
        for (Record record : records) {
            KeywordHistoryItem keywordHistoryItem = toSearchKeyword(record);
            keywords.add(keywordHistoryItem);
        }

        return keywords;
    }

}
