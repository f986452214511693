package jp.co.garmeno.paprobeHttpsClient;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PAHttpConnectionClient {

	// デバッグ用
	private static final boolean DEBUG_PRINT_REQUEST_GET = false;
	private static final boolean DEBUG_PRINT_REQUEST_POST = false;
	private static final boolean DEBUG_PRINT_RESPONSE = false;
	private static final boolean DEBUG_PRINT_EXCEPTION_LOG = false;

	private static final String DEBUG_TAG = "test_print";


	// タイムアウト
	private static final int CONNECT_TIMEOUT_SEC = 3;

	// ミリ秒->秒の変換係数
	private static final int DIVISION_MILLIISEC_TO_SEC = 1000;	// 1000ms -> 1sec

	// ポート番号
	private static final int DEFAULT_PORTNO_HTTP  = 80;		// HTTP のデフォルトポート番号
	private static final int DEFAULT_PORTNO_HTTPS = 443;	// HTTPS のデフォルトポート番号

	// 各引数の最大値
	private static final int MAX_PARAM_LENGTH_DEFAULT = 256;	// URL, パス, ユーザ名, パスワードのデフォルト最大文字数
	private static final int MAX_PARAM_LENGTH_QUERY   = 1024;	// クエリの最大文字数

	// リクエストプロトコル
	private static final String STR_HTTP_PROTOCOL  = "http://";
	private static final String STR_HTTPS_PROTOCOL = "https://";

	// リクエストメソッド
	private static final String METHOD_GET  = "GET";
	private static final String METHOD_POST = "POST";

	// 結果
	private static final int NOT_FOUND = -1;

	// 証明書の登録を無効にするかのフラグ
	private static final boolean IS_INVALID_CERTIFICATE = false;	// true を設定すると、無効に

	// 送信データの形式
	public static final int PAHTTP_CONTENT_TYPE_URLENCODED = 0;		// URLエンコードする
	public static final int PAHTTP_CONTENT_TYPE_MULTIPART  = 1;		// multipartで送る

	// デフォルトファイル名
	private static final String DEF_FILE_NAME = "file.dat";			// ファイル名が未指定時

	// デフォルトファイルデータキー名
	private static final String DEF_FILE_KEY  = "filekey";			// ファイルデータのフィールド名が未指定時


	// 通信
	private HttpURLConnection getConnection_;
	private HttpURLConnection postConnection_;

	private boolean connectionFlg_;
	private InputStream inputStreamForCancel_;
	private OutputStream outputStreamForCancel_;


	// キャンセル処理
	private boolean cancelFlg_;


	/**
	 * 指定されたURIが HTTP プロトコルかどうかを判別<BR>
	 *
	 * @param	uri			[in]	判別したい URL 文字列
	 * @return	true:成功	false:失敗
	 */
	private boolean isHttp(String uri) {

		// 引数のチェック
		if(null == uri) {
			return false;	// 処理の正常不可を返す
		}

		// 戻り値
		boolean ret = false;

		try {

			// 文字列の先頭から、プロトコル文字列のながさ分取り出して比較
			if(uri.substring(0, STR_HTTP_PROTOCOL.length()).equals(STR_HTTP_PROTOCOL)){
				// プロトコルが一致
				ret = true;
			}
		} catch (IndexOutOfBoundsException e) {
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		// 正常返却
		return ret;
	}

	/**
	 * 指定されたURIが HTTPS プロトコルかどうかを判別<BR>
	 *
	 * @param	uri			[in]	判別したい URL 文字列
	 * @return	true:成功	false:失敗
	 */
	private boolean isHttps(String uri) {

		// 引数のチェック
		if(null == uri) {
			return false;	// 処理の正常不可を返す
		}

		// 戻り値
		boolean ret = false;

		try {

			// 文字列の先頭から、プロトコル文字列のながさ分取り出して比較
			if(uri.substring(0, STR_HTTPS_PROTOCOL.length()).equals(STR_HTTPS_PROTOCOL)){
				// プロトコルが一致
				ret = true;
			}
		} catch (IndexOutOfBoundsException e) {
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		// 正常返却
		return ret;
	}

	/**
	 * 送信データに問題がないか全体の大まかなチェック：メインスレッドでのネットワーク通信を弾く<BR>
	 *
	 * @param	url			[in]	URL
	 * @param	query		[in]	クエリ
	 * @param	path		[in]	パス
	 * @param	user		[in]	ユーザ名
	 * @param	password	[in]	パスワード
	 * @return	true:成功	false:失敗
	 */
	private boolean errorChk(
			String url, String query, String path, String user, String password)
	{

		try
		{
			// メインスレッドか
			if(true == isMainThread()) {
				// 処理の正常不可を返す
				return false;
			}

			// URL がnullか空かチェック
			if(null == url) {
				// 処理の正常不可を返す
				return false;
			}

			if(url.equals("")) {
				// 処理の正常不可を返す
				return false;
			}

			// URL の文字数チェック
			if(MAX_PARAM_LENGTH_DEFAULT <= url.length()) {
				// 処理の正常不可を返す
				return false;
			}

			if(null != query) {
				// query の文字数チェック
				if(MAX_PARAM_LENGTH_QUERY <= query.length()) {
					// 処理の正常不可を返す
					return false;
				}
			}

			if(null != path) {
				// path の文字数チェック
				if(MAX_PARAM_LENGTH_DEFAULT <= path.length()) {
					// 処理の正常不可を返す
					return false;
				}
			}

			if(null != user) {
				// user の文字数チェック
				if(MAX_PARAM_LENGTH_DEFAULT <= user.length()) {
					// 処理の正常不可を返す
					return false;
				}
			}

			if(null != password) {
				// password の文字数チェック
				if(MAX_PARAM_LENGTH_DEFAULT <= password.length()) {
					// 処理の正常不可を返す
					return false;
				}
			}

			// URL の初めが http://, https:// のいずれか
			if(((true == isHttp(url)) || (true == isHttps(url)))) {
				return true;
			}

		} catch(Throwable e) {
			e.printStackTrace();
		}

		// 処理の正常不可を返す
		return false;
	}

	/**
	 * 通信メイン処理（パス順に、各チェック処理を行う）：GET<BR>
	 *
	 * @param	url			[in]	URL
	 * @param	query		[in]	クエリ
	 * @param	port		[in]	ポート
	 * @param	user		[in]	ユーザ名
	 * @param	password	[in]	パスワード
	 * @param	timeout		[in]	タイムアウト
	 * @param	reqHeader	[in]	リクエストヘッダ
	 * @return	null:失敗	null以外:ヘッダ情報と受信本体
	 */
	public PAHttpResponse get(
			String url, String query,int port, String user, String password, int timeout,
			HashMap<Object,Object> reqHeader)
	{

		// 成功時の返却値
		PAHttpResponse response = null;

		// 通信対応クライアント
		HttpURLConnection urlConn = null;

		try {

			// 共有リソースへのロック開始
			synchronized(this) {

				// 戻り値
				response = new PAHttpResponse();

				// 問題のある呼び出し時のチェック
				if(false == errorChk(url, query, null, user, password)) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// ポート番号の解析
				int nowPort = portNoChk(url, port);

				// 正しい文字列
				String queryStr = query;
				if(null == queryStr) {
					queryStr = "";
				}

				// 正しい待ち時間
				int nowTimeout = timeout;
				// Negative timeouts become 0, which HttpURLConnection treats as waiting without
				// limit.
				if(0 > nowTimeout) {
					nowTimeout = 0;
				}

				// 各パラメータの作成
				String urlHost = getUrlHost(url);
				// The path is everything after the host in url. The URI constructor quotes a '?'
				// inside the path, so a query has to come through the query argument.
				String urlPath = getUrlPath(url, urlHost);
				String urlProtocol = getSchemeStr(url);

				// Illegal characters in the query are quoted here while existing escapes are kept.
				// For example, "a b" becomes "a%20b", and "a%26b" stays as it is.
				String nowQueryStr = Uri.encode(queryStr, "%&=+;,/?:@!$'()*");

				URI uri;
				try {
					// An empty query is passed as null so the URI gets no trailing '?'.
					if((null == nowQueryStr) || (0 == nowQueryStr.length())) {
						uri = new URI(
								urlProtocol,
								null,
								urlHost,
								nowPort,
								urlPath,
								null,
								null
						);
					} else {
						uri = new URI(new URI(urlProtocol, null, urlHost, nowPort, urlPath, null, null).toString()
								+ "?" + nowQueryStr);
					}
				} catch (URISyntaxException e) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}


				// リクエストヘッダの作成
				Map<String,String> hdr = new HashMap<String,String>();
				boolean ret = addRequestHeader(hdr, reqHeader);
				if(false == ret) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// リクエストヘッダに固定キーの項目を追加
				hdr.put("Accept-Encoding", "identity");
				// keep_aliveのcloseを指示
				hdr.put("Connection", "close");

				URL urlObj = uri.toURL();

				// Host 項目のセット
				hdr.put("Host", urlObj.getHost() + ":" + urlObj.getPort());

				// 通信開始チェック
				if(true == connectionFlg_) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// 通信対応クライアントの取得
				urlConn = getClient(urlObj, METHOD_GET);
				if(null == urlConn) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// 基本認証時のヘッダセット
				setBasicAuth(user, password, urlHost, nowPort, hdr);

				// コネクションあり
				connectionFlg_ = true;
				cancelFlg_ = false;
				getConnection_ = urlConn;

				// リクエストヘッダのセット
				Iterator<String> iterator = hdr.keySet().iterator();
	    		while(iterator.hasNext()) {
	    			String key = iterator.next();
	    			urlConn.setRequestProperty(key, hdr.get(key));
	    		}

				// タイムアウトの設定
				urlConn.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);	// 一応 3 秒
				// The timeout is given in seconds. For example, 5 becomes 5000 ms, and 0 means no
				// read timeout.
				urlConn.setReadTimeout(nowTimeout * DIVISION_MILLIISEC_TO_SEC);
			}
			// 共有リソースへのロック終了

			try {
				// 接続開始
				urlConn.connect();
			} catch(Throwable e) {
				// 共有リソースへのロック開始
				synchronized(this) {
					// This sets returnCode to -2 for a SocketTimeoutException and -1 for anything
					// else, and releases the connection.
					setConnectErrorCode(urlConn, response, e);
					return response;
				}
				// 共有リソースへのロック終了
			}

			// レスポンスの取得
			setResultData(urlConn, response);

			// 共有リソースへのロック開始
			synchronized(this) {
				// 接続時のリソース開放
				abortConnection();

				// 途中でキャンセル処理が来たら
				if(true == cancelFlg_) {
					// すべてを無しにする
					response.returnCode = -1;
					response.responseHeader = null;
					response.responseHeaderString = null;
					response.responseBody = null;
					return response;
				}
			}
			// 共有リソースへのロック終了
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		return response;
	}

	/**
	 * 通信メイン処理（パス順に、各チェック処理を行う）：POST<BR>
	 *
	 * @param	url				[in]	URL
	 * @param	postData		[in]	POSTデータ
	 * @param	query			[in]	クエリ
	 * @param	port			[in]	ポート
	 * @param	user			[in]	ユーザ名
	 * @param	password		[in]	パスワード
	 * @param	fileData		[in]	ファイルデータ
	 * @param	contentType		[in]	ContentType（URLエンコード形式 / マルチパート形式）
	 * @param	fileName		[in]	ファイル名
	 * @param	fieldName		[in]	ファイルデータフィールド
	 * @param	timeout			[in]	タイムアウト
	 * @param	reqHeader		[in]	リクエストヘッダ
	 * @return	null:失敗	null以外:ヘッダ情報と受信本体
	 */
	public PAHttpResponse post(
			String url, String postData, String query, int port, String user, String password,
			byte[] fileData, int contentType, String fileName, String fieldName, int timeout,
			HashMap<Object,Object> reqHeader)
	{
		// 成功時の返却値
		PAHttpResponse response = null;

		// 送信データ
		byte[] multipartMail = null;

		// 通信対応クライアント
		HttpURLConnection urlConn = null;

		try {

			// 共有リソースへのロック開始
			synchronized(this) {

				// 戻り値
				response = new PAHttpResponse();

				// 問題のある呼び出し時のチェックを行う
				if(false == errorChk(url, postData, query, user, password)) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// ポート番号の解析
				int nowPort = portNoChk(url, port);

				// 正しい文字列
				String postStr = postData;
				if(null == postStr) {
					postStr = "";
				}

				// 正しい待ち時間
				int nowTimeout = timeout;
				if(0 > nowTimeout) {
					nowTimeout = 0;
				}

				// ファイル名無しは対応
				String nowFileName = fileName;
				if(null == nowFileName) {
					nowFileName = DEF_FILE_NAME;
				} else if(0 >= nowFileName.length()) {
					nowFileName = DEF_FILE_NAME;
				}

				// ファイルデータフィールド無しは対応
				String nowFieldName = fieldName;
				if(null == nowFieldName) {
					nowFieldName = DEF_FILE_KEY;
				} else if(0 >= nowFieldName.length()) {
					nowFieldName = DEF_FILE_KEY;
				}

				// 各パラメータの作成
				String urlHost = getUrlHost(url);
				String urlPath = getUrlPath(url, urlHost);
				String urlProtocol = getSchemeStr(url);

				String nowQueryStr = Uri.encode(query, "%&=+;,/?:@!$'()*");

				URI uri;
				try {
					if((null == nowQueryStr) || (0 == nowQueryStr.length())) {
						uri = new URI(
								urlProtocol,
								null,
								urlHost,
								nowPort,
								urlPath,
								null,
								null
						);
					} else {
						uri = new URI(new URI(urlProtocol, null, urlHost, nowPort, urlPath, null, null).toString()
								+ "?" + nowQueryStr);
					}
				} catch (URISyntaxException e) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// リクエストヘッダの作成
				Map<String,String> hdr = new HashMap<String,String>();
				boolean ret = addRequestHeader(hdr, reqHeader);
				if(false == ret) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// リクエストヘッダに固定キーの項目を追加
				hdr.put("Accept-Encoding", "identity");
				// keep_aliveのcloseを指示
				hdr.put("Connection", "close");

				URL urlObj = uri.toURL();

				// Host 項目のセット
				hdr.put("Host", urlObj.getHost() + ":" + urlObj.getPort());

				// パース用配列
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				ret = addQueryToPostData(params, postStr);
				if(false == ret) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// multipartメールのデータ作成(※URLエンコードの場合は対象外)
				if(PAHTTP_CONTENT_TYPE_MULTIPART == contentType) {

					// 境界文字の作成
					String boundaryStr = "------" + (Calendar.getInstance().getTimeInMillis() / DIVISION_MILLIISEC_TO_SEC);
					hdr.put("Content-Type", "multipart/form-data; boundary=" + boundaryStr);

					// テンポラリ
					ByteArrayOutputStream bao = null;

					try {
						// 領域の確保
						bao = new ByteArrayOutputStream();

						// The body opens with "--" and the boundary, and every name/value part is
						// followed by another delimiter line. The file part, if any, comes after
						// the last of those lines.
						StringBuffer buffer = new StringBuffer("--");

						buffer.append(boundaryStr);
						buffer.append("\r\n");

						Iterator<NameValuePair> iteList = params.iterator();
						while(iteList.hasNext()) {
							NameValuePair nvp = iteList.next();

							buffer.append("Content-Disposition: form-data; name=\"");
							buffer.append(nvp.getName());
							buffer.append("\"\r\n");

							buffer.append("\r\n");

							buffer.append(nvp.getValue());
							buffer.append("\r\n");

							buffer.append("--");
							buffer.append(boundaryStr);
							buffer.append("\r\n");
						}
						bao.write(buffer.toString().getBytes());

						// 再利用のため、アタッチファイルの追加
						buffer.delete(0, buffer.length());

						// The file part is written only for non-empty data. Otherwise the closing
						// delimiter directly follows the last delimiter line.
						if((null != fileData) && (0 < fileData.length)) {
							buffer.append(String.format("Content-Disposition: form-data; name=\"%s\"; ", nowFieldName));

							buffer.append("filename=\"");
							buffer.append(nowFileName);
							buffer.append("\"\r\n\r\n");

							bao.write(buffer.toString().getBytes());
							bao.write(fileData);
						}

						String endStr = "\r\n--" + boundaryStr + "--\r\n";
						bao.write(endStr.getBytes());

						multipartMail = bao.toByteArray();
					} catch(Throwable e) {
						e.printStackTrace();
					} finally {
						if(null != bao) {
							bao.close();
						}
					}
				} else {
					// URLエンコード対応
					hdr.put("Content-Type", "application/x-www-form-urlencoded;");

					StringBuffer buffer = new StringBuffer();
					Iterator<NameValuePair> iteList = params.iterator();
					while(iteList.hasNext()) {
						NameValuePair nvp = iteList.next();

						// エンコード後に接続
						String keyWord = URLEncoder.encode(nvp.getName(),"UTF-8");
						String val = URLEncoder.encode(nvp.getValue(),"UTF-8");

						buffer.append(keyWord);
						buffer.append("=");

						buffer.append(val);
						buffer.append("&");
					}
					// 最後の浪費を削除
					if(0 != buffer.length()) {
						// This drops the trailing '&'. For example, "a=1&b=2&" becomes "a=1&b=2".
						buffer.delete(buffer.length() - 1, buffer.length());
					}

					multipartMail = buffer.toString().getBytes();
				}

				// 通信開始チェック
				if(true == connectionFlg_) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// 通信対応クライアントの取得
				urlConn = getClient(urlObj, METHOD_POST);
				if(null == urlConn) {
					// 処理の正常不可を返す
					response.returnCode = -1;
					return response;
				}

				// 基本認証時のヘッダセット
				setBasicAuth(user, password, urlHost, nowPort, hdr);

				// コネクションあり
				connectionFlg_ = true;
				cancelFlg_ = false;
				postConnection_ = urlConn;

				// リクエストヘッダのセット
				Iterator<String> iterator = hdr.keySet().iterator();
	    		while(iterator.hasNext()) {
	    			String key = iterator.next();
	    			urlConn.setRequestProperty(key, hdr.get(key));
	    		}

				// 秒をmsに変換して待ち時間をセット
				urlConn.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);	// 一応 3 秒
				urlConn.setReadTimeout(nowTimeout * DIVISION_MILLIISEC_TO_SEC);
			}
			// 共有リソースへのロック終了

			try {
				// 接続開始
				urlConn.connect();
			} catch(Throwable e) {
				// 共有リソースへのロック開始
				synchronized(this) {
					setConnectErrorCode(urlConn, response, e);
					return response;
				}
				// 共有リソースへのロック終了
			}

			// POSTデータの送信
			sendPostData(urlConn, multipartMail, response);

			// レスポンスの取得
			setResultData(urlConn, response);

			// 共有リソースへのロック開始
			synchronized(this) {
				// 切断時のリソース開放
				abortConnection();

				// 途中でキャンセル処理が来たら
				if(true == cancelFlg_) {
					// すべてを無しにする
					response.returnCode = -1;
					response.responseHeader = null;
					response.responseHeaderString = null;
					response.responseBody = null;
					return response;
				}
			}
			// 共有リソースへのロック終了
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		// 正常返却
		return response;
	}


	/**
	 * 指定されたURIからスキームを取得<BR>
	 *
	 * @param	url			[in]	URL
	 * @return	""			失敗	文字列:成功
	 */
	private String getSchemeStr(String url) {

		try
		{
			// 引数チェック
			if(true == isHttp(url)) {
				return "http";
			} else if(true == isHttps(url)) {
				return "https";
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 指定されたURIからホストを取り出す<BR>
	 *
	 * @param	url			[in]	URL文字
	 * @return	""			失敗	文字列:成功
	 */
	private String getUrlHost(String url) {

		if (null == url){
			return "";
		}

		// 戻り値の作成
		String urlHost = "";

		try
		{
			// 最低必要文字数チェック
			if( STR_HTTP_PROTOCOL.length() > url.length()){ return ""; }

			// プロトコルスタートインデックスの検索
			int skip = url.startsWith( STR_HTTP_PROTOCOL) ? 0 : NOT_FOUND;
			if( NOT_FOUND == skip){
				skip = url.indexOf( STR_HTTPS_PROTOCOL);
				if( NOT_FOUND == skip){
					return "";
				}
				skip += STR_HTTPS_PROTOCOL.length();		// 'https://'分スキップ
			} else {
				skip += STR_HTTP_PROTOCOL.length();			// 'http://'分スキップ
			}
			// ホストエンドインデックスの検索
			// '..jp/index.html'等の部分の検索
			int end = url.indexOf( "/", skip );
			if( NOT_FOUND == end ){ end = url.length(); }	// '...jp'のみの場合、末尾までコピー
			urlHost = url.substring(skip, end);
			// ポート番号部分を除く
			int colon = urlHost.indexOf(":", urlHost.lastIndexOf("]") + 1);
			if( NOT_FOUND != colon ){ urlHost = urlHost.substring(0, colon); }
		} catch(Throwable e) {
			e.printStackTrace();
		}

		// 成功返却
		return urlHost;
	}

	/**
	 * 指定されたURIから接続先パスを切り出す<BR>
	 *
	 * @param	url			[in]	URL文字
	 * @param	host		[in]	URLのホスト情報（null のとき URL から取得）
	 * @return	""			失敗	文字列:成功
	 */
	private String getUrlPath(String url, String host) {

		String urlPath = "";
		try {

			String nowHost = host;

			// hostがnullの場合
			if(null == nowHost) {
				nowHost = getUrlHost(url);
			}

			// 不正なホストの判定
			if(0 == nowHost.length()) {
				return "";
			}

			// ホスト名のインデックスを取得
			int urlhostIndex = url.indexOf(nowHost);

			// 不正なホストの判定
			if(NOT_FOUND == urlhostIndex) {
				return "";
			}

			// calcPort(パースの後方)
			int calcPort = urlhostIndex + nowHost.length();
			// ポート番号部分を除く
			if(url.startsWith(":", calcPort)) {
				int slash = url.indexOf("/", calcPort);
				calcPort = (NOT_FOUND == slash) ? url.length() : slash;
			}

			// バッファの切りだし
			urlPath = url.substring(calcPort, url.length());
		} catch(Throwable e) {
			e.printStackTrace();
		}

		return urlPath;
	}

	/**
	 * メインスレッドか<BR>
	 * <BR>
	 *
	 * @return	true:MainThread		false:OtherThread
	 */
	private boolean isMainThread() {

		// true:MainThread		false:OtherThread
		return (Thread.currentThread().equals(
				Looper.getMainLooper().getThread()));
	}

	/**
	 * 指定されたポートがHTTPS用、HTTP用のデフォルトポートか判断<BR>
	 *
	 * @param	url			[in]	URL
	 * @param	port		[in]	ポート
	 * @return	指定されたポート	デフォルトポート
	 */
	private int portNoChk(String url, int port)
	{
		int nowPort = port;

		try {
			// -1が入っていたらURLのポート番号、なければデフォルト値を参照
			if(nowPort < 0) {
				if(null != url) {
					if(0 <= Uri.parse(url).getPort()) {
						nowPort = Uri.parse(url).getPort();
					} else if(true == isHttp(url)) {
						nowPort = DEFAULT_PORTNO_HTTP;
					} else if(true == isHttps(url)) {
						nowPort = DEFAULT_PORTNO_HTTPS;
					}
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}

		return nowPort;
	}

	/**
	 * 通信用オブジェクトの取得<BR>
	 *
	 * @param	httpUrl		[in]	URLオブジェクト（Http or Https）
	 * @param	method		[in]	メソッド(Get / Post)
	 * @return	null:失敗	null以外:成功
	 */
	private HttpURLConnection getClient(URL httpUrl, String method) {

		try
		{
			// Urlを使い、URL接続インスタンスを生成
			if(true == isHttp(httpUrl.toString())) {	// HttpURLConnection
				HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
				connection.setRequestMethod(method);
				// リダイレクトをしない
				connection.setInstanceFollowRedirects(false);

				if(METHOD_POST.equals(method)) {
					// setDoOutput is only needed for POST, where sendPostData opens the output
					// stream.
					connection.setDoOutput(true);
				}

				return connection;
			} else if(true == isHttps(httpUrl.toString())) {	// HttpsURLConnection
				HttpsURLConnection connection = (HttpsURLConnection) httpUrl.openConnection();
				connection.setRequestMethod(method);
				// リダイレクトをしない
				connection.setInstanceFollowRedirects(false);

				if(METHOD_POST.equals(method)) {
					connection.setDoOutput(true);
				}

				// 不正な証明書の登録を無効にするフラグ（true：無効 / false：有効）
				setSSL(connection,IS_INVALID_CERTIFICATE);

				return connection;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 通信エラー設定<BR>
	 *
	 * @param	conn		[in]	コネクタ
	 * @param	responce	[out]	レスポンス
	 * @param	e			[in]	キャッチ例外
	 * @return	void
	 */
	private void setConnectErrorCode(HttpURLConnection conn, PAHttpResponse response, Throwable e) {
		try {
			// returnCodeの設定
			if((null != response) && (null != e)) {
				// タイムアウトチェック
				if(true == isTimeout(e)) {
					// タイムアウト
					response.returnCode = -2;
				} else {
					// 例外エラー
					response.returnCode = -1;
				}

				// OutOfMemoryError の場合
				if(OutOfMemoryError.class.equals(e.getClass())) {
					e.printStackTrace();
				}
			}

			// 繋がりっぱなしにしない
			abortConnection();
		} catch(Throwable e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 送信データ形式の判断して指定フォーマットで解析<BR>
	 *
	 * @param	params			[in,out]	解析結果の格納先
	 * @param	addQueryStr		[in]	追加クエリ文字列
	 * @return	fasle:失敗	true:成功
	 */
	private boolean addQueryToPostData(ArrayList<NameValuePair> params, String addQueryStr)
	{
		// 引数のチェック
		if(null == params) {
			return false;	// 処理の正常不可を返す
		}

		// ヌルチェックは例外
		if(null == addQueryStr) {
			return true;
		}

		// POSTデータの生成
		try {
			// POSTデータをチェック
			if(0 >= addQueryStr.length()) {
				return true;
			}

			// Only pieces with exactly one '=' and a non-empty name are kept. For example,
			// "a=1&b=&c&d=e=f&=v" keeps a=1 and b="", and drops c, d=e=f and =v.
			String[] dataArray = addQueryStr.split("&");
			for(int i=0; i<dataArray.length; ++i) {

				// =の数をチェック
				int equalNum = countEqual(dataArray[i]);

				// 0個の場合はスルー
				if(0 == equalNum) {
					continue;
				}
				// =が一つ以下はOKそれ以外は処理とばし
				if(2 <= equalNum) {
					continue;
				}

				// String.split drops trailing empty strings, so "b=" gives one element and falls
				// to case 1 with an empty value.
				String[] dataArray2 = dataArray[i].split("=");

				// すべてヌルチェック不要だが、ヌルは無視するように変更
				if((0 < dataArray2.length) && (null != dataArray2[0]) && (0 < dataArray2[0].length())) {
					switch(dataArray2.length) {
					case 2: params.add(new NameValuePair(dataArray2[0], dataArray2[1])); break;
					case 1: params.add(new NameValuePair(dataArray2[0], "")); break;
					}
				}
			}
		} catch(Throwable e) {
			e.printStackTrace();
			return false;	// 処理の正常不可を返す
		}

		return true;
	}

	/**
	 * 文字列中の=の数を数える<BR>
	 *
	 * @param	str			[in]	検索文字
	 * @return	int			個数
	 */
	private int countEqual(String str) {
		if(null == str) {
			return 0;
		}

		try {
			// 長さチェック
			if(0 >= str.length()) {
				return 0;
			}

			int count = 0;
			int nowIndex = -1;
			// Each pass starts searching one past the last '=' found, and the loop stops once an
			// '=' is the last character. For example, "a=b=c" counts 2 and "k=" counts 1.
			do {
				// Indexのカウント
				++nowIndex;

				// =の検索
				nowIndex = str.indexOf("=", nowIndex);
				if(NOT_FOUND == nowIndex) {
					break;
				}
				++count;
			} while(nowIndex < (str.length() - 1));

			return count;
		} catch(Throwable e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 指定オブジェクトに<BR>
	 * <B>ヘッダ情報を追加する</B><BR>
	 *
	 * @param	header		[in,out]	追加ヘッダ以外含むオブジェクト
	 * @param	addHdr		[in]		リクエストヘッダ
	 * @return	fasle:失敗	true:成功
	 */
	private boolean addRequestHeader(Map<String, String> header, HashMap<Object,Object> addHdr)
	{
		// 引数のチェック
		if(null == header) {
			return false;	// 処理の正常不可を返す
		}

		// その他ヘッダの追加処理
		if(null != addHdr) {
			try {
				// リクエストヘッダの作成
				Iterator<Entry<Object, Object>> entries = addHdr.entrySet().iterator();
				while(entries.hasNext()) {
					@SuppressWarnings("rawtypes")
					Entry entry = (Entry) entries.next();
					// A non-String key or value throws ClassCastException, which makes this return
					// false and the request fail with -1. A null becomes "".
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					key = (null != key) ? key : "";
					value = (null != value) ? value : "";

					// リクエストヘッダのセット
					header.put(key, value);
				}
			} catch(Throwable e) {
				e.printStackTrace();
				return false;	// 処理の正常不可を返す
			}
		}

		return true;
	}

	/**
	 * 基本認証のヘッダを設定する<BR>
	 *
	 * @param	user		[in]	ユーザ名
	 * @param	password	[in]	パスワード
	 * @param	host		[in]	ホスト
	 * @param	port		[in]	ポート
	 * @param	hdr			[in,out]	リクエストヘッダ
	 * @return	fasle:失敗	true:成功
	 */
	private boolean setBasicAuth(String user, String password, String host, int port, Map<String, String> hdr) {

		boolean ret = false;

		// 引数のチェック
		if(null == hdr ) {
			return ret;	// 処理の正常不可を返す
		}
		if(0 > port ) {
			return ret;	// 処理の正常不可を返す
		}
		if(null == host ) {
			return ret;	// 処理の正常不可を返す
		}

		try {
			if(0 >= host.length() ) {
				return ret;	// 処理の正常不可を返す
			}

			// ユーザ名無しは認証不要
			if(null == user) {
				// With no user name no Authorization header is added, and that still counts as
				// success.
				return true;
			}
			if(0 >= user.length()) {
				return true;
			}

			// Base64エンコード
			String base64Str = Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
			hdr.put("Authorization", "Basic " + base64Str);
			ret = true;
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * ヘッダ情報の作成(保存&文字列化)<BR>
	 * <B>ヘッダ情報を追加する</B><BR>
	 *
	 * @param	headerList	[in]	レスポンスヘッダ一覧
	 * @param	headerStr	[out]	ヘッダ文字列
	 * @param	header		[out]	ヘッダ情報
	 * @return	fasle:失敗	true:成功
	 */
	private boolean makeHeaderData(Map<String,List<String>> headerList, StringBuffer headerStr, HashMap<Object,Object> header) {
		try {
			// ヘッダの取得
			for(String key : headerList.keySet()) {
				if(null == key) { continue; }
				List<String> values = headerList.get(key);
				if((null != values) && (0 < values.size())){
					// 複数の値がある場合はログに出力
					if(2 <= values.size()) {
						StringBuffer buff = new StringBuffer();
						for(String v : values ) {
							if(0 < buff.length()){
								buff.append(", ");
							}
							buff.append(v);
						}
						Log.i(DEBUG_TAG,String.format("ResponseHeader's value is multi. name:[%s] valueList:[%s]",key,buff.toString()));
						buff = null;
					}

					// 最初の項目
					String value = values.get(0);
					// ヘッダの格納
					if(null != header) {
						header.put(key, value);
					}
					// 文字列の作成
					if(null != headerStr) {
						headerStr.append(key);

						headerStr.append(": ");
						headerStr.append(value);
						headerStr.append("\r\n");
					}
				}
			}

			// A blank line ends the header block, so the string ends in "\r\n\r\n".
			if(null != headerStr) {
				// 一部不足する項目の補充 & フォーマットを合わせる
				headerStr.append("\r\n");
			}
		} catch(Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 指定オブジェクトタイプの SSL 設定を行う<BR>
	 *
	 * @param	secUrlObj			[in]	SSL を介した URL オブジェクト
	 * @param	isInvalidSSLCert	[in]	SSL 証明書を無効にするかのフラグ<BR>
	 * 										（true：無効にする / false：無効にしない）<BR>
	 * @return	void
	 */
	private void setSSL(HttpsURLConnection secUrlObj, boolean isInvalidSSLCert)
			throws KeyManagementException, NoSuchAlgorithmException
	{
		SSLContext sslcontext;
		sslcontext = SSLContext.getInstance("SSL");
		if (isInvalidSSLCert) {
			/*
			 * 無効な証明書を登録
			 */
			TrustManager[] trustManager = {
					new X509TrustManager() {
						// 証明書チェック（クライアント証明書）
						public void checkClientTrusted(
								X509Certificate[] cert, String authType)
										throws CertificateException
						{
							// 何もしない
						}

						// 証明書チェック（サーバ証明書）
						public void checkServerTrusted(
								X509Certificate[] cert, String authType)
										throws CertificateException
						{
							// 何もしない
						}

						// 信用された認証局の証明書リストを返す
						public X509Certificate[] getAcceptedIssuers() {
							return null;
						}
					}
			};
			sslcontext.init(null,  trustManager, null);

			secUrlObj.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					// 常にtrue(なんでもOK)を返すことで、全てのホストを許可
					return true;
				}
			});
			secUrlObj.setSSLSocketFactory(sslcontext.getSocketFactory());
		} else {
			sslcontext.init(null, null, null);
		}
	}

	/**
	 * タイムアウト判定<BR>
	 *
	 * @param	t		[in]	判定する例外
	 * @return	true:タイムアウト	false:それ以外
	 */
	private boolean isTimeout(Throwable t)
	{
		// 引数のチェック
		if(null == t) {
			return false;
		}

		try {
			if(SocketTimeoutException.class.equals(t.getClass())) {
				// タイムアウト
				return true;
			}
		} catch(Throwable e) {
			e.printStackTrace();
			return false;
		}

		// 処理の正常不可を返す
		return false;
	}

	/**
	 * 結果の取得<BR>
	 * <BR>
	 *
	 * @param	connection		[in]	コネクタ
	 * @param	response		[out]	レスポンス
	 * @return	void
	 */
	private void setResultData(HttpURLConnection connection, PAHttpResponse response) {
		// returnCode becomes 0 once the status and headers are read, whatever the HTTP status. The
		// status itself is stored under "Status".
		try {
			// stringBufferの領域確保
			StringBuffer headerStr = new StringBuffer();

			// returnCodeの取得
			int rtnCode = connection.getResponseCode();

			// responseHeaderの取得
			Map<String,List<String>> headerList = connection.getHeaderFields();
			HashMap<Object,Object> headerMap = new HashMap<Object,Object>();

			// ステータス
			String status = String.format(" %d ", rtnCode) + "\r\n";
			headerStr.append(status);
			headerMap.put("Status", String.valueOf(rtnCode));

			boolean ret = makeHeaderData(headerList, headerStr, headerMap);
			if(true == ret) {
				// 値の格納
				response.responseHeader = headerMap;
				response.responseHeaderString = headerStr.toString();
			}

			// 上記が確実に成功していればcodeは基本0にしておく
			response.returnCode = 0;

			// レスポンスボディの受信
			InputStream inputStream = null;
			try {
				// For an error status HttpURLConnection throws IOException here. The body then
				// stays null while returnCode remains 0.
				inputStream = connection.getInputStream();
				// The stream is kept so abortConnection can close it during a cancel.
				inputStreamForCancel_ = inputStream;
			} catch(IOException e) {
			}

			if(null == inputStream) {
				return;
			}

			// レスポンスボディの読み込み
			ByteArrayOutputStream bao = null;
			try {
				int readSize;
				byte[] readByteBuffer = new byte[1024];
				bao = new ByteArrayOutputStream();
				while(true) {
					readSize = inputStream.read(readByteBuffer, 0, readByteBuffer.length);
					// read returns -1 at end of stream, and the 1024-byte request never
					// legitimately yields 0.
					if(0 >= readSize) {
						break;
					}
					bao.write(readByteBuffer, 0, readSize);
				}

				// 値の格納
				response.responseBody = bao.toByteArray();
			} catch(Throwable e) {
				// 一部補正
				setReadErrorCode(response, e);
			} finally {
				if(null != bao) {
					bao.close();
				}
				if(null != inputStream) {
					inputStream.close();
					inputStreamForCancel_ = null;
				}
			}
		} catch(Throwable e1) {
			// 一部補正
			setReadErrorCode(response, e1);
		}
	}

	/**
	 * 読み込み時エラー設定<BR>
	 *
	 * @param	responce	[out]	レスポンス
	 * @param	e			[in]	キャッチ例外
	 * @return	void
	 */
	private void setReadErrorCode(PAHttpResponse response, Throwable e) {
		// returnCodeの設定
		if(null != response) {
			// 初期化
			response.returnCode = -1;
			response.responseHeader = null;
			response.responseHeaderString = null;
			response.responseBody = null;

			if(null != e) {
				// タイムアウトチェック
				if(true == isTimeout(e)) {
					// タイムアウト
					response.returnCode = -2;
				} else {
					// 例外エラー
					response.returnCode = -1;
				}
			}
		}
	}

	/**
	 * POSTデータの送信<BR>
	 *
	 * @param	connection	[in]	コネクタ
	 * @param	postData	[in]	送信データ
	 * @param	responce	[out]	レスポンス
	 * @return	void
	 */
	private void sendPostData(HttpURLConnection connection, byte[] postData, PAHttpResponse response)
	{
		// A null body means no output stream is opened at all.
		if(null != postData) {
			OutputStream outstream = null;
			DataOutputStream printout = null;
			try {
				// Send POST data request.
				outstream = connection.getOutputStream();
				// The stream is kept so cancel() can close it while the body is being written.
				outputStreamForCancel_ = outstream;
				printout = new DataOutputStream(outstream);
				printout.write(postData);
				printout.flush();
			} catch (Throwable e1) {
				// 一部補正
				setReadErrorCode(response, e1);
			} finally {
				try {
					if(null != printout) {
						printout.close();
					}
					if(null != outstream) {
						outstream.close();
						outputStreamForCancel_ = null;
					}
				} catch(Throwable e1) {
					// 一部補正
					setReadErrorCode(response, e1);
				}
			}
		}
	}

	/**
	 * 接続の切断とリソース開放<BR>
	 */
	private void abortConnection() {
		// The flag is cleared first so a new request can start even if a close below throws. A
		// failure closing the input stream ends this method silently.
		try {
			// 接続なし
			connectionFlg_ = false;

			// 切断
			if(null != postConnection_) {
				postConnection_.disconnect();
				postConnection_ = null;
			}
			if(null != getConnection_) {
				getConnection_.disconnect();
				getConnection_ = null;
			}

			// 通信リソースのリソース開放
			if(null != outputStreamForCancel_) {
				try {
					// A close failure here is ignored so the input stream is still closed.
					outputStreamForCancel_.close();
					outputStreamForCancel_ = null;
				} catch (Throwable e) {
				}
			}
			if(null != inputStreamForCancel_) {
				inputStreamForCancel_.close();
				inputStreamForCancel_ = null;
			}
		} catch(Throwable e) {
		}
	}

	//
	// ここから通信抽象化処理
	//
	/**
	 * コンストラクタ<BR>
	 *
	 */
	public PAHttpConnectionClient() {
		try {
			getConnection_ = null;
			postConnection_ = null;
			connectionFlg_ = false;
			inputStreamForCancel_ = null;
			outputStreamForCancel_ = null;
			cancelFlg_ = false;
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通信キャンセル<BR>
	 */
	public void cancel() {

		// 共有リソースへのロック開始
		synchronized(this) {

			// キャンセルをtrueに
			cancelFlg_ = true;

			try {
				// 通信中かチェック
				if(false == connectionFlg_) {
					// 通信していないのでこれ以上の処理はない
					return;
				}

				// 接続時のリソース開放
				abortConnection();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		// 共有リソースへのロック終了
	}
}
