/*
 * Declares the drive_log_group table and supplies its create and upgrade SQL. The table holds a
 * trip's title, toll flag, start, goal and spot times and coordinates, a content text and an
 * indexed time column. Coordinates are REAL columns, so the create statement types them as real.
 * _id becomes an autoincrement primary key, and time is declared not null because it is marked
 * indexed. The constructor also builds a HistoryTable2 with the title and time names and a limit
 * of -1, and keeps no reference to it.
 */
package app.database;

import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

public class DriveLogGroupMigration implements Migration {
    private final TableSchema schema;

    private final ColumnDef idColumn = new ColumnDef(DatabaseDatumType.INT, "_id").markPrimaryKey().markUnique();
    private final ColumnDef titleColumn = new ColumnDef(DatabaseDatumType.TEXT, "title");
    private final ColumnDef tollColumn = new ColumnDef(DatabaseDatumType.INT, "toll");
    private final ColumnDef startTimeColumn = new ColumnDef(DatabaseDatumType.INT, "start_time");
    private final ColumnDef startLatColumn = new ColumnDef(DatabaseDatumType.REAL, "start_lat");
    private final ColumnDef startLngColumn = new ColumnDef(DatabaseDatumType.REAL, "start_lng");
    private final ColumnDef goalTimeColumn = new ColumnDef(DatabaseDatumType.INT, "goal_time");
    private final ColumnDef goalLatColumn = new ColumnDef(DatabaseDatumType.REAL, "goal_lat");
    private final ColumnDef goalLngColumn = new ColumnDef(DatabaseDatumType.REAL, "goal_lng");
    private final ColumnDef goalNameColumn = new ColumnDef(DatabaseDatumType.TEXT, "goal_name");
    private final ColumnDef spotsTimeColumn = new ColumnDef(DatabaseDatumType.INT, "spots_time");
    private final ColumnDef spotsLatColumn = new ColumnDef(DatabaseDatumType.REAL, "spots_lat");
    private final ColumnDef spotsLngColumn = new ColumnDef(DatabaseDatumType.REAL, "spots_lng");
    private final ColumnDef spotsTollFragColumn = new ColumnDef(DatabaseDatumType.INT, "spots_toll_frag");
    private final ColumnDef contentColumn = new ColumnDef(DatabaseDatumType.TEXT, "content");
    private final ColumnDef timeColumn = new ColumnDef(DatabaseDatumType.INT, "time").markIndexed();

    DriveLogGroupMigration(NaviDatabase naviDatabase) {
        // defined but not part of the table
        new ColumnDef(DatabaseDatumType.INT, "alltime");
        new ColumnDef(DatabaseDatumType.INT, "distance");

        // Column names must differ, because the schema keys columns by name and a repeated name
        // would replace the earlier definition.
        schema = new TableSchema("drive_log_group",
                idColumn,
                titleColumn,
                tollColumn,
                startTimeColumn,
                startLatColumn,
                startLngColumn,
                goalTimeColumn,
                goalLatColumn,
                goalLngColumn,
                goalNameColumn,
                spotsTimeColumn,
                spotsLatColumn,
                spotsLngColumn,
                spotsTollFragColumn,
                contentColumn,
                timeColumn);

        new HistoryTable2(naviDatabase, schema, titleColumn.getName(), timeColumn.getName(), -1);
    }

    @Override
    public List<String> getCreateStatements() {
        // A single statement; its column order follows the schema's HashMap iteration, not the
        // order listed in the constructor.
        return schema.getCreateStatements();
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        // Upgrades crossing version 39 drop and recreate the table, so existing drive
        // logs are lost on that upgrade. Otherwise it returns null.
        final int RECREATE = 39;
        if (oldVersion < RECREATE && newVersion >= RECREATE) {
            return schema.getRecreateStatements();
        }

        return null;
    }
}
