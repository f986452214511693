/*
 * Sign data in the form returned by NO_RTE_SIGN_INFO.getSignInfo. Index-based accessors read and
 * write the nameInfo array, and nameInfo_Buf serves as a single staging slot between a read and a
 * write.
 */
package jp.co.garmeno.pagidctrl.struct;

import jp.co.garmeno.pagidctrl.enums.PAGID_SIGN_DIRECTION;
import jp.co.garmeno.pagidctrl.enums.PAGID_SIGN_TYPE;

public class PAGID_GUIDANCE_SIGN_INFO
{
	
	public PAGID_SIGN_DIRECTION directionType;		//直進方向、直進方向の垂直方向、その他
	public PAGID_SIGN_TYPE signType;		//表示方式。
	public int nameCount;				//名称種類別まで
	/**
	 * Starts null; nameInfo_Malloc must run before any accessor, or the accessor throws
	 * NullPointerException.
	 */
	public PAGID_GUIDANCE_SIGN_NAME_INFO[] nameInfo = null;
	public PAGID_GUIDANCE_SIGN_NAME_INFO nameInfo_Buf;
	
	public  PAGID_GUIDANCE_SIGN_NAME_INFO getNameInfo( int index ){
		return nameInfo[index];
	}
	/**
	 * Stores a reference in nameInfo_Buf; setNameInfo_Buf then writes a new instance built from
	 * that buffer, so the two calls are used in that order.
	 */
	public void getNameInfo_Buf( int index ){
		nameInfo_Buf = nameInfo[index];
	}
	/**
	 * Replaces the whole array, dropping earlier entries. A negative size is caught and leaves the
	 * previous array in place.
	 */
	public void nameInfo_Malloc( int size ){
		try {
			nameInfo = new PAGID_GUIDANCE_SIGN_NAME_INFO[size];
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	public void setNameInfo( int index , PAGID_GUIDANCE_SIGN_NAME_INFO info ){
		nameInfo[index] = info;
	}
	public void setNameInfo_Buf( int index  ){
		try {
			nameInfo[index] = new PAGID_GUIDANCE_SIGN_NAME_INFO(nameInfo_Buf);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
}
