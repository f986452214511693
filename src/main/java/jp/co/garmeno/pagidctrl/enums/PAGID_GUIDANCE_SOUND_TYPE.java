package jp.co.garmeno.pagidctrl.enums;

/**
 * Each position is the number in its comment. ENTRANCE and EXIT variants follow their base entry,
 * SHORT values are in metres and LONG values in kilometres.
 */
public enum PAGID_GUIDANCE_SOUND_TYPE
{
	
	PAGID_GUIDANCE_SND_NONE0,							//0:なし
	PAGID_GUIDANCE_SND_PROXIMITY,						//1:"この先"
	PAGID_GUIDANCE_SND_PROXIMITY_ENTRANCE,				//2:"この先入り口"
	PAGID_GUIDANCE_SND_PROXIMITY_EXIT,					//3:"この先出口"
	
	PAGID_GUIDANCE_SND_SHORTLY,							//4:"まもなく"
	PAGID_GUIDANCE_SND_SHORTLY_ENTRANCE,				//5:"まもなく入り口"
	PAGID_GUIDANCE_SND_SHORTLY_EXIT,					//6:"まもなく出口"
	
	PAGID_GUIDANCE_SND_SHORT,							//7:"xx m"
	PAGID_GUIDANCE_SND_SHORT_ENTRANCE,					//8:"xx m距離"
	/**
	 * Shares its comment text with 8, and 11 to 13 also share one. Only the ordinal tells these
	 * apart.
	 */
	PAGID_GUIDANCE_SND_SHORT_EXIT,						//9:"xx m距離"
	
	PAGID_GUIDANCE_SND_LONG,							//10:"xx km"
	PAGID_GUIDANCE_SND_LONG_ENTRANCE,					//11:"xx km距離"
	PAGID_GUIDANCE_SND_LONG_EXIT,						//12:"xx km距離"
	PAGID_GUIDANCE_SND_LONG_BEROAD,						//13:"xx km距離"
	
	PAGID_GUIDANCE_SND_DESTINATION,						//14:"目的地まで"
	PAGID_GUIDANCE_SND_PASS,							//15:"経由地まで"
	
	PAGID_GUIDANCE_SND_JOIN,							//16:"合流地点まで"
	PAGID_GUIDANCE_SND_JOIN_TO_MAIN,					//17:"高速道路本線まで"
	PAGID_GUIDANCE_SND_POI,								//18:
	PAGID_GUIDANCE_SND_REROUT,							//19:
	PAGID_GUIDANCE_SND_LANE,							//20:
	PAGID_GUIDANCE_SND_JAM,								//21:
	PAGID_GUIDANCE_SND_FERRY,							//22:
	PAGID_GUIDANCE_SND_ACC_INFO,						//23:
	PAGID_GUIDANCE_SND_RAILWAY,							//24:"先に踏み切りがあります"
	PAGID_GUIDANCE_SND_STOP,							//25:"先になにかがあります"
	
	PAGID_GUIDANCE_SND_SPEED,							//26:
	PAGID_GUIDANCE_SND_ZONE30,							//27:
	PAGID_GUIDANCE_SND_STREG,							//28:
	/**
	 * UNKNOWN is last, at 29, so values().length is 30.
	 */
	PAGID_GUIDANCE_SND_UNKNOWN,							//29:
	
}
