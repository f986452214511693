/*
 * Carries the data for one voice guidance event: direction, sound and distance types, the point's
 * coordinates, POI id and distance, two voice file names and a priority.
 */
package jp.co.garmeno.pagidctrl;

import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DISTANCE_TYPE;
import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_SOUND_TYPE;
import jp.co.garmeno.pagidctrl.enums.PRIORITIES_GUIDANCE_INFO;

public class PAGuidanceSoundInfo {
	public PAGID_GUIDANCE_DIRECTION_TYPE directionType;		///<方向種別
	public PAGID_GUIDANCE_SOUND_TYPE soundType;				///<音声種別
	public PAGID_GUIDANCE_DISTANCE_TYPE guidanceDistance;	///<案内距離用音声種別
	public double latitude;									///<音声ガイド地点緯度
	public double longitude;								///<音声ガイド地点経度
	public int POI_ID;										///<POIガイドID
	public int PoiDistance;									///<POI距離
	public String voiceGuideFileName_Point;					///<案内地点用音声ファイル名
	public String voiceGuideFileName_Route;					///<走行経路用音声ファイル名
	public PRIORITIES_GUIDANCE_INFO guidancePrioritiy;		///<案内優先度
	
	/**
	 * The file names start empty rather than null, so they can be read as strings before being
	 * set.
	 */
	public PAGuidanceSoundInfo() {
		voiceGuideFileName_Point = "";
		voiceGuideFileName_Route = "";
	}
}
