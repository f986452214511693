/*
 * Holds one sign entry as a code, a name and a position; copying a null source leaves Java
 * defaults.
 */
package jp.co.garmeno.pagidctrl.struct;

public class PAGID_GUIDANCE_SIGN_NAME_INFO
{
	public PAGID_GUIDANCE_SIGN_NAME_INFO(){};
	public PAGID_GUIDANCE_SIGN_NAME_INFO(PAGID_GUIDANCE_SIGN_NAME_INFO src){
		if(null != src){
			code = src.code;
			name = src.name;
			position = src.position;
		}
	}
	public int code;
	public String name;
	public int position;
}
