/*
 * Builds a SQLite table from a map of column descriptions when the database is first created. Each
 * column's type and length become a SQL type, and the primary-key columns are joined into one
 * composite key. Upgrade and downgrade only log the version change.
 */
package jp.co.cysaren.maplusvoicelib.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class BaseDBHelper extends SQLiteOpenHelper {
	
    //region private
	private enum ColumnType {
		NONE,
		INT,
		FLOAT,
		DOUBLE,
		VCHAR,
		LONG
	};
	private class ColumnInfo {
		int position;
		ColumnType type;
		int length;
		String name;
		boolean primaryKey;
		/**
		 * Maps INT and LONG to int, FLOAT and DOUBLE to float, and VCHAR to TEXT. NONE or null
		 * gives an empty type. A positive length is appended, so VCHAR with length 20 gives
		 * TEXT(20).
		 */
		public String sqlType() {
			String ret = "";
			if (type != null) {
				switch(type) {
					case INT:
					case LONG:
						ret = "int";
						break;
					case FLOAT:
					case DOUBLE:
						ret = "float";
						break;
					case VCHAR:
						ret = "TEXT";
						break;
				}
			}
			if (length > 0) {
				ret += "("+length+")";
			}
			return ret;
		}
	}
	private String tableName;
    private HashMap<String,ColumnInfo> columns;

	/**
	 * Numbers the columns in map iteration order while joining them. For example, a single primary
	 * column id of type INT gives create table T( id int ,PRIMARY KEY (id)).
	 */
	private void createTable(SQLiteDatabase db) {
		int pos = 0;
		String col = "";
		String key = "";
		for (ColumnInfo column : columns.values()) {
			column.position = pos++;
			if (col.length() > 0) {
				col += ",";
			}
			col += " "+column.name+" "+column.sqlType();
			if (column.primaryKey) {
				if (key.length() > 0) {
					key += ",";
				}
				key += column.name;
			}
		}
		String sql = "create table "+this.tableName+"("+col;
		if (key.length() > 0) {
			sql += " ,PRIMARY KEY ("+key+")";
		}
		sql += ")";
		DebugLog.debug("BaseDBHelper", "create:"+sql);
		db.execSQL(sql);
	}
    //endregion
    
    //region SQLiteOpenHelper
    @Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.debug("BaseDBHelper", "downgrade "+oldVersion+"->"+newVersion);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.debug("BaseDBHelper", "upgrade "+oldVersion+"->"+newVersion);
	}
	@Override
	public void close() {
		super.close();
	}
	//endregion

	protected BaseDBHelper() {
		super((Context)null, (String) null, (SQLiteDatabase.CursorFactory) null, 1);
	}
	
	
	public class BASECOLUMNS {
		
	}
}
