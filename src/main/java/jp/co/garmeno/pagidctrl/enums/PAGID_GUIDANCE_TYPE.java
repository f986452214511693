package jp.co.garmeno.pagidctrl.enums;

/**
 * Each position is the number in its comment. Reordering the entries changes the number each
 * guidance kind carries.
 */
public enum PAGID_GUIDANCE_TYPE
{
	GUIDANCE_TYPE_NEXT_POINT,	//0:次の案内ポイント案内
	GUIDANCE_TYPE_INTERSECTION,	//1:交差点案内
	GUIDANCE_TYPE_LANE,		//2:車線情報
	GUIDANCE_TYPE_JOIN,		//3:合流案内
	GUIDANCE_TYPE_REROUTE,	//4:ルート再探索
	GUIDANCE_TYPE_CONGESTION,//5:渋滞
	GUIDANCE_TYPE_ACC,		//6:事故
	GUIDANCE_TYPE_RAILWAY,	//7:踏み切り
	GUIDANCE_TYPE_STOP,		//8: 右折待ち
	GUIDANCE_TYPE_SPEED,	//9:最高速度
	GUIDANCE_TYPE_ZONE30,	//10:ゾーン30
	GUIDANCE_TYPE_STREG,	//11:重要道路
}
