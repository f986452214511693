/*
 * Describes one table by a name and a set of ColumnDef entries keyed by column name, and produces
 * the SQL to create, drop and recreate it. The constructor never throws on bad input. An invalid
 * name is replaced by an underscore-prefixed hash, and null or empty column input falls back to a
 * single INT _id column. getCreateStatements calls hasCompositePrimaryKey first. It then either
 * puts primary key on the column itself or appends a table-level clause listing every key column.
 */
package app.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class TableSchema {
    private final HashMap<String, ColumnDef> columns = new HashMap<>();
    private String tableName = "";

    TableSchema(String table, ColumnDef ... defs) {

        // table name
        boolean ok = false;
        do {
            if (table == null) {
                break;
            }

            // Accepts an identifier made of a letter or underscore followed by letters, digits or
            // underscores, so names such as 2log or log-send are rejected.
            if (!Pattern.matches("[_a-zA-Z][_a-zA-Z0-9]*", table)) {
                break;
            }

            ok = true;
        } while(false);

        if (ok) {
            tableName = table;
        } else {
            // A null name also reaches this branch and is passed to md5String as is.
            tableName = "_" + UiUtils.md5String(table);
            DebugLog.logInfoMessage("命名規則違反: ハッシュ化した別名に変換します");
            DebugLog.logException(new Throwable());
        }

        // columns
        ok = false;
        do {
            if (defs == null) {
                break;
            }

            if (defs.length <= 0) {
                break;
            }

            // A later definition with the same name replaces an earlier one. Each null entry
            // becomes an INT _id column, so several nulls still yield only one _id.
            for (ColumnDef def : defs) {
                if (def == null) {
                    columns.put("_id", new ColumnDef(DatabaseDatumType.INT, "_id"));
                    DebugLog.logInfoMessage("DatabaseDatumDefinition がnull: _id INT で動かします");
                    DebugLog.logException(new Throwable());
                    continue;
                }

                columns.put(def.getName(), def);
            }

            ok = true;
        } while(false);

        if (!ok) {
            columns.put("_id", new ColumnDef(DatabaseDatumType.INT, "_id"));
            DebugLog.logInfoMessage("DatabaseDatumDefinition がnull: _id INT で動かします");
            DebugLog.logException(new Throwable());
        }
    }

    /**
     * True once a second primary key column is seen; one key column or none gives false.
     */
    private boolean hasCompositePrimaryKey() {
        boolean hasComposite = false;
        boolean hasPK = false;
        for (ColumnDef def : columns.values()) {
            if (!def.isPrimaryKey()) {
                continue;
            }

            if (!hasPK) {
                hasPK = true;
            } else {
                hasComposite = true;
                break;
            }
        }

        return hasComposite;
    }

    private String buildPrimaryKeyClause() {
        StringBuilder builder = new StringBuilder();

        builder.append("primary key ( ");

        boolean needComma = false;
        for (ColumnDef def : columns.values()) {
            if (!def.isPrimaryKey()) {
                continue;
            }

            if (!needComma) {
                needComma = true;
            } else {
                builder.append(", ");
            }

            String name = def.getName();
            builder.append(name);
        }

        builder.append(") ");

        return builder.toString();
    }

    /**
     * Without a composite key, a primary key column gets primary key, plus autoincrement when it
     * is also unique, and an indexed column gets not null. So _id marked primary key and unique
     * gives "primary key autoincrement ".
     */
    private String buildColumnClause(ColumnDef def, boolean composite) {
        StringBuilder builder = new StringBuilder();

        if (!composite) {
            if (def.isPrimaryKey()) {
                builder.append("primary key ");

                if (def.isUnique()) {
                    builder.append("autoincrement ");
                }
            }
        }

        if (def.isIndexed()) {
            builder.append("not null ");
        }

        return builder.toString();
    }

    public Collection<ColumnDef> getColumns() {
        return columns.values();
    }

    /**
     * Returns a new HashMap holding a new ColumnDef built from each entry, so adding or removing
     * keys in it does not change this schema.
     */
    public HashMap<String, ColumnDef> getColumnMap() {
        HashMap<String, ColumnDef> appColumns = new HashMap<>();

        Collection<ColumnDef> defs = columns.values();
        for (ColumnDef def : defs) {
            ColumnDef appDef = new ColumnDef(def);
            appColumns.put(def.getName(), appDef);
        }

        return appColumns;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Column order follows HashMap iteration, not the constructor's order. With two primary key
     * columns b and c, neither column gets an inline key, and the statement ends with ", primary
     * key ( b, c ) " in map order.
     */
    public List<String> getCreateStatements() {
        StringBuilder builder = new StringBuilder();

        final boolean composite = hasCompositePrimaryKey();

        builder.append("create table ");
        builder.append(tableName);
        builder.append(" ( ");

        boolean needComma = false;
        for (ColumnDef def : columns.values()) {
            if (!needComma) {
                needComma = true;
            } else {
                builder.append(", ");
            }

            switch(def.getType()) {
                case INT:
                    builder.append(def.getName());
                    builder.append(" integer ");
                    builder.append(buildColumnClause(def, composite));
                    break;
                case REAL:
                    builder.append(def.getName());
                    builder.append(" real ");
                    builder.append(buildColumnClause(def, composite));
                    break;
                case TEXT:
                    builder.append(def.getName());
                    builder.append(" text ");
                    builder.append(buildColumnClause(def, composite));
                    break;
                default:
                    break;
            }
        }

        if (composite) {
            builder.append(", ");
            builder.append(buildPrimaryKeyClause());
        }

        builder.append("); ");

        List<String> list = new ArrayList<>();
        list.add(builder.toString());
        return list;
    }

    public List<String> getDropStatements() {
        List<String> list = new ArrayList<>();
        list.add("drop table if exists " + tableName + "; ");
        return list;
    }

    /**
     * Drop comes before create, so the create does not meet an existing table; any rows in the
     * table are lost.
     */
    public List<String> getRecreateStatements() {
        List<String> list = new ArrayList<>();
        list.addAll(getDropStatements());
        list.addAll(getCreateStatements());
        return list;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        for (ColumnDef def : columns.values()) {
            builder.append(def + "\n");
        }

        return builder.toString();
    }
}
