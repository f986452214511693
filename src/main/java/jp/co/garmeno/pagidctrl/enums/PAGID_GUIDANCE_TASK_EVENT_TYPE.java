/*
 * Events that drive the guidance task; each comment number equals the constant's ordinal.
 */
package jp.co.garmeno.pagidctrl.enums;

public enum PAGID_GUIDANCE_TASK_EVENT_TYPE
{
	PAGID_GUIDANCE_TASK_EVENT_FOLLOWING,// 0:追従イベント
	PAGID_GUIDANCE_TASK_EVENT_DEVIATION,// 1:逸脱イベント
	PAGID_GUIDANCE_TASK_EVENT_ARRIVAL,	// 2:目的地付近到達イベント
	PAGID_GUIDANCE_TASK_EVENT_UPDATE,	// 3:ルート更新イベント
	PAGID_GUIDANCE_TASK_EVENT_SOUND,	// 4: 音声UI再走イベント
	
}
