/*
 * Carries one position fix: coordinates, heading, accuracy, map and mesh identifiers, link
 * offsets, road attributes, matching and GPS status codes, and speed. The no-argument constructor
 * zeroes every field, which reads as PAGID_LOCATION_STATUS_INVALID for gps_sts and
 * PAGID_MATCHING_STS_OK for matchingSts. The copy constructor runs that zeroing first, then copies
 * each field from a non-null source, so a null source yields a zeroed instance.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.io.Serializable;

public class PAGID_LOCATION implements Serializable{
	private static final long serialVersionUID = -2267756239071169324L;
	/**
	 * Values for gps_sts.
	 */
	public static final int PAGID_LOCATION_STATUS_INVALID = 0;
	public static final int PAGID_LOCATION_STATUS_GPS     = 1;
	public static final int PAGID_LOCATION_STATUS_SELFRUN = 2;

	/**
	 * Values for matchingSts; 1 has no name here.
	 */
	public static final int PAGID_MATCHING_STS_OK = 0;
	public static final int PAGID_MATCHING_STS_NG = 2;

	public PAGID_LOCATION(){
		try {
			longitude = 0;
			latitude = 0;
			direction = 0;
			haccuracy = 0;
			mapver = 0;
			meshcode = 0;
			linkStartOffset = 0;
			linkEndOffset = 0;
			linkKind = 0;
			isToll = 0;
			roadKind = 0;
			matchingSts = 0;
			gps_sts = 0;
			speed = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public PAGID_LOCATION(PAGID_LOCATION src){
		this();
		if(null != src){
			try {
				longitude = src.longitude;
				latitude = src.latitude;
				direction = src.direction;
				mapver = src.mapver;
				meshcode = src.meshcode;
				linkStartOffset = src.linkStartOffset;
				linkEndOffset = src.linkEndOffset;
				linkKind = src.linkKind;
				isToll = src.isToll;
				haccuracy = src.haccuracy;
				roadKind = src.roadKind;
				matchingSts = src.matchingSts;
				gps_sts = src.gps_sts;
				speed = src.speed;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public double longitude;
	public double latitude;
	public double direction;			//[deg]
	public double haccuracy;			//[meting]
	public int mapver;
	public int meshcode;
	/**
	 * Offsets are shorts, so each is limited to -32768 to 32767 m.
	 */
	public short linkStartOffset;		//[m]
	public short linkEndOffset;			//[m]
	public int linkKind;
	public int isToll;
	public int roadKind;
	public int matchingSts;				/** Matching Status for Result Passing */
	public int gps_sts;					/** GPS Status for Result Passing */
	public double speed; 				//[km/h]
}
