package jp.co.garmeno.pagidctrl.enums;

/**
 * Each position is the number in its comment. Reordering the entries changes every later number.
 */
public enum PAGID_GUIDANCE_DIRECTION_TYPE
{
	PAGID_GUIDANCE_DIR_UNKNOWN,				//0:方向不明
	PAGID_GUIDANCE_DIR_DIAG_LEFT_BACKWARD,	//1:斜め左後ろ方向
	PAGID_GUIDANCE_DIR_LEFT,				//2:左方向
	PAGID_GUIDANCE_DIR_DIAG_LEFT,			//3:斜め左方向
	PAGID_GUIDANCE_DIR_STRAIGHT,			//4:直進方向
	
	PAGID_GUIDANCE_DIR_DIAG_RIGHT,			//5:斜め右方向
	PAGID_GUIDANCE_DIR_RIGHT,				//6:右方向
	PAGID_GUIDANCE_DIR_DIAG_RIGHT_BACKWARD,	//7:斜め右後ろ方向
	PAGID_GUIDANCE_DIR_BACKWARD,			//8:後戻り方向
}
