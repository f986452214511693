/*
 * Holds the result of one HTTP exchange: a header map, the raw header text, the body bytes and a
 * status code. The status code starts as PAHTTP_RETURN_NG until the client sets it.
 */
package jp.co.garmeno.patrfHttpsClient;

import java.util.HashMap;

public class PAHttpResponse {

	/**
	 * Values for returnCode: zero means success, and the two negative codes separate a general
	 * failure from a timeout.
	 */
	public static final int PAHTTP_RETURN_OK	= 0;
	public static final int PAHTTP_RETURN_NG	= -1;
	public static final int PAHTTP_RETURN_TIMEOUT	= -2;

	public HashMap<Object, Object> responseHeader;
	public String responseHeaderString;
	public byte[] responseBody;
	public int returnCode;

	/** コンストラクタ */
	public PAHttpResponse() {
		try{
			responseHeader = null;
			responseHeaderString = null;
			responseBody = null;
			returnCode = PAHTTP_RETURN_NG;
		}catch(Throwable tr){
			tr.printStackTrace();
		}
	}
}
