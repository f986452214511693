package jp.co.garmeno.pagidctrl;

import java.util.HashMap;

import jp.co.garmeno.pagidHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.pagidHttpsClient.PAHttpResponse;

/**
 * ユーティリティクラス
 */
class PAGidHttpUtil {

	/**
	 * GET。通信シークエンスをパッケージ
	 *
	 * @param serverDns        [in] 入力サーバー
	 * @param path             [in] 入力サーバーへのリクエスト
	 * @param port             [in] ポート
	 * @param userId           [in] ユーザID
	 * @param passwd           [in] パスワード
	 * @param tout             [in] タイムアウト
	 * @param optHdr           [in] 追加ヘッダ（キー、値）
	 * @param buff             [out] レスポンスヘッダとボディの格納先
	 * @param inputHttpsClient [in] 独自SSL対応 HTTPクライアント
	 * @return 戻り値コード
	 */
	public static int connectionGet(byte[] serverDns, byte[] path, int port, byte[] userId, byte[] passwd, int tout,
									byte[][] optHdr, byte[][] buff, PAHttpConnectionClient inputHttpsClient) {
		try {
			// Fails with PAHTTP_RETURN_NG, without a request, when there is no client or no output
			// slot.
			if (null == inputHttpsClient) return PAHttpResponse.PAHTTP_RETURN_NG;
			if (null == buff) return PAHttpResponse.PAHTTP_RETURN_NG;
			if (1 > buff.length) return PAHttpResponse.PAHTTP_RETURN_NG;

			HashMap<Object, Object> additionalHeader = null;
			// optHdr must hold the header name at [0] and its value at [1]; any further entries
			// are ignored.
			if (null != optHdr) {
				additionalHeader = new HashMap<Object, Object>();
				additionalHeader.put(new String(optHdr[0]), new String(optHdr[1]));

			}
			// Null byte arrays become "" through makeString. If the client returns null, the
			// exception is caught and NG is returned.
			PAHttpResponse htRes = inputHttpsClient.get(makeString(serverDns), makeString(path), port, makeString(userId), makeString(passwd), tout, additionalHeader);
			// buff[0] is written only when a header string came back. Otherwise it keeps its
			// previous content, while the return code is still passed on.
			if (null != htRes.responseHeaderString) {
				buff[0] = joinByteArray(htRes.responseHeaderString.getBytes(), htRes.responseBody);
			}
			return htRes.returnCode;
		} catch (Throwable tr) {
			tr.printStackTrace();
			return PAHttpResponse.PAHTTP_RETURN_NG;
		}
	}

	/**
	 * POST。通信シークエンスをパッケージ
	 *
	 * @param serverDns        [in] サーバーへのDNS名
	 * @param path             [in] サーバーへのパス
	 * @param userId           [in] ユーザID
	 * @param port             [in] ポート
	 * @param pepper           [in] ペッパー
	 * @param optSndHdr        [in] 任意の項目
	 * @param optData          [in] 任意の項目
	 * @param Length           [in] 長さ
	 * @param mime             [in] MIMEタイプ
	 * @param contentEncording [in] エンコーディング
	 * @param tout             [in] タイムアウト
	 * @param optHdr           [in] 追加ヘッダ（キー、値）
	 * @param buff             [out] レスポンスヘッダとボディの格納先
	 * @param inputHttpsClient [in] 独自SSL対応 HTTPクライアント
	 * @return 戻り値コード
	 */
	public static int connectionPost(byte[] serverDns, byte[] path, byte[] userId, int port, byte[] pepper, byte[] optSndHdr, byte[] optData, int Length, byte[] mime, String contentEncording, int tout,
									 byte[][] optHdr, byte[][] buff, PAHttpConnectionClient inputHttpsClient) {

		try {
			if (null == inputHttpsClient) return PAHttpResponse.PAHTTP_RETURN_NG;
			if (null == buff) return PAHttpResponse.PAHTTP_RETURN_NG;
			if (1 > buff.length) return PAHttpResponse.PAHTTP_RETURN_NG;

			HashMap<Object, Object> additionalHeader = null;
			if (null != optHdr) {
				additionalHeader = new HashMap<Object, Object>();
				additionalHeader.put(new String(optHdr[0]), new String(optHdr[1]));
			}

			PAHttpResponse htRes = inputHttpsClient.post(makeString(serverDns), makeString(path), makeString(userId), port, makeString(pepper), makeString(optSndHdr), optData, Length, makeString(mime), contentEncording, tout, additionalHeader);
			if (null != htRes.responseHeaderString) {
				buff[0] = joinByteArray(htRes.responseHeaderString.getBytes(), htRes.responseBody);
			}
			return htRes.returnCode;
		} catch (Throwable tr) {
			tr.printStackTrace();
			return PAHttpResponse.PAHTTP_RETURN_NG;
		}
	}

	/**
	 * 2つのバイト配列を連結します
	 *
	 * @param dataA [in]
	 * @param dataB [in]
	 * @return 連結結果（両方空ならnull）
	 */
	private static byte[] joinByteArray(final byte[] dataA, final byte[] dataB) {
		try {
			int lengthA = 0;
			if (null != dataA) lengthA = dataA.length;

			int lengthB = 0;
			if (null != dataB) lengthB = dataB.length;

			int lengthAll = lengthA + lengthB;
			// Null counts as empty. When both inputs are empty the result is null, and when only
			// one is empty the other array is returned as is, not copied.
			if (0 >= lengthAll) return null;
			if (0 >= lengthA) return dataB;
			if (0 >= lengthB) return dataA;

			byte[] combined = new byte[lengthAll];
			if (null != dataA) System.arraycopy(dataA, 0, combined, 0, lengthA);
			if (null != dataB) System.arraycopy(dataB, 0, combined, lengthA, lengthB);
			return combined;
		} catch (Throwable tr) {
			tr.printStackTrace();
			return null;
		}
	}

	/**
	 * 文字列に変換
	 *
	 * @param src バイト列
	 * @return 文字列
	 */
	private static String makeString(byte[] src) {
		if (null == src) return "";
		try {
			// The bytes are decoded with the platform default charset.
			return new String(src);
		} catch (Throwable tr) {
			tr.printStackTrace();
			return "";
		}
	}
}
