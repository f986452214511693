/*
 * States of the guidance task; each comment number equals the constant's ordinal, starting from
 * INIT.
 */
package jp.co.garmeno.pagidctrl.enums;

public enum PAGID_GUIDANCE_TASK_STATE_TYPE
{
	PAGID_GUIDANCE_TASK_STATE_INIT,			//0:初期化状態
	PAGID_GUIDANCE_TASK_STATE_FOLLOWING,	//1:ルート追従状態
	PAGID_GUIDANCE_TASK_STATE_DEVIATION,	//2:ルート逸脱状態
	PAGID_GUIDANCE_TASK_STATE_ARRIVAL,		//3:目的地付近到達状態
	
}
