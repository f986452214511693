/*
 * Holds a distance and a coordinate for one point. Defaults are -1 for distance and 999999.0 for
 * both coordinates, which lie outside real latitude and longitude ranges, and the copy constructor
 * keeps them for a null source.
 */
package jp.co.garmeno.pagidctrl.struct;

public class PAGID_POINTINFO {

	public PAGID_POINTINFO() {
		try {
			distance = -1;
			longitude = 999999.0;
			latitude  = 999999.0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public PAGID_POINTINFO(PAGID_POINTINFO src) {
		this();
		if (null != src) {
			try {
				distance = src.distance;
				longitude = src.longitude;
				latitude = src.latitude;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	public int distance;
	public double longitude;
	public double latitude;
}
