package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

public class PAGID_GUIDEINFO_REGINFO implements Serializable {
	/**
	 * Keep this value while the serialized form stays compatible. Changing it breaks reading
	 * earlier serialized instances.
	 */
	private static final long serialVersionUID = 8375001079187814390L;

	public static final int PAGID_ROADTYPE_HIGHWAY = 0;
	public static final int PAGID_ROADTYPE_URBAN_EXPRESSWAY = 1;
	public static final int PAGID_ROADTYPE_SURFACE_STREET = 2;
	public static final int PAGID_ROADTYPE_OTHER = 3;
	public static final int PAGID_REG_DAY_UNKNOWN = 0;
	public static final int PAGID_REG_MONTH_UNKNOWN = 0;
	/**
	 * Unknown hour and minute are 31 and 63, both outside 0-23 and 0-59. Unknown day and month are
	 * 0.
	 */
	public static final int PAGID_REG_HOUR_UNKNOWN = 31;
	public static final int PAGID_REG_MIN_UNKNOWN = 63;
	/**
	 * Unknown source is -1, so a regSource of 0 reads as VICS.
	 */
	public static final int PAGID_REG_SRC_UNKNOWN = -1;
	public static final int PAGID_REG_SRC_VICS = 0;
	public static final int PAGID_REG_SRC_JTIS = 1;
	public static final int PAGID_TIMEZONE_NOTHING = 0;
	public static final int PAGID_TIMEZONE_SPECIFYCONT = 1;

	/**
	 * All fields start at 0. Month and day then equal the unknown markers, but hour and minute
	 * read as 00:00, not unknown. regSource reads as VICS, roadType as HIGHWAY and timeKind as
	 * PAGID_TIMEZONE_NOTHING.
	 */
	public PAGID_GUIDEINFO_REGINFO(){
		try {
			index = 0;
			distance = 0;
			regLength = 0;
			regStartLatitude = 0;
			regStartLongitude = 0;
			regEndLatitude = 0;
			regEndLongitude = 0;
			regCode = 0;
			regDetailCode = 0;
			causeCode = 0;
			causeDetailCode = 0;
			startMonth = 0;
			startDay = 0;
			startHour = 0;
			startMin = 0;
			endMonth = 0;
			endDay = 0;
			endHour = 0;
			endMin = 0;
			regSource = 0;
			timeKind = 0;
			roadType = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int index;				/** Guidance index of the regulation info */
	public int distance;			/** Distance from the vehicle location to the regulation */
	public int regLength;			/** Length of the regulated area */
	public double regStartLatitude;		/** Start latitude of the regulated area */
	public double regStartLongitude;	/** Start longitude of the regulated area */
	public double regEndLatitude;		/** End latitude of the regulated area */
	public double regEndLongitude;		/** End longitude of the regulated area */
	public int regCode;					/** Regulation information code(Reg id class) */
	public int regDetailCode;			/** Detailed regulation code(Reg id subclass)*/
	public int causeCode;				/** Cause information code(Reg id class) */
	public int causeDetailCode;			/** Detailed cause code(Reg id subclass) */
	public short startMonth;
	public short startDay;
	public short startHour;
	public short startMin;
	public short endMonth;
	public short endDay;
	public short endHour;
	public short endMin;
	public int regSource;				/** Source/origin of regulation information
										 * 0 VICS 1 JTIS */
	public int timeKind;				/** Kind of time spec
										 * 0:ALL 1:Time spec  */
	public int roadType;				/** Road type
										 * 0:Highway 1:Tollway 2:General Road 3:Other  */
}
