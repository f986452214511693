/*
 * Defines the stored route table and turns its newest rows into route models. The constructor
 * builds one TableSchema from the column definitions, and both the create and upgrade statements
 * and a ReadOnlyTable query helper use it. queryRoutes fetches the latest records, attaches the
 * key store to each as decoder, and converts them with toRouteModel, dropping rows whose start
 * point has no usable coordinates. A route is stored in fixed title, lat and lng columns for the
 * start, up to three intermediate points and a goal, and point_count decides how many intermediate
 * points are read back.
 */
package app.database;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.keystore.LocalKeyStore;
import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;

public class MyRouteTable implements Migration {

	static public String TABLE_NAME = "myroute_secure";

	private final ColumnDef idColumn                = new ColumnDef(DatabaseDatumType.INT, "_id").markPrimaryKey().markUnique();
	private final ColumnDef titleColumn             = new ColumnDef(DatabaseDatumType.TEXT, "title").markIndexed(); // searchable
	private final ColumnDef pointCountColumn        = new ColumnDef(DatabaseDatumType.INT, "point_count");
	private final ColumnDef titleSColumn            = new ColumnDef(DatabaseDatumType.TEXT, "title_s");
	/**
	 * Coordinates are TEXT columns and are read back through getDecodedDouble rather than as plain
	 * numbers, so they only make sense with a decoder set on the record.
	 */
	private final ColumnDef latSColumn              = new ColumnDef(DatabaseDatumType.TEXT, "lat_s");
	private final ColumnDef lngSColumn              = new ColumnDef(DatabaseDatumType.TEXT, "lng_s");
	private final ColumnDef title1Column            = new ColumnDef(DatabaseDatumType.TEXT, "title_1");
	private final ColumnDef lat1Column              = new ColumnDef(DatabaseDatumType.TEXT, "lat_1");
	private final ColumnDef lng1Column              = new ColumnDef(DatabaseDatumType.TEXT, "lng_1");
	private final ColumnDef title2Column            = new ColumnDef(DatabaseDatumType.TEXT, "title_2");
	private final ColumnDef lat2Column              = new ColumnDef(DatabaseDatumType.TEXT, "lat_2");
	private final ColumnDef lng2Column              = new ColumnDef(DatabaseDatumType.TEXT, "lng_2");
	private final ColumnDef title3Column            = new ColumnDef(DatabaseDatumType.TEXT, "title_3");
	private final ColumnDef lat3Column              = new ColumnDef(DatabaseDatumType.TEXT, "lat_3");
	private final ColumnDef lng3Column              = new ColumnDef(DatabaseDatumType.TEXT, "lng_3");
	private final ColumnDef titleGColumn            = new ColumnDef(DatabaseDatumType.TEXT, "title_g");
	private final ColumnDef latGColumn              = new ColumnDef(DatabaseDatumType.TEXT, "lat_g");
	private final ColumnDef lngGColumn              = new ColumnDef(DatabaseDatumType.TEXT, "lng_g");
	private final ColumnDef createTimeColumn        = new ColumnDef(DatabaseDatumType.TEXT, "create_time").markIndexed(); // searchable
	private final ColumnDef routeTypeColumn         = new ColumnDef(DatabaseDatumType.TEXT, "route_type").markIndexed(); // searchable
	private final ColumnDef autoDisplayColumn       = new ColumnDef(DatabaseDatumType.INT, "auto_display").markIndexed(); // searchable
	private final ColumnDef startHourColumn         = new ColumnDef(DatabaseDatumType.INT, "start_hour");
	private final ColumnDef startMinColumn          = new ColumnDef(DatabaseDatumType.INT, "start_min");
	private final ColumnDef repeatColumn            = new ColumnDef(DatabaseDatumType.INT, "repeat");
	private final ColumnDef alarmColumn             = new ColumnDef(DatabaseDatumType.INT, "alarm");
	private final ColumnDef alarmTimeColumn         = new ColumnDef(DatabaseDatumType.INT, "alarm_time");
	private final ColumnDef alarmTypeColumn         = new ColumnDef(DatabaseDatumType.TEXT, "alarm_type");
	/**
	 * Passed by name to the ReadOnlyTable helper together with create_time.
	 */
	private final ColumnDef timeColumn              = new ColumnDef(DatabaseDatumType.INT, "time").markIndexed(); // searchable
	private final ColumnDef longRouteColumn         = new ColumnDef(DatabaseDatumType.INT, "long_route");

	private final TableSchema table;

	/**
	 * Assigned in the constructor; queryRoutes relies on it being built from the same schema as
	 * the create statements.
	 */
	private ReadOnlyTable query = null;

	MyRouteTable(NaviDatabase registry) {
		table = new TableSchema(TABLE_NAME,
			// identifier
			 idColumn
			// metadata
			,createTimeColumn,		pointCountColumn,		titleColumn
			// route displayables
			,titleSColumn,			title1Column,			title2Column,			title3Column,			titleGColumn
			,latSColumn,			lat1Column,				lat2Column,				lat3Column,				latGColumn
			,lngSColumn,			lng1Column,				lng2Column,				lng3Column,				lngGColumn
			,routeTypeColumn
			// more metadata
			,autoDisplayColumn,		startHourColumn,		startMinColumn,			repeatColumn
			,alarmColumn,			alarmTimeColumn,		alarmTypeColumn
			,timeColumn
			,longRouteColumn
			);

		query = new ReadOnlyTable(registry,
				table,
				createTimeColumn.getName(), timeColumn.getName(),
				createTimeColumn.getName(),
				-1);
	}

