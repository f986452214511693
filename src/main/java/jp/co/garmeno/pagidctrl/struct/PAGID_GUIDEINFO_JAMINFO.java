package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

public class PAGID_GUIDEINFO_JAMINFO implements Serializable {
	/**
	 * Keep this value while the serialized form stays compatible. Changing it makes earlier
	 * serialized instances unreadable.
	 */
	private static final long serialVersionUID = 355783874369029603L;

	public static final int PAGID_JAMLEVEL_FREE       = 0;
	public static final int PAGID_JAMLEVEL_CONG       = 1;
	public static final int PAGID_JAMLEVEL_JAM        = 2;
	public static final int PAGID_JAMLEVEL_UNKNOWN    = 3;

	/**
	 * Unknown source is -1, so the constructor's jamSource of 0 reads as VICS, not unknown.
	 */
	public static final int PAGID_JAM_SRC_UNKNOWN     = -1;
	public static final int PAGID_JAM_SRC_VICS        = 0;
	public static final int PAGID_JAM_SRC_PROBE       = 1;
	public static final int PAGID_JAM_SRC_JTIS        = 2;

	public static final int PAGID_ROADTYPE_HIGHWAY = 0;
	public static final int PAGID_ROADTYPE_URBAN_EXPRESSWAY = 1;
	public static final int PAGID_ROADTYPE_SURFACE_STREET = 2;
	public static final int PAGID_ROADTYPE_OTHER = 3;

	/**
	 * Defaults are all 0, which equals FREE for jamLevel, VICS for jamSource and HIGHWAY for
	 * roadType. None of them is an UNKNOWN code.
	 */
	public PAGID_GUIDEINFO_JAMINFO(){
		try {
			index = 0;
			distance = 0;
			jamLength = 0;
			jamLevel = 0;
			jamStartLatitude = 0;
			jamStartLongitude = 0;
			jamEndLatitude = 0;
			jamEndLongitude = 0;
			jamSource = 0;
			roadType = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int index;				/** Guidance index of the jam info */
	public int distance;			/** Distance from the vehicle location to the congestion */
	public int jamLength;			/** Length of the jam area */
	public int jamLevel;			/** Jam level */
	public double jamStartLatitude;		/** Start latitude of the jam area */
	public double jamStartLongitude;	/** Start longitude of the jam area */
	public double jamEndLatitude;		/** End latitude of jam area */
	public double jamEndLongitude;		/** End longitude of jam area */
	public int jamSource;		/** Source/origin of jam info
								 * 0 VICS 1 PROBE 2 JTIS */
	public int roadType;		/** Road type
								 * 0 Highway 1 Tollway 2 General Road 3 Other */
}
