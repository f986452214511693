/*
 * Holds one simulated position with longitude, latitude, direction and toll, all starting at zero.
 */
package jp.co.garmeno.pagidctrl.struct;

public class PAGID_SIM_LOCATION {
	/** 経度 */
	public double longitude = 0;	
	/** 緯度 */
	public double latitude = 0;
	/** 方位 */
	public double direction = 0;
	/** トール */
	public int toll = 0;

}