	// Builds a route model from a decoded record; returns null when the start point can't be decoded.
	private MyRouteDataModel toRouteModel(Record input) {

		MyRouteDataModel oRes = null;
		// The count includes the start and the goal, which the thresholds below rely on.
		int iPointCount = (int)input.getLongByColumn(pointCountColumn);
		String sRouteType = input.getStringByColumn(routeTypeColumn);
		double dLat_s = input.getDecodedDouble(latSColumn);
		double dLng_s = input.getDecodedDouble(lngSColumn);

		if (Double.isNaN(dLat_s) || Double.isNaN(dLng_s)) {
			// start point missing or undecodable
			return null;
		}
		LocationModel oStart =
			new LocationModel(dLat_s, dLng_s,
					input.getStringByColumn(titleSColumn),
					null, null, null, null, null);

		ArrayList<LocationModel> aLocation = new ArrayList<LocationModel>();
		double dLat, dLng;

		// Each intermediate point is read only when the count exceeds it by two. A count of 4
		// reads points 1 and 2 and skips 3. A count of 2 or less reads none, so the route is only
		// start and goal.
		if (iPointCount > 2) {
			dLat = input.getDecodedDouble(lat1Column);
			dLng = input.getDecodedDouble(lng1Column);

			aLocation.add(
					new LocationModel(dLat, dLng,
						input.getStringByColumn(title1Column),
						null, null, null, null, null));
		}
		if (iPointCount > 3) {
			dLat = input.getDecodedDouble(lat2Column);
			dLng = input.getDecodedDouble(lng2Column);

			aLocation.add(
					new LocationModel(dLat, dLng,
						input.getStringByColumn(title2Column),
						null, null, null, null, null));
		}
		if (iPointCount > 4) {
			dLat = input.getDecodedDouble(lat3Column);
			dLng = input.getDecodedDouble(lng3Column);

			aLocation.add(
					new LocationModel(dLat, dLng,
						input.getStringByColumn(title3Column),
						null, null, null, null, null));
		}

		// The goal is always appended last, so aLocation holds between one and four entries and
		// always ends with the goal.
		dLat = input.getDecodedDouble(latGColumn);
		dLng = input.getDecodedDouble(lngGColumn);

		aLocation.add(
				new LocationModel(dLat, dLng,
					input.getStringByColumn(titleGColumn),
					null, null, null, null, null));

		// hour, minute-of-hour -> Calendar.
		Calendar cTime = Calendar.getInstance();
		// Only hour and minute are set, so the date and seconds keep the values of the moment this
		// runs.
		cTime.set(Calendar.HOUR_OF_DAY, (int)input.getLongByColumn(startHourColumn));
		cTime.set(Calendar.MINUTE, (int)input.getLongByColumn(startMinColumn));
		// Rows without the long_route column count as long routes. Otherwise only a stored 1 gives
		// true, and 0, the default -1 or any other value gives false.
		boolean bLongRoute = true;
		if (input.hasColumn(longRouteColumn)) {
			bLongRoute = (input.getLongByColumn(longRouteColumn) == 1);
		}
		// Boolean fields are true only for a stored 1. The start point goes in separately from
		// aLocation, which holds the rest of the route.
		oRes = new MyRouteDataModel(
				input.getStringByColumn(titleColumn),
				oStart,
				aLocation, 
				input.getStringByColumn(createTimeColumn),
				sRouteType,
				(input.getLongByColumn(autoDisplayColumn) == 1),
				cTime, (int)input.getLongByColumn(repeatColumn),
				input.getLongByColumn(alarmColumn) == 1,
				(int)input.getLongByColumn(alarmTimeColumn),
				input.getStringByColumn(alarmTypeColumn),
				bLongRoute);

		return oRes;
	}

	@Override
	public List<String> getCreateStatements() {
		return table.getCreateStatements();
	}

	@Override
	public List<String> getUpgradeStatements(int oldversion, int newversion) {
		// A database older than version 38 gets the full create statements. Any newer version
		// returns null, which DbOpenHelper.onUpgrade skips for this table.
		if (oldversion < 38) {
			// full recreation.
			return table.getCreateStatements();
		}
		// no upgrade needed
		return null;
	}

	List<MyRouteDataModel> queryRoutes(int iMaxRoutes,
									   LocalKeyStore keyStore) {
		ArrayList<MyRouteDataModel> oRes = new ArrayList<MyRouteDataModel>();
		// At most iMaxRoutes records are fetched, and dropped rows are not replaced, so the result
		// can be shorter.
		List<Record> lists = this.query.queryLatest(iMaxRoutes);

		MyRouteDataModel oRoute;
		for (Record rec : lists) {
			// The decoder must be set before conversion, because toRouteModel reads the
			// coordinates through getDecodedDouble.
			rec.setDecoder(keyStore);
			oRoute = toRouteModel(rec);
			if (oRoute != null) {
				oRes.add(oRoute);
			}
		}
		return oRes;
	}
}
