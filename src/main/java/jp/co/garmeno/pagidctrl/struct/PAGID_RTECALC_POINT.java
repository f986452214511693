package jp.co.garmeno.pagidctrl.struct;

public class PAGID_RTECALC_POINT {

	public PAGID_RTECALC_POINT() {
		try {
			// 999999.0 lies outside the valid latitude and longitude ranges.
			longitude = 999999.0;
			latitude  = 999999.0;
			range     = 0.0;
			// Starts at 32, inside the 0-99 range.
			attitude  = 32;			// 0-99
			side      = 0;			// 0-3
			// Six condition slots. Each stays null until set.
			condition = new String[6];
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Longitude */
	public double longitude;
	/** Latitude */
	public double latitude;
	/** Offset from nearest road */
	public double range;
	/** Altitude */
	public int attitude;		// 0-99
	/** Side of input road */
	public int side;			// 0-3
	/** Condition for guide point */
	public String[] condition;
}
