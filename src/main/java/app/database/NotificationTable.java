/*
 * Describes the notification_catalog table and reads its rows back as NotificationEntry objects.
 * One TableSchema provides the create and recreate statements. It also backs a BaseTable query
 * helper, which is given the updated and read column names. hasNotifications and queryEntries both
 * go through queryLatest, and toEntry converts each record, handing the read column to the entry
 * as its flag word.
 */
package app.database;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

public class NotificationTable implements Migration {

	private final ColumnDef titleColumn            = new ColumnDef(
			DatabaseDatumType.TEXT, "title");
	private final ColumnDef entryIdColumn          = new ColumnDef(
			DatabaseDatumType.TEXT, "entry_id");
	/**
	 * Primary key, so each stored row needs a distinct update time.
	 */
	private final ColumnDef updatedColumn          = new ColumnDef(
			DatabaseDatumType.INT, "updated").markPrimaryKey();
	private final ColumnDef expireDateColumn       = new ColumnDef(
			DatabaseDatumType.TEXT, "notice_expire_date");
	private final ColumnDef categoryLabelColumn    = new ColumnDef(
			DatabaseDatumType.TEXT, "category_label");
	private final ColumnDef categoryTermColumn     = new ColumnDef(
			DatabaseDatumType.TEXT, "category_term");
	private final ColumnDef contentColumn          = new ColumnDef(
			DatabaseDatumType.TEXT, "content");
	private final ColumnDef transitionColumn       = new ColumnDef(
			DatabaseDatumType.TEXT, "notice_transition");
	/**
	 * Passed whole as the entry's flags, where only the lowest bit decides read or unread.
	 */
	private final ColumnDef readColumn             = new ColumnDef(
			DatabaseDatumType.INT, "read");


	private final TableSchema table;

	private BaseTable query = null;

	NotificationTable(NaviDatabase registry) {
		table = new TableSchema("notification_catalog",
				titleColumn,                   entryIdColumn,             updatedColumn,
				expireDateColumn,              categoryLabelColumn,       categoryTermColumn,
				contentColumn,                 transitionColumn,          readColumn
			);
		query = new BaseTable(registry,
				table,
				updatedColumn.getName(), readColumn.getName(),
				-1);
	}

	@Override
	public List<String> getCreateStatements() {
		return table.getCreateStatements();
	}

	@Override
	public List<String> getUpgradeStatements(int oldversion, int newversion) {
		// An upgrade from below 39 to 39 or later recreates the table; any other upgrade
		// returns null.
		if (oldversion < 39 && newversion >= 39) {
			// Recreate statements are used rather than the create statements, so the existing
			// table is rebuilt.
			return table.getRecreateStatements();
		}
		return null;
	}

	public boolean hasNotifications() {
		// Fetches at most one record; any stored row makes this true.
		return !query.queryLatest(1).isEmpty();
	}

	public NotificationEntry toEntry(Record oRec) {

		NotificationEntry entry = null;

		// encoded string deref, numeric deref
		if (oRec != null) {
			// Builds the entry through the flag-taking constructor, with the stored updated value
			// used directly as milliseconds. A null record yields null.
			entry =
				new NotificationEntry(oRec.getStringByColumn(titleColumn),
					oRec.getStringByColumn(entryIdColumn),
					oRec.getLongByColumn(updatedColumn),
					oRec.getStringByColumn(expireDateColumn),
					oRec.getStringByColumn(categoryLabelColumn),
					oRec.getStringByColumn(categoryTermColumn),
					oRec.getStringByColumn(contentColumn),
					oRec.getStringByColumn(transitionColumn),
					oRec.getLongByColumn(readColumn));

		}
		return entry;
	}

	public List<NotificationEntry> queryEntries(final int iMaxItem) {

		ArrayList<NotificationEntry> oNoticeEntry = new ArrayList<NotificationEntry>();

		NotificationEntry oCurrent;

		// Entries keep the order queryLatest returns, and there are at most iMaxItem of them.
		List<Record> records = query.queryLatest(iMaxItem);

		for (Record rec : records) {
			oCurrent = toEntry(rec);
			oNoticeEntry.add(oCurrent);
		}
		return oNoticeEntry;
	}

}
