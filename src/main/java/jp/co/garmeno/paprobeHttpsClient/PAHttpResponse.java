package jp.co.garmeno.paprobeHttpsClient;

import java.util.HashMap;

/**
 * The result of one request of PAHttpConnectionClient. returnCode starts as PAHTTP_RETURN_NG, so a
 * response that is never filled in reads as a failure.
 */
public class PAHttpResponse {
	public static final int PAHTTP_RETURN_OK = 0;
	public static final int PAHTTP_RETURN_NG = -1;
	public static final int PAHTTP_RETURN_TIMEOUT = -2;

	public HashMap<Object, Object> responseHeader = null;
	public String responseHeaderString = null;
	public byte[] responseBody = null;
	public int returnCode = PAHTTP_RETURN_NG;
}
