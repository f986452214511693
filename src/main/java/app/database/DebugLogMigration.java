/*
 * Declares the debug_log_send table with an INT type column and a TEXT name column, and supplies
 * its create and upgrade SQL; this schema has no _id column.
 */
package app.database;

import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

public class DebugLogMigration implements Migration {
    private final TableSchema schema;

    private final ColumnDef typeColumn = new ColumnDef(DatabaseDatumType.INT, "type");
    private final ColumnDef nameColumn = new ColumnDef(DatabaseDatumType.TEXT, "name");

    /**
     * Builds a HistoryTable2 over this schema, passing the type column name as both its third and
     * fourth argument and a limit of -1; no reference to it is kept.
     */
    DebugLogMigration(NaviDatabase naviDatabase) {
        schema = new TableSchema("debug_log_send",
                typeColumn,
                nameColumn);

        // built but never used
        new HashMap<String, Long>() {{
            this.put("default", 0x0000000000000001l);
            this.put("matching", 0x0000000000000002l);
            this.put("vsp", 0x0000000000000003l);
        }};

        new HistoryTable2(naviDatabase, schema, typeColumn.getName(), typeColumn.getName(), -1);
    }

    @Override
    public List<String> getCreateStatements() {
        // A single create table statement built from the two columns.
        return schema.getCreateStatements();
    }

    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        // An upgrade from below version 39 to version 39 or later drops and recreates the table,
        // losing its rows. Otherwise it returns null.
        final int RECREATE = 39;
        if (oldVersion < RECREATE && newVersion >= RECREATE) {
            return schema.getRecreateStatements();
        }

        return null;
    }
}
