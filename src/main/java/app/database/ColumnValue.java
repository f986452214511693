package app.database;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;

/**
 * ColumnValue represents an output decoded cell value, retaining the source ColumnDef
 * though. Cells default to negative one, zero and the empty String.
 */
class ColumnValue {

	private ColumnDef column = null;

	/**
	 * An unset cell keeps these values. For a long, -1 differs from a stored 0, but the double and
	 * string defaults look the same as a stored 0.0 or "".
	 */
	public static long DEFAULT_LONG = -1;
	public static double DEFAULT_DOUBLE = 0.;
	public static String DEFAULT_STRING = "";

	private long longValue = DEFAULT_LONG;
	private double doubleValue = DEFAULT_DOUBLE;
	private String stringValue = DEFAULT_STRING;

	ColumnValue(ColumnDef oColumnDef) {
		this.column = oColumnDef;
	}

	/**
	 * Each constructor sets at most one value; the rest keep their defaults.
	 */
	ColumnValue(ColumnDef oColumnDef, long iValue) {
		this.column = oColumnDef;
		setLong(iValue);
	}

	ColumnValue(ColumnDef oColumnDef, String sLargeValue) {
		this.column = oColumnDef;
		setString(sLargeValue);
	}

	// accessors - gets and sets.

	/**
	 * returns the data type of the associated column
	 */
	DatabaseDatumType getType() {
		return column.getType();
	}

	long getLong() {
		return this.longValue;
	}

	String getName() {
		return this.column.getName();
	}

	double getDouble() {
		return this.doubleValue;
	}

	String getString() {
		return this.stringValue;
	}

	/**
	 * performs assignment of a double decodable column value.
	 */
	void setDouble(double dValue) {
		this.doubleValue = dValue;
	}

	void setLong(long iValue) {
		this.longValue = iValue;
	}

	void setString(String sValue) {
		this.stringValue = sValue;
	}

	@Override
	public String toString() {

		StringBuilder oRes = new StringBuilder();
		oRes.append(column);
		// Only the value that matches the column type is printed; other types print just the
		// column.
		switch (column.getType()) {
			case INT:
				oRes.append(" : " + getLong());
				break;
			case REAL:
				oRes.append(" : " + getDouble());
				break;
			case TEXT:
				oRes.append(" : " + getString());
				break;
			default:
				break;
		}
		return oRes.toString();
	}
}
