package jp.co.garmeno.pagidctrl.enums;

/**
 * NO_RTE_SIGN_INFO maps a raw int to this enum by ordinal, so reordering changes which sign each
 * code means.
 */
public enum PAGID_SIGN_TYPE
{
	PAGID_SIGN_TYPE_NONE,	//0:無し
	PAGID_SIGN_TYPE1,	//1:classic
	PAGID_SIGN_TYPE2,	//2:row
	PAGID_SIGN_TYPE3,	//3:digital 1 border
	PAGID_SIGN_TYPE4,	//4:digital 2 border
	PAGID_SIGN_TYPE5,	//5:digital 1
	PAGID_SIGN_TYPE6,	//6:digital 2
	PAGID_SIGN_TYPE7,	//7:crowd
	PAGID_SIGN_UNKNOWN,	//8:その他
}
