package jp.co.garmeno.pagidctrl.enums;

/**
 * Each position is the number in its comment. Reordering the entries shifts every later priority
 * value.
 */
public enum PRIORITIES_GUIDANCE_INFO
{
	PAGID_PRIORITY_ACC,			// 0:ACC
	PAGID_PRIORITY_CONGESTION,		// 1:渋滞
	PAGID_PRIORITY_REROUTE,			// 2:ルート再探索
	PAGID_PRIORITY_STREG,			// 3:自車位置の上のレギュレーション　
	PAGID_PRIORITY_SPEED,			// 4:自車位置の上のスピードLC
	PAGID_PRIORITY_ZONE30,			// 5:自車位置の上のゾーン30
	PAGID_PRIORITY_RAILWAY,			// 6:フィジカルイベント（前方4km以内）
	PAGID_PRIORITY_STOP,			// 7:
	PAGID_PRIORITY_POI,				// 8:アクティブPOI（ノードリストと一致するもの）
	PAGID_PRIORITY_SIGNAL,			// 9:レギュ信号
	PAGID_PRIORITY_LANE,			// 10:背景車線,JAMCT JAMLN,JAMTG JAMLN
	PAGID_PRIORITY_GUIDANCE,		// 11:フィジカルイベント（前方4km以内）,最短距離
}
