/*
 * Wraps one table described by a TableSchema and offers flag-bit edits, inserts, deletes and
 * newest-first reads over it through NaviDatabase. The constructor checks the schema once and
 * stores the result in valid. Each public operation returns false or an empty list when that check
 * failed, the provider is null or no database handle is obtained. Rows are ordered by orderColumn
 * descending, and flagColumn holds a bit set that is changed with OR and AND-NOT.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class BaseTable {

    private NaviDatabase provider = null;
    private TableSchema schema = null;

    private String orderColumn = null;
    private String flagColumn = null;

    /**
     * True only when the constructor found both named columns to be INT in the schema and, for a
     * positive limit, also found an _id column.
     */
    private boolean valid = false;
    /**
     * Maximum number of rows kept by trimToLimit; zero or a negative value turns trimming off.
     */
    private final int limit;

    BaseTable(NaviDatabase naviDatabase, TableSchema tableSchema, String orderColumnName, String flagColumnName, int recordLimit) {
        provider = naviDatabase;
        // Assigned before the validity checks below, because isIntColumn reads this field rather
        // than the parameter; if it were still null, every check would fail.
        schema = tableSchema;

        orderColumn = orderColumnName;
        flagColumn = flagColumnName;

        boolean ready = false;
        do {
            if (!isIntColumn(orderColumnName)) {
                break;
            }

            if (!isIntColumn(flagColumnName)) {
                break;
            }

            // Trimming deletes rows by _id, so a positive limit needs that column; with a limit of
            // -1, a table without _id can still be valid.
            if (recordLimit > 0) {
                HashMap<String, ColumnDef> columns = tableSchema.getColumnMap();
                if (!columns.containsKey("_id")) {
                    break;
                }
            }

            ready = true;
        } while (false);

        valid = ready;
        limit = recordLimit;
    }

    /**
     * Keeps only the newest limit rows by orderColumn. In SQLite, limit -1 offset N selects every
     * row after the first N. So with limit 10 and 12 rows, the subquery returns the two oldest _id
     * values and those rows are deleted.
     */
    private void trimToLimit() {
        if ((limit <= 0) || (provider == null)) {
            return;
        }

        SqlDatabase db = provider.getWritableDb();
        if (db == null) {
            return;
        }

        String stmt = String.format("delete from %s where _id in ( select _id from %s order by %s desc limit -1 offset %d ); ",
                schema.getTableName(), schema.getTableName(), orderColumn, limit);
        db.execSql(stmt);
        db.close();
    }
    /**
     * Looks the name up in a copy of the schema's column map; an unknown name, a null name or a
     * null schema gives false.
     */
    private boolean isIntColumn(String columnName) {
        String target = columnName;

        boolean isInt = false;

        do {
            if (schema == null) {
                break;
            }

            HashMap<String, ColumnDef> defs = schema.getColumnMap();
            ColumnDef columnDef = defs.get(target);
            if (columnDef == null) {
                break;
            }

            isInt = columnDef.getType() == DatabaseDatumType.INT;
        } while (false);

        return isInt;
    }

    public boolean setPrimaryFlag(List<Record> records) {
        // Bit 0 (value 1) is the primary flag; setSecondaryFlag uses bit 1 (value 2).
        final long PRIMARY_FLAG = 1l << 0;

        return setFlags(records, PRIMARY_FLAG);
    }

    /**
     * Each record is matched by its orderColumn value, and its whole content is written back with
     * the flag bit ORed in, so a stored value of 2 with flag 1 becomes 3. Every record must carry
     * both orderColumn and flagColumn, because both lookups unbox their values. A null list
     * returns false before any handle is opened.
     */
    public boolean setFlags(List<Record> records, long flag) {
        if (!valid) {
            return false;
        }

        if (provider == null) {
            return false;
        }

        if (records == null) {
            return false;
        }

        SqlDatabase db = provider.getWritableDb();
        if (db == null) {
            return false;
        }

        for (Record record : records) {
            String whereClause = orderColumn + " = ? ";
            String[] whereArgs = {
                    String.valueOf(record.getLong(orderColumn))
            };

            ContentValues contentValues = record.toContentValues();
            long flagValue = contentValues.getAsLong(flagColumn);
            flagValue = (flagValue | flag);
            contentValues.put(flagColumn, flagValue);
            DebugLog.writeDebug("jdoe", "check:" + flagColumn + "," + contentValues.getAsLong(flagColumn) + "," + flag);
            db.update(schema.getTableName(), contentValues, whereClause, whereArgs);
        }

        db.close();

        return true;
    }

    public boolean clear() {
        if (!valid) {
            return false;
        }

        if (provider == null) {
            return false;
        }

        SqlDatabase db = provider.getWritableDb();
        if (db == null) {
            return false;
        }

        db.delete(schema.getTableName(), null, null);

        db.close();

        return true;
    }

    /**
     * Returns up to maxItems rows, highest orderColumn first; each row becomes a Record holding
     * only those schema columns the cursor contains.
     */
    public List<Record> queryLatest(int maxItems) {
        List<Record> allItems = new ArrayList<>();

        if (!valid) {
            return allItems;
        }

        if (provider == null) {
            return allItems;
        }

        SqlDatabase db = provider.getReadableDb();
        if (db == null) {
            return allItems;
        }

        String table = schema.getTableName();

        Cursor cursor = db.queryWithLimit(table,
                null,
                null, null, null, null,
                orderColumn + " DESC",
                String.valueOf(maxItems));

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Record record = new Record(cursor, schema);
                allItems.add(record);
            }

            cursor.close();
        }

        db.close();

        return allItems;
    }

    public List<Record> queryAll() {
        List<Record> allItems = new ArrayList<>();

        if (!valid) {
            return allItems;
        }

        if (provider == null) {
            return allItems;
        }

        SqlDatabase db = provider.getReadableDb();
        if (db == null) {
            return allItems;
        }

        String table = schema.getTableName();

        Cursor cursor = db.query(table,
                null,
                null, null, null, null,
                orderColumn + " DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Record record = new Record(cursor, schema);
                allItems.add(record);
            }

            cursor.close();
        }

        db.close();

        return allItems;
    }

    public boolean setSecondaryFlag(List<Record> records) {
        final long SECONDARY_FLAG = 1l << 1;

        return setFlags(records, SECONDARY_FLAG);
    }

    /**
     * Inserts the record as a new row rather than changing an existing one; with primary set, the
     * flag column is first reset to 0, which clears every bit. The insert is followed by trimming,
     * so the new row can push the oldest rows out.
     */
    public boolean update(Record record, boolean primary) {
        if (!valid) {
            return false;
        }

        if (provider == null) {
            return false;
        }

        if (record == null) {
            return false;
        }

        SqlDatabase db = provider.getWritableDb();
        if (db == null) {
            return false;
        }

        ContentValues cv = record.toContentValues();
        if (primary) {
            cv.put(flagColumn, 0);
        }

        db.insert(schema.getTableName(), null, cv);

        trimToLimit();

        db.close();

        return true;
    }

    public boolean clearPrimaryFlag(List<Record> records) {
        final long PRIMARY_FLAG = 1l << 0;

        return clearFlags(records, PRIMARY_FLAG);
    }

    /**
     * Mirror of setFlags that removes the bit with AND-NOT: a value of 3 with flag 1 becomes 2,
     * and clearing a bit that is not set leaves the value unchanged.
     */
    public boolean clearFlags(List<Record> records, long flag) {
        if (!valid) {
            return false;
        }

        if (provider == null) {
            return false;
        }

        if (records == null) {
            return false;
        }

        SqlDatabase db = provider.getWritableDb();
        if (db == null) {
            return false;
        }

        for (Record record : records) {
            String whereClause = orderColumn + " = ? ";
            String[] whereArgs = {
                    String.valueOf(record.getLong(orderColumn))
            };

            ContentValues contentValues = record.toContentValues();
            long flagValue = contentValues.getAsLong(flagColumn);
            flagValue = (flagValue & (~flag));
            contentValues.put(flagColumn, flagValue);

            db.update(schema.getTableName(), contentValues, whereClause, whereArgs);
        }

        db.close();

        return true;
    }
}
