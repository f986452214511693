/*
 * Holds one table row as ColumnValue entries keyed by column name, either read from a Cursor
 * against a TableSchema or filled through putLong and putString. toContentValues turns the held
 * values back into ContentValues for insert and update, writing only the columns present. Text
 * columns that hold encrypted numbers are read with getDecodedDouble, which needs a LocalKeyStore
 * set through setDecoder first.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collection;
import java.util.HashMap;

import app.keystore.LocalKeyStore;
import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

class Record {
    private TableSchema schema = null;
    private final HashMap<String, ColumnValue> values = new HashMap();
    private LocalKeyStore decoder;

    /**
     * Copies each schema column that the cursor has, reading it according to the schema type. A
     * column missing from the cursor (index -1) is left out of the record rather than stored as
     * null.
     */
    Record(Cursor cursor, TableSchema tableSchema) {
        schema = tableSchema;

        Collection<ColumnDef> columnDefs = tableSchema.getColumns();
        for (ColumnDef columnDef : columnDefs) {
            String columnName = columnDef.getName();
            int index = cursor.getColumnIndex(columnName);
            if (index == -1) {
                continue;
            }

            ColumnValue columnValue = new ColumnValue(columnDef);

            switch(columnDef.getType()) {
                case INT:
                    long integer = cursor.getLong(index);
                    columnValue.setLong(integer);
                    break;
                case REAL:
                    double real = cursor.getDouble(index);
                    columnValue.setDouble(real);
                    break;
                case TEXT:
                    String text = cursor.getString(index);
                    columnValue.setString(text);
                    break;
                default:
                    DebugLog.logInfoMessage("unknown type");
                    break;
            }

            values.put(columnValue.getName(), columnValue);
        }
    }

    Record(TableSchema tableSchema) {
        schema = tableSchema;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        for (ColumnValue columnValue : values.values()) {
            switch(columnValue.getType()) {
                case INT:
                    cv.put(columnValue.getName(), columnValue.getLong());
                    break;
                case REAL:
                    cv.put(columnValue.getName(), columnValue.getDouble());
                    break;
                case TEXT:
                    cv.put(columnValue.getName(), columnValue.getString());
                    break;
                default:
                    DebugLog.logInfoMessage("unknown type");
                    break;
            }
        }

        return cv;
    }

    public ColumnValue getValue(String columnName) {
        return values.get(columnName);
    }

    /**
     * The column must be held: an absent name yields a null ColumnValue, and the call throws
     * NullPointerException. getDouble and getString follow the same rule.
     */
    public long getLong(String columnName) {
        ColumnValue columnValue = values.get(columnName);
        return columnValue.getLong();
    }

    public long getLongByColumn(ColumnDef column) {
        String name = column.getName();
        return getLong(name);
    }

    public double getDouble(String columnName) {
        ColumnValue columnValue = values.get(columnName);
        return columnValue.getDouble();
    }

    /**
     * Returns NaN when the text is null or decryption returns null. Text that decrypts to a
     * non-number makes Double.valueOf throw NumberFormatException. With no decoder set, the
     * decrypt call throws NullPointerException.
     */
    double getDecodedDouble(ColumnDef column) {
        String name = column.getName();
        String encoded = getString(name);
        if (encoded == null) {
            return Double.NaN;
        }

        String decoded = decoder.decrypt(encoded);
        if (decoded == null) {
            return Double.NaN;
        }

        return Double.valueOf(decoded);
    }

    public String getString(String columnName) {
        ColumnValue columnValue = values.get(columnName);
        return columnValue.getString();
    }

    public String getStringByColumn(ColumnDef column) {
        String name = column.getName();
        return getString(name);
    }

    public boolean hasColumn(ColumnDef column) {
        String columnName = column.getName();
        ColumnValue columnValue = values.get(columnName);
        return columnValue != null;
    }

    /**
     * Returns false for a column not typed INT and leaves any held value as it was; a matching
     * column replaces its previous value.
     */
    public boolean putLong(ColumnDef column, long value) {

        if (column.getType() == DatabaseDatumType.INT) {
            values.put(column.getName(), new ColumnValue(column, value));
            return true;
        }

        return false;
    }

    /**
     * Same rule for TEXT columns; no setter is offered for REAL values.
     */
    public boolean putString(ColumnDef column, String value) {

        if (column.getType() == DatabaseDatumType.TEXT) {
            values.put(column.getName(), new ColumnValue(column, value));
            return true;
        }

        return false;
    }

    void setDecoder(LocalKeyStore keyStore) {
        decoder = keyStore;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        for (ColumnValue value : values.values()) {
            builder.append(value + "\n");
        }

        return builder.toString();
    }
}
