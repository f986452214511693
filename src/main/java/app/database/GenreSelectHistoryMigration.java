/*
 * Declares the genre_select_history table, which holds name and gc text entries with an indexed
 * time column, and supplies its create and upgrade SQL.
 */
package app.database;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

public class GenreSelectHistoryMigration implements Migration {
    private final TableSchema schema;
    private final String[] columnNames;

    private final ColumnDef idColumn = new ColumnDef(DatabaseDatumType.INT, "_id").markPrimaryKey().markUnique();
    private final ColumnDef nameColumn = new ColumnDef(DatabaseDatumType.TEXT, "name");
    private final ColumnDef gcColumn = new ColumnDef(DatabaseDatumType.TEXT, "gc");
    private final ColumnDef timeColumn = new ColumnDef(DatabaseDatumType.INT, "time").markIndexed();

    GenreSelectHistoryMigration(NaviDatabase naviDatabase) {
        schema = new TableSchema("genre_select_history",
                idColumn,
                nameColumn,
                gcColumn,
                timeColumn);
        // Both name and gc go to the HistoryTable2 as a column list, together with a limit of 10.
        // The other tables in this package pass -1 instead.
        columnNames = new String[]{nameColumn.getName(), gcColumn.getName() };

        new HistoryTable2(naviDatabase, schema, Arrays.asList(columnNames), timeColumn.getName(), 10);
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
}
