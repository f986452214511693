package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.List;

class DbOpenHelper extends SQLiteOpenHelper {

	NaviDatabase registry = null;

	/**
	 * Get a reference of DbOpenHelper
	 *
	 * @param context context in which DbOpenHelper is used.
	 */
	public DbOpenHelper(NaviDatabase registry,
						Context context, String sName, int iVersion) {
		// A null cursor factory gives SQLite's default cursors.
		super(context, sName, null, iVersion);
		this.registry = registry;
	}

	/**
	 * Creates all registered tables.
	 *
	 * @param db Active app database.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

		// Tables are created in registry order, and each table's statements run in list order.
		Collection<Migration> tables = registry.getTables();

		for (Migration table : tables) {
			List<String> statements = table.getCreateStatements();
			for (String statement : statements) {
				db.execSQL(statement);
			}
		}
	}

	/**
	 * Runs the upgrade statements of every registered table.
	 *
	 * @param db          Active app database.
	 * @param oldVersion  Version currently on database
	 * @param iNewVersion Version to upgrade to.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int iNewVersion) {
		Collection<Migration> tables = registry.getTables();

		for (Migration table : tables) {
			List<String> statements = table.getUpgradeStatements(oldVersion, iNewVersion);
			// A null list means the table needs no change for this version step; each table
			// decides this for itself.
			if (statements == null) {
				continue;
			}
			for (String statement : statements) {
				db.execSQL(statement);
			}
		}
	}
}
