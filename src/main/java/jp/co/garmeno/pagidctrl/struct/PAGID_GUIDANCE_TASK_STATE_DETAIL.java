/*
 * Gathers one snapshot of guidance state: route progress arrays, traffic time and remaining
 * distance, the next and a secondary guidance point, voice file names, the matched location, the
 * next jam and regulation, and objects for points and sections ahead. The constructor sets neutral
 * start values: zeros, null strings and objects, UNKNOWN directions and the INIT state. Fields are
 * public with no checks, so whoever fills an instance keeps the index fields and their data groups
 * consistent.
 */
package jp.co.garmeno.pagidctrl.struct;

import jp.co.garmeno.pagidctrl.PAAccPointInfo;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_TASK_STATE_TYPE;

public class PAGID_GUIDANCE_TASK_STATE_DETAIL
{
	/**
	 * Sets the length of voiceGuideFileName, so changing it changes how many file name slots each
	 * instance gets.
	 */
	public static final int PAGID_VOICE_GUIDE_COUNT = 2;

	public PAGID_GUIDANCE_TASK_STATE_DETAIL()
	{
		// Any Throwable is printed and swallowed, so the constructor still returns an object, with
		// any fields not yet reached left at Java defaults.
		try {
			// passTime and passDistance are fixed at 15 slots each, all zero, and the count is a
			// literal rather than a named constant.
			passTime = new int[15];
			passDistance = new int[15];
			trafficTime = 0;
			destinationDistance = 0;
			// A fresh instance starts in the INIT state, and both direction types start as UNKNOWN
			// rather than null.
			state = PAGID_GUIDANCE_TASK_STATE_TYPE.PAGID_GUIDANCE_TASK_STATE_INIT;
			lastGuidanceFlag = 0;
			nearestPolylinePointIndex = 0;

			// Next guidance point info
			nextGuidancePointIndex = 0;
			nextPointDistance = 0;
			nextPointTime = 0;
			nextPointIntersectionType = 0;
			nextPointDirectionType = PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN;
			nextPointLatitude = 0;
			nextPointLongitude = 0;
			// String and object fields start as null, not empty, so readers must null-check them
			// before use.
			nextPointIntersectionName = null;
			nextPointIntersectionKana = null;
			nextPointSignInfo = null;
			nextPointRouteName = null;
			nextPointRouteKana = null;
			nextPointDestinationName = null;
			nextPointDestinationKana = null;
			nextPointSapaDetail = null;
			nextPointLaneInfo = null;
			nextPointIllustration = null;
			nextPointSignIllustration = null;
			nextPointLimitedLaneInfo = 0;
			// Sub guidance point info
			subGuidancePointIndex = 0;
			subPointDistance = 0;
			subPointTime = 0;
			subPointIntersectionType = 0;
			subPointDirectionType = PAGID_GUIDANCE_DIRECTION_TYPE.PAGID_GUIDANCE_DIR_UNKNOWN;
			subPointLatitude = 0;
			subPointLongitude = 0;
			subPointIntersectionName = null;
			subPointIntersectionKana = null;
			subPointRouteName = null;
			subPointRouteKana = null;
			subPointDestinationName = null;
			subPointDestinationKana = null;
			subPointSapaDetail = null;
			subPointLaneInfo = null;
			subPointIllustration = null;
			subPointSignIllustration = null;
			subPointSignInfo = null;
			subPointLimitedLaneInfo = 0;
			// Two slots, from PAGID_VOICE_GUIDE_COUNT, both starting null.
			voiceGuideFileName = new String[PAGID_VOICE_GUIDE_COUNT];
			for (int i=0; i<PAGID_VOICE_GUIDE_COUNT; i++) {
				voiceGuideFileName[i] = null;
			}
			matchingLocation = null;
			hwyFlag = false;
			// Next jam info
			nextJamStartLatitude = 0;
			nextJamStartLongitude = 0;
			nextJamEndLatitude = 0;
			nextJamEndLongitude = 0;
			nextJamDistance = 0;
			nextJamLength = 0;
			nextJamLevel = 0;
			nextJamSource = 0;
			nextJamRoadType = 0;
			nextJamIndex = 0;
			// Next reg info
			nextRegDistance = 0;
			nextRegLength = 0;
			nextRegStartLatitude = 0;
			nextRegStartLongitude = 0;
			nextRegEndLatitude = 0;
			nextRegEndLongitude = 0;
			nextRegCode = 0;
			nextRegDetailCode = 0;
			nextCauseCode = 0;
			nextCauseDetailCode = 0;
			nextTimeKind = 0;
			// Start and end times start at 0; PAGID_GUIDEINFO_REGINFO names 31 and 63 as unknown
			// hour and minute, so a zero value here reads the same as a real time of zero.
			nextStartMonth = 0;
			nextStartDay = 0;
			nextStartHour = 0;
			nextStartMin = 0;
			nextEndMonth = 0;
			nextEndDay = 0;
			nextEndHour = 0;
			nextEndMin = 0;
			nextRegSource = 0;
			nextRegRoadType = 0;
			nextRegIndex = 0;

			// The remaining object fields start null, and an instance carries each one only after
			// a caller assigns it.
			nextAccPointInfo = null;
			adfLink = null;
			nowPosExtInfo = null;
			nextPOIInfo = null;
			nextTunnelInfo = null;
			nextRailwayInfo = null;
			nextStopInfo = null;
			nextSpeedInfo = null;
			nextZone30Info = null;
			nextStaticReg = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int[] passTime;
	public int[] passDistance;
	public int trafficTime;
	public int destinationDistance;
	public PAGID_GUIDANCE_TASK_STATE_TYPE state;
	public int lastGuidanceFlag;	// 0: No 1: Yes
	public int nearestPolylinePointIndex;
	public int nextGuidancePointIndex; // next guide point index
	public int nextPointDistance;
	public int nextPointTime;
	public int nextPointIntersectionType;
	public PAGID_GUIDANCE_DIRECTION_TYPE nextPointDirectionType;
	public double nextPointLatitude;
	public double nextPointLongitude;
	public String nextPointIntersectionName;
	public String nextPointIntersectionKana;
	public String nextPointSignInfo;
	public String nextPointRouteName;
	public String nextPointRouteKana;
	public String nextPointDestinationName;
	public String nextPointDestinationKana;
	public String nextPointSapaDetail;
	public String nextPointLaneInfo;
	public String nextPointIllustration;
	public String nextPointSignIllustration;
	public int nextPointLimitedLaneInfo;
	public int subGuidancePointIndex; // sub guide point index
	public int subPointDistance;
	public int subPointTime;
	public int subPointIntersectionType;
	public PAGID_GUIDANCE_DIRECTION_TYPE subPointDirectionType;
	public double subPointLatitude;
	public double subPointLongitude;
	public String subPointIntersectionName;
	public String subPointIntersectionKana;
	public String subPointRouteName;
	public String subPointRouteKana;
	public String subPointDestinationName;
	public String subPointDestinationKana;
	public String subPointSapaDetail;
	public String subPointLaneInfo;
	public String subPointIllustration;
	public String subPointSignIllustration;
	public String subPointSignInfo;
	public int subPointLimitedLaneInfo;
	/**
	 * Holds PAGID_VOICE_GUIDE_COUNT entries, each null until a name is stored.
	 */
	public String[] voiceGuideFileName; // voice guidance file names
	public PAGID_LOCATION matchingLocation;
	public boolean hwyFlag;
	public double nextJamStartLatitude;
	public double nextJamStartLongitude;
	public double nextJamEndLatitude;
	public double nextJamEndLongitude;
	public int nextJamDistance;
	public int nextJamLength;
	public int nextJamLevel;
	public int nextJamSource;
	public int nextJamRoadType;
	public int nextJamIndex;
	public int nextRegDistance;
	public int nextRegLength;
	public double nextRegStartLatitude;
	public double nextRegStartLongitude;
	public double nextRegEndLatitude;
	public double nextRegEndLongitude;
	public int nextRegCode;
	public int nextRegDetailCode;
	public int nextCauseCode;
	public int nextCauseDetailCode;
	public int nextTimeKind;
	public short nextStartMonth;
	public short nextStartDay;
	public short nextStartHour;
	public short nextStartMin;
	public short nextEndMonth;
	public short nextEndDay;
	public short nextEndHour;
	public short nextEndMin;
	public int nextRegSource;
	public int nextRegRoadType;
	public int nextRegIndex;

	public PAAccPointInfo nextAccPointInfo;
	public PAGID_ADF_LINK adfLink;
	public PAGID_NOWEXTINFO nowPosExtInfo;
	public PAGID_POI_INFO nextPOIInfo;
	/**
	 * Not set in the constructor, so it starts at the Java default of 0.
	 */
	public int nextPOIDistance;
	public PAGID_SECTIONINFO nextTunnelInfo;
	public PAGID_SECTIONINFO nextRailwayInfo;
	public PAGID_SECTIONINFO nextStopInfo;
	public PAGID_SPEEDINFO nextSpeedInfo;
	public PAGID_POINTINFO nextZone30Info;
	/**
	 * Raw bytes with no structure given here; null until assigned.
	 */
	public byte[] nextStaticReg;
	/**
	 * Not set in the constructor, so it starts at the Java default of null.
	 */
	public PAGID_SECTIONINFO nextSubRailwayInfo;

}
