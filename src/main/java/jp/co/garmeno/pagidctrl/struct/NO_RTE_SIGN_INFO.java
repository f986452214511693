/*
 * Raw sign data made of a sign type code and an array of name entries. Two signs can be compared
 * field by field, and a sign can be converted into PAGID_GUIDANCE_SIGN_INFO, with each name entry
 * converted by NO_RTE_SIGN_NAME_INFO.
 */
package jp.co.garmeno.pagidctrl.struct;

import jp.co.garmeno.pagidctrl.enums.PAGID_SIGN_DIRECTION;
import jp.co.garmeno.pagidctrl.enums.PAGID_SIGN_TYPE;

public class NO_RTE_SIGN_INFO
{
	public int nameCnt;
	public int signType;
	
	public NO_RTE_SIGN_NAME_INFO[] nameInfo;
	
	
	/**
	 * Allocates nameInfo with all slots null; the caller must fill every slot before calling
	 * checkEquals or getSignInfo.
	 */
	public NO_RTE_SIGN_INFO( int _nameCnt , int _signType ){
		this.nameCnt = _nameCnt;
		this.signType = _signType;
		try {
			this.nameInfo = new NO_RTE_SIGN_NAME_INFO[ _nameCnt ];
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares count and type first, then each name entry in order. A null argument or null slot
	 * causes a NullPointerException, which is caught and reported as false.
	 */
	public boolean checkEquals(NO_RTE_SIGN_INFO _signInfo){
		try {
			if(this.nameCnt != _signInfo.nameCnt){
				return false;
			}
			if(this.signType != _signInfo.signType){
				return false;
			}
			for (int i = 0 ; i < this.nameCnt ; i++) {
				if(this.nameInfo[i].checkEquals(_signInfo.nameInfo[i]) == false){
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public  PAGID_GUIDANCE_SIGN_INFO getSignInfo(){
		try {
			PAGID_GUIDANCE_SIGN_INFO signInfo = new PAGID_GUIDANCE_SIGN_INFO();
			signInfo.nameInfo_Malloc( this.nameCnt );
			signInfo.directionType = PAGID_SIGN_DIRECTION.PAGID_SIGN_DIRECTION_UNKNOWN;
			signInfo.nameCount = this.nameCnt;
			// signType is used as an ordinal. For example, 3 gives PAGID_SIGN_TYPE3, and 9 or more
			// gives PAGID_SIGN_UNKNOWN. A negative value passes this test, then fails on the array
			// index, and the whole method returns null.
			if(PAGID_SIGN_TYPE.values().length > this.signType){
				signInfo.signType = PAGID_SIGN_TYPE.values() [this.signType];
			}else{
				signInfo.signType = PAGID_SIGN_TYPE.PAGID_SIGN_UNKNOWN;
			}
			for (int i = 0 ; i < this.nameCnt ; i++) {
				// Any null slot throws, and the catch makes the whole result null rather than a
				// partial sign.
				signInfo.nameInfo[i] = this.nameInfo[i].getSignNameInfo();
			}
			return signInfo;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
