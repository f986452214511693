package jp.co.garmeno.pagidctrl.enums;

/**
 * Ordinals run from the longest distance down. Steps are 1 km from 5 km to 1 km, then 100 m from
 * 900 m to 200 m. For example, ordinal 4 is 1 km and ordinal 5 is 900 m.
 */
public enum PAGID_GUIDANCE_DISTANCE_TYPE
{
	PAGID_GUIDANCE_DISTANCE_5K,			//0:5km
	PAGID_GUIDANCE_DISTANCE_4K,			//1:4km
	PAGID_GUIDANCE_DISTANCE_3K,			//2:3km
	PAGID_GUIDANCE_DISTANCE_2K,			//3:2km
	PAGID_GUIDANCE_DISTANCE_1K,			//4:1km
	
	PAGID_GUIDANCE_DISTANCE_900,		//5:900m
	PAGID_GUIDANCE_DISTANCE_800,		//6:800m
	PAGID_GUIDANCE_DISTANCE_700,		//7:700m
	PAGID_GUIDANCE_DISTANCE_600,		//8:600m
	PAGID_GUIDANCE_DISTANCE_500,		//9:500m
	
	PAGID_GUIDANCE_DISTANCE_400,		//10:400m
	PAGID_GUIDANCE_DISTANCE_300,		//11:300m
	PAGID_GUIDANCE_DISTANCE_200,		//12:200m
	/**
	 * SHORTLY and UNKNOWN come after 200 m, so an ordinal above 12 is not a distance.
	 */
	PAGID_GUIDANCE_DISTANCE_SHORTLY,	//13:まもなく
	PAGID_GUIDANCE_DISTANCE_UNKNOWN,	//14:距離不明
}
