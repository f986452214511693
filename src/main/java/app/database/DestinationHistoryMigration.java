/*
 * Maps the destination_history_secure table, whose latitude and longitude are stored as encrypted
 * text, to HistoryLocation objects. queryDestinations reads the newest rows through a
 * HistoryTable2 built with the title and time column names. It attaches the caller's key store to
 * each record and converts each one with toDestination, dropping rows whose coordinates cannot be
 * decoded.
 */
package app.database;

import java.util.ArrayList;
import java.util.List;

import app.keystore.LocalKeyStore;
import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;

class DestinationHistoryMigration implements Migration {
    private HistoryTable2 table = null;
    private final TableSchema schema;

    private final ColumnDef idColumn = new ColumnDef(DatabaseDatumType.INT, "_id").markPrimaryKey().markUnique();
    private final ColumnDef titleColumn = new ColumnDef(DatabaseDatumType.TEXT, "title").markIndexed();
    private final ColumnDef latColumn = new ColumnDef(DatabaseDatumType.TEXT, "lat");
    private final ColumnDef lngColumn = new ColumnDef(DatabaseDatumType.TEXT, "lng");
    private final ColumnDef gidColumn = new ColumnDef(DatabaseDatumType.TEXT, "gid");
    private final ColumnDef timeColumn = new ColumnDef(DatabaseDatumType.INT, "time").markIndexed();
    private final ColumnDef roadTypeColumn = new ColumnDef(DatabaseDatumType.INT, "roadType");
    private final ColumnDef prefCodeColumn = new ColumnDef(DatabaseDatumType.INT, "prefCode");

    DestinationHistoryMigration(NaviDatabase naviDatabase) {
        schema = new TableSchema("destination_history_secure",
                idColumn,
                titleColumn,
                latColumn,
                lngColumn,
                gidColumn,
                timeColumn,
                roadTypeColumn,
                prefCodeColumn);

        table = new HistoryTable2(naviDatabase, schema, titleColumn.getName(), timeColumn.getName(), -1);
    }

    /**
     * Returns null when either coordinate is missing or fails to decrypt, which getDecodedDouble
     * reports as NaN; the record's decoder must already be set. If roadType cannot be read, the
     * exception is caught and the value stays 0.
     */
    private HistoryLocation toDestination(Record record) {

        double latitude = record.getDecodedDouble(latColumn);
        double longitude = record.getDecodedDouble(lngColumn);

        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return null;
        }

        String title = record.getStringByColumn(titleColumn);
        String gid = record.getStringByColumn(gidColumn);
        long time = record.getLongByColumn(timeColumn);
        // The address field of the result is filled from the prefCode column.
        String address = record.getStringByColumn(prefCodeColumn);
        int roadType = 0;
        try {
            final long roadTypeLong = record.getLongByColumn(roadTypeColumn);
            roadType =  (int)roadTypeLong;
        } catch(Exception exception) {}

        return new HistoryLocation(latitude, longitude, title, gid, roadType, time, address);
    }

    @Override
    public List<String> getCreateStatements() {
        return schema.getCreateStatements();
    }

    /**
     * Any old version below 38 returns the create statements alone, with no drop statement and
     * regardless of newVersion; version 38 and above returns null.
     */
    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        final int RECREATE = 38;
        boolean recreate = false;
        do {
            if (oldVersion < RECREATE) {
                recreate = true;
                break;
            }
        } while(false);

        if (recreate) {
            return schema.getCreateStatements();
        } else {
            return null;
        }
    }

    List<HistoryLocation> queryDestinations(int maxCount, LocalKeyStore keyStore) {
        List<HistoryLocation> allItems = new ArrayList();

        List<Record> records = table.queryLatest(maxCount);
        for (Record record : records) {
            // The decoder must be attached before toDestination runs, because getDecodedDouble
            // calls it to decrypt the coordinates.
            record.setDecoder(keyStore);
            HistoryLocation destination = toDestination(record);

            if (destination != null) {
                allItems.add(destination);
            }
        }

        return allItems;
    }
}
