/*
 * Carries the outcome of one HTTP exchange: the headers as a map and as raw text, the body bytes,
 * and a status code that takes one of the three constants.
 */
package jp.co.garmeno.palocHttpsClient;

import java.util.HashMap;

public class PAHttpResponse {

	static public final int PAHTTP_RETURN_OK      =  0;
	static public final int PAHTTP_RETURN_NG      = -1;
	static public final int PAHTTP_RETURN_TIMEOUT = -2;

	public HashMap<Object, Object> responseHeader = null;
	public String responseHeaderString            = null;
	public byte[] responseBody                    = null;

	/**
	 * Starts as NG, so a response that the client never fills in reads as a failure.
	 */
	public int returnCode = PAHTTP_RETURN_NG;

	public PAHttpResponse() {
		try {
			responseHeader       = null;
			responseHeaderString = null;
			responseBody         = null;
			returnCode           = PAHTTP_RETURN_NG;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
