/*
 * Carries an HTTP call's result: the header as a map and as text, the body bytes, and a return
 * code that starts as PAHTTP_RETURN_NG.
 */
package jp.co.garmeno.pagidHttpsClient;

import java.util.HashMap;

public class PAHttpResponse
{
	/**
	 * 戻り値（正常）
	 */
	public static final int PAHTTP_RETURN_OK = 0;

	/**
	 * 戻り値（タイムアウト）
	 */
	public static final int PAHTTP_RETURN_TIMEOUT = -2;

	/**
	 * 戻り値（異常）
	 */
	public static final int PAHTTP_RETURN_NG = -1;

	/**
	 * 初期値はnullです。
	 */
	public HashMap<Object, Object> responseHeader = null;
	
	/**
	 * 初期値はnullです。
	 */
	public String responseHeaderString = null;
	
	/**
	 * 初期値はnullです。
	 */
	public byte[] responseBody = null;

	/**
	 * 初期値は-1（PAHTTP_RETURN_NG）です。
	 */
	public int returnCode = PAHTTP_RETURN_NG;

	/**
	 * コンストラクタです。
	 */
	public PAHttpResponse() {
		// Resets each field to its declared default, so a new instance reads as an empty, failed
		// response until filled.
		try {
			responseHeader = null;
			responseHeaderString = null;
			responseBody = null;
			returnCode = PAHTTP_RETURN_NG;
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}
}
