/*
 * Passes byte-array arguments on to the HTTP client. Each call turns the byte arrays into strings,
 * builds an optional one-entry request header map, and runs a GET or POST through a client that
 * the caller supplies. The reply comes back in slot 0 of a caller-supplied array, as the header
 * text followed by the body. The method itself returns the client's return code. Any throwable
 * during the call is printed and mapped to -1, the same value the argument checks return.
 */
package jp.co.garmeno.palocctrl;

import java.util.HashMap;

import jp.co.garmeno.palocHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.palocHttpsClient.PAHttpResponse;

class PALocHttpUtil {

//// UTILITY ////

	public static int connectionGet(
		byte[] serverName,
		byte[] serverPath,
		int serverPort,
		byte[] id,
		byte[] password,
		int waittime,
		byte[][] requestHeader,
		byte[][] responseBuffer,
		PAHttpConnectionClient con
	) {
		if (con == null) {										// 上位で接続クライアントを用意しなければならない。
			return -1;
		}

		if (responseBuffer == null) {
			return -1;
		}
		
		try {
			if (1 > responseBuffer.length) {
				return -1;
			}
	
			/* ヘッダ文字列成型 */
			HashMap<Object, Object> headerhash = null;
			// Only elements 0 and 1 are read, as one header name and value; an array shorter than
			// two throws, and the catch turns that into -1.
			if (requestHeader != null) {
				headerhash = new HashMap<Object, Object>();
				headerhash.put(new String(requestHeader[0]), new String(requestHeader[1]));
			}

			/* GETメソッドによる通信 */
			PAHttpResponse result = con.get(
				makeString(serverName),										// ホスト
				makeString(serverPath),										// パス
				serverPort,													// ポート番号
				makeString(id),												// ベーシック認証用ID
				makeString(password),										// ベーシック認証用PASS
				waittime,													// タイムアウト時間
				headerhash													// リクエストヘッダ
			);
			
			/* 正常にレスポンスが返ってきた場合の処理 */
			if (result.responseHeaderString != null) {					// レスポンスヘッダの文字列がnullでない場合のみ処理する
				// Slot 0 is left untouched when no header text came back, so success must be
				// judged by the returned code, not by the slot; the header text is encoded with
				// the platform default charset.
				responseBuffer[0] = joinByteArray(
					result.responseHeaderString.getBytes(),
					result.responseBody
				);
			}
			
			/* 通信結果を返す */
			return result.returnCode;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Same flow as connectionGet, but it also passes serverArgs, the body and its length, the
	 * content type and the user agent to the client's post call.
	 */
	public static int connectionPost(
		byte[] serverName,
		byte[] serverPath,
		byte[] serverArgs,
		int serverPort,
		byte[] id,
		byte[] password,
		byte[] sendBody,
		int sendBodyCount,
		byte[] contenttype,
		String useragent,
		int waittime,
		byte[][] requestHeader,
		byte[][] responseBufer,
		PAHttpConnectionClient con
	){
		if (con == null) {
			return -1;
		}
		if (responseBufer == null) {
			return -1;
		}
		try {
			if (1 > responseBufer.length) {
				return -1;
			}
			/* ヘッダ文字列成型 */
			HashMap<Object, Object> requestHash = null;					// リクエストヘッダ
			if (requestHeader != null) {
				requestHash = new HashMap<Object, Object>();
				requestHash.put(new String(requestHeader[0]), new String(requestHeader[1]));
			}
			/* POSTメソッドによる通信 */
			PAHttpResponse result = con.post(
				makeString(serverName),							// ホスト
				makeString(serverPath),							// パス
				makeString(serverArgs), 						// つづくパス
				serverPort, 									// ポート
				makeString(id), 								// ベーシック認証用ID
				makeString(password),							// ベーシック認証用PASS
				sendBody,										// 送信データ
				sendBodyCount,									// 送信データ長
				makeString(contenttype),						// コンテンツタイプ
				useragent,										// ユーザーエージェント
				waittime, 										// タイムアウト
				requestHash										// リクエストヘッダ
			);
			
			/* 正常にレスポンスが返ってきた場合の処理 */
			if (result.responseHeaderString != null) {						// レスポンスヘッダの文字列がnullでない場合のみ処理する
				responseBufer[0] = joinByteArray(
					result.responseHeaderString.getBytes(),
					result.responseBody
				);
			}
			
			/* 通信結果を返す */
			return result.returnCode;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Joins two arrays, treating null as empty. If both are empty the result is null. If only one
	 * has bytes, that same array is returned without copying, so the result may share storage with
	 * an argument. Example: 3 header bytes and 5 body bytes give an 8-byte array with the body
	 * starting at index 3.
	 */
	private static byte[] joinByteArray(byte[] a, byte[] b) {
		try {
			int len_a = 0;
			int len_b = 0 ;
			
			if (a != null) {
				len_a = a.length;
			}
			if (b != null) {
				len_b = b.length;
			}
			
			int allLen = len_a + len_b; 					// 合計サイズ
			if (0 >= allLen) {								// 両方空の場合、nullを返す。
				return null;
			}
			
			if (0 >= len_a) {								// aが0の場合、bを返す。
				return b;
			}
			
			if (0 >= len_b) {								// bが0の場合、aを返す。
				return a;
			}

			byte c[] = new byte[allLen];
			
			if (a != null) {
				System.arraycopy(a, 0, c, 0, len_a);			//配列1を追加
			}
			
			if (b != null) {
				System.arraycopy(b, 0, c, len_a, len_b);		//配列2を追加
			}
			
			return c;
			
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	
	}
	
	/**
	 * Decodes with the platform default charset; null input becomes the empty string, so absent
	 * fields such as id and password are passed on as "".
	 */
	private static String makeString(byte[] data) {
		if (null == data) {
			return "";
		}

		try {
			return new String(data);
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

}
