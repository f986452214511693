/*
 * One name entry on a sign: a code, a position and a name stored as Shift_JIS bytes. The entry can
 * be compared with another and converted into PAGID_GUIDANCE_SIGN_NAME_INFO with the name decoded.
 */
package jp.co.garmeno.pagidctrl.struct;

import java.util.Arrays;

public class NO_RTE_SIGN_NAME_INFO
{
	public int code;
	public int position;
	public byte[] name;
	
	
	public NO_RTE_SIGN_NAME_INFO(){
		
	}
	
	/**
	 * Compares code, then position, then name bytes by content; Arrays.equals treats two null
	 * names as equal. A null argument is caught and gives false.
	 */
	public boolean checkEquals(NO_RTE_SIGN_NAME_INFO _signNameInfo){
		try {
			if(this.code != _signNameInfo.code){
				return false;
			}
			if(this.position != _signNameInfo.position){
				return false;
			}
			return Arrays.equals( this.name , _signNameInfo.name );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Null or empty bytes and any decoding failure all give null.
	 */
	public  String getName(){
		if(this.name == null || this.name.length == 0){
			return null;
		}
		try {
			return new String(this.name , "Shift_JIS");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The result's name is null when the bytes are empty or cannot be decoded, while code and
	 * position are still copied.
	 */
	public  PAGID_GUIDANCE_SIGN_NAME_INFO getSignNameInfo(){
		try {
			PAGID_GUIDANCE_SIGN_NAME_INFO signNameInfo = new PAGID_GUIDANCE_SIGN_NAME_INFO();
			signNameInfo.code = this.code;
			signNameInfo.position = this.position;
			signNameInfo.name = this.getName();
			return signNameInfo;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
