/*
 * Sign directions; NO_RTE_SIGN_INFO.getSignInfo always assigns UNKNOWN.
 */
package jp.co.garmeno.pagidctrl.enums;

public enum PAGID_SIGN_DIRECTION
{
	PAGID_SIGN_DIRECTION0,			//0:進行方向
	PAGID_SIGN_DIRECTION1,			//1:進行方向の垂直方向
	PAGID_SIGN_DIRECTION2,			//2:その他の方向
	PAGID_SIGN_DIRECTION_UNKNOWN,	//不明
}
