/*
 * Sends one HTTP or HTTPS GET or POST request at a time through HttpURLConnection and fills a
 * PAHttpResponse whose returnCode is 0 when a status and headers were received, -1 on any error
 * and -2 on a socket timeout. get and post each check their arguments, rebuild the URL from
 * scheme, host, port, path and a query, and collect request headers. Under the object lock they
 * then claim the instance by setting connectionFlg_ and storing the connection. The connect, send
 * and read steps run outside the lock, and a final locked block tears everything down. cancel(),
 * callable from another thread, sets cancelFlg_ and closes the stored connection and streams
 * through abortConnection, after which the finishing block blanks the result.
 */
package jp.co.garmeno.patrfHttpsClient;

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
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPコネクションを行うクライアントクラス。<br>
 * GETメソッドとPOSTメソッドのみ対応。<br>
 * リクエストには、クエリを付与できる。<br>
 */
public class PAHttpConnectionClient
{
	/** GET送信を表す */
	private static final String METHOD_GET = "GET";

	/** POST送信を表す */
	private static final String METHOD_POST = "POST";

	/** プロトコル文字列（HTTP） */
	private static final String STR_HTTP_PROTOCOL = "http://";

	/** プロトコル文字列（HTTPS） */
	private static final String STR_HTTPS_PROTOCOL = "https://";

	/** デフォルトのポート番号（HTTP） */
	private static final int DEFAULT_PORTNO_HTTP = 80;

	/** デフォルトのポート番号（HTTPS） */
	private static final int DEFAULT_PORTNO_HTTPS = 443;

	/** 最大パラメータ長 */
	private static final int MAX_PARAM_LENGTH_DEFAULT = 256;

	/** 最大パラメータ長（クエリ） */
	private static final int MAX_PARAM_LENGTH_QUERY = 1024;

	/** 見つからなかった */
	private static final int NOT_FOUND = -1;

	/** マルチパートフォームデータを表す */
	public static final int PAHTTP_CONTENT_TYPE_MULTIPART = 1;

	/** URLencodeを表す */
	public static final int PAHTTP_CONTENT_TYPE_URLENCODED = 0;

	/** 接続タイムアウト（秒） */
	private static final int CONNECT_TIMEOUT_SEC = 3;

	/** 単位換算 - 秒からミリ秒へ */
	private static final int DIVISION_MILLIISEC_TO_SEC = 1000;

	/** 接続で使用するGETのコネクション */
	private HttpURLConnection getConnection_ = null;

	/** 接続で使用するPOSTのコネクション */
	private HttpURLConnection postConnection_ = null;

	/** 接続中か否かのフラグ */
	private boolean connectionFlg_ = false;

	/** レスポンスを受信する際のinputstream */
	private InputStream inputStreamForCancel_ = null;

	/** POSTデータを送信する際のoutputstream */
	private OutputStream outputStreamForCancel_ = null;

	/** (内部で持つ)キャンセルフラグ */
	private boolean cancelFlg_ = false;

	/** 証明書を無条件に信用するか否か */
	private static final boolean IS_INVALID_CERTIFICATE = false;

	/** デフォルトファイル名 */
	private static final String DEF_FILE_NAME = "file.dat";

	/** デフォルトファイルキー */
	private static final String DEF_FILE_KEY = "filekey";

	// ---------------------------------------------------------------------------
	// デバッグ用タグ群
	// ---------------------------------------------------------------------------
	/** 送信リクエストメッセージの出力の有無 */
	private static final boolean DEBUG_PRINT_REQUEST_GET = false;

	/** 送信リクエストメッセージの出力の有無 */
	private static final boolean DEBUG_PRINT_REQUEST_POST = false;

	/** 受信レスポンスメッセージの出力の有無 */
	private static final boolean DEBUG_PRINT_RESPONSE = false;

	/** 例外の発生有無の出力 */
	private static final boolean DEBUG_PRINT_EXCEPTION_LOG = false;

	/** デバッグタグ */
	private static final String DEBUG_TAG = "test_print";

	/**
	 * クラス内のメンバの初期化を行う。
	 */
	public PAHttpConnectionClient()
	{
		// Every field already starts with these values, so a new instance is idle, with no
		// connection, no streams and no pending cancel.
		try
		{
			this.getConnection_ = null;
			this.postConnection_ = null;
			this.connectionFlg_ = false;
			this.inputStreamForCancel_ = null;
			this.outputStreamForCancel_ = null;
			this.cancelFlg_ = false;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * コネクションを終了する。
	 */
	private void abortConnection()
	{
		// connectionFlg_ is cleared first, then both stored connections are disconnected and
		// dropped and the stored streams closed. When cancel() runs this from another thread, a
		// write or read blocked on those streams in the requesting thread can end in an exception
		// that the requesting thread's own handlers turn into an error code. All exceptions are
		// swallowed so teardown never propagates.
		try
		{
			// 接続状態を停止へ
			this.connectionFlg_ = false;

			// Post
			if (null != this.postConnection_)
			{
				this.postConnection_.disconnect();
				this.postConnection_ = null;
			}
			// Get
			if (null != this.getConnection_)
			{
				this.getConnection_.disconnect();
				this.getConnection_ = null;
			}
			// 送信中のoutputを終了
			if (null != this.outputStreamForCancel_)
			{
				// Closing the output stream has its own catch so that a failure there still lets
				// the input stream below be closed.
				try
				{
					this.outputStreamForCancel_.close();
					this.outputStreamForCancel_ = null;
				}
				catch (Throwable exception)
				{

				}
			}
			// 受信中のinputを終了
			if (null != this.inputStreamForCancel_)
			{
				// An exception from this close goes to the outer catch and leaves
				// inputStreamForCancel_ set.
				this.inputStreamForCancel_.close();
				this.inputStreamForCancel_ = null;
			}

		}
		catch (Throwable exception)
		{
		}
	}

	/**
	 * 送信するデータに対して、クエリを付与する。
	 * 
	 * @param postData : NameValuePairの型を持つCollection(パラメータ)
	 * @param query : String型のクエリ(key=valueを"&"で区切ったもの)
	 * @return boolean : 処理結果(true:成功, false:失敗)
	 */
	private boolean addQueryToPostData(ArrayList<NameValuePair> postData,
			String query)
	{

		// A null list is a failure, while a null or empty query adds nothing and still counts as
		// success. Each '&'-separated piece with exactly one '=' is appended as a pair in query
		// order, and every other piece is skipped without error, so "c" (no '=') and "d=1=2" (two)
		// add nothing.
		if (null == postData)
		{
			return false;
		}

		if (null == query)
		{
			return true;
		}

		try
		{
			// なければそのまま返す
			if (0 >= query.length())
			{
				return true;
			}

			// パラメータ部分ごとに分割
			String subQuery[] = query.split("&");
			for (int i = 0; i < subQuery.length; i++)
			{

				// "="の数を取得
				int count = countEqual(subQuery[i]);

				// 0の場合、もしくは2つ以上"="がある場合
				if (0 == count || 2 <= count)
				{
					// SKIP
					continue;
				}

				// キーとバリュー部分のペアに分割
				String pair[] = subQuery[i].split("=");
				// String.split drops trailing empty strings, so "b=" yields a one-element array
				// and becomes (b, "") in case 1, while "=x" yields an empty first element and is
				// skipped here.
				if (0 >= pair.length || null == pair[0] || 0 >= pair[0].length())
				{
					// SKIP
					continue;
				}

				// 分岐
				switch (pair.length)
				{
					// キーのみの場合
					case 1:
						postData.add(new NameValuePair(pair[0], ""));
						break;
					// キーとバリューの場合
					case 2:
						postData.add(new NameValuePair(pair[0], pair[1]));
						break;
					// 現状ではあり得ないルート
					default:
						// SKIP
						break;
				}
			}

			return true;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}

		return false;
	}

	/**
	 * HTTPの送信で使用するヘッダー情報に、指定されたデータを付与する。
	 * 
	 * @param data : リクエストに付与するヘッダ情報の格納先
	 * @param headerData : 追加するヘッダ情報
	 * @return boolean : 処理結果(true:成功, false:失敗)
	 */
	private boolean addRequestHeader(Map<String, String> data,
			HashMap<Object, Object> headerData)
	{
		// Each entry is copied into data, with null names or values turned into empty strings, and
		// a later key replaces an earlier one. Keys and values are cast to String, so any other
		// type throws ClassCastException, this returns false, and the request ends with returnCode
		// -1. A null headerData adds nothing and succeeds.
		if (null == data)
		{
			return false;
		}

		if (null != headerData)
		{
			try
			{
				for (Map.Entry<Object, Object> entry : headerData.entrySet())
				{
					String name = (String) entry.getKey();
					String value = (String) entry.getValue();

					if (null == name)
					{
						name = "";
					}
					if (null == value)
					{
						value = "";
					}
					data.put(name, value);
				}

			}
			catch (Throwable exception)
			{
				exception.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * "="の個数を取得する。
	 * 
	 * @param str : 検索を行う文字列
	 * @return int : "="の個数。エラーの場合は0が返る
	 */
	private int countEqual(String str)
	{

		// Counts every '=' by searching again from one past the previous hit, stopping when none
		// is left or when the hit is the last character, so no search starts past the end.
		// Example: "a=b=c" finds indexes 1 and 3 and returns 2; "k=" finds index 1, the last
		// character, and returns 1.
		if (null == str)
		{
			return 0;
		}

		try
		{
			// なければそのまま返す
			if (0 >= str.length())
			{
				return 0;
			}

			int count = 0;
			int findIndex = -1;

			do
			{
				// 1つ進める
				findIndex++;

				// equalを検索
				findIndex = str.indexOf("=", findIndex);
				if (NOT_FOUND == findIndex)
				{
					break;
				}
				// カウントをinc
				count++;

				// 最後まで見つけた場合は終了
				if (findIndex >= (str.length() - 1))
				{
					break;
				}
			}
			while (true);
			return count;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * クラスで受け付けるパラメータの正常判定を行う。
	 * 
	 * @param uri : リクエスト先のURI
	 * @param getParameter : HTTP/GETパラメータ
	 * @param postParameter : HTTP/POSTパラメータ
	 * @param loginID : BASIC認証の際に必要なID(状況により使用)
	 * @param loginPassword BASIC認証の際に必要なパスワード
	 * @return boolean : true 成功/false 失敗
	 */
	private boolean errorChk(String uri, String getParameter,
			String postParameter, String loginID, String loginPassword)
	{
		try
		{
			// メインスレッドでは動作しない
			if (true == isMainThread())
			{
				return false;
			}

			// 文字列の長さチェック
			if (null == uri || true == uri.equals("") || uri.length() >= MAX_PARAM_LENGTH_DEFAULT)
			{
				return false;
			}

			if (null != getParameter)
			{
				if (getParameter.length() >= MAX_PARAM_LENGTH_QUERY)
				{
					return false;
				}
			}

			if (null != postParameter)
			{
				if (postParameter.length() >= MAX_PARAM_LENGTH_DEFAULT)
				{
					return false;
				}
			}

			if (null != loginID)
			{
				if (loginID.length() >= MAX_PARAM_LENGTH_DEFAULT)
				{
					return false;
				}
			}

			if (null != loginPassword)
			{
				if (loginPassword.length() >= MAX_PARAM_LENGTH_DEFAULT)
				{
					return false;
				}
			}

			// プロトコルチェック
			if (false == isHttp(uri) && false == isHttps(uri))
			{
				return false;
			}

			return true;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * クライアントのクラスを取得し、初期設定する。
	 * 
	 * @param url : 接続先のURL
	 * @param requestMethod : リクエストメソッド
	 * @return HttpURLConnection : 初期設定したコネクション。失敗時はnull
	 */
	private HttpURLConnection getClient(URL url, String requestMethod)
	{
		// Opens an unconnected connection and sets its method. Redirects are not followed, so a
		// 3xx status and its Location header come back to the caller as the response. Any
		// exception, including from setSSL, is printed and turns into null, which callers report
		// as returnCode -1.
		try
		{
			// HTTPの場合
			HttpURLConnection connection = null;
			if (true == isHttp(url.toString()))
			{
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod(requestMethod);

				// リダイレクト動作を制限
				connection.setInstanceFollowRedirects(false);

				// リクエストがPOSTの場合
				if (true == METHOD_POST.equals(requestMethod))
				{
					// setDoOutput(true) is needed before sendPostData can call getOutputStream on
					// this connection.
					connection.setDoOutput(true);
				}
			}
			// HTTPSの場合
			else if (true == isHttps(url.toString()))
			{
				// openConnection returns an HttpsURLConnection for an https URL, which is what
				// this cast and the one passed to setSSL rely on.
				connection = (HttpsURLConnection) url.openConnection();
				connection.setRequestMethod(requestMethod);

				// リダイレクト動作を制限
				connection.setInstanceFollowRedirects(false);

				// リクエストがPOSTの場合
				if (true == METHOD_POST.equals(requestMethod))
				{
					connection.setDoOutput(true);
				}

				// SSLの検証動作を設定
				this.setSSL((HttpsURLConnection) connection, IS_INVALID_CERTIFICATE);
			}
			else
			{
				// SKIP (基本的に通ることは無い)
				return null;
			}

			return connection;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用するプロトコル文字列取得する。
	 * 
	 * @param uri : リクエストURL
	 * @return String : 使用されているプロトコル文字列 "http"/"https"
	 */
	private String getSchemeStr(String uri)
	{
		// Returns the scheme without "://" for the URI constructor; anything else gives an empty
		// string, a case errorChk has already excluded for the callers.
		try
		{
			if (true == this.isHttp(uri))
			{
				return "http";
			}
			else if (true == this.isHttps(uri))
			{
				return "https";
			}
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return "";
	}

	/**
	 * プロトコルを抜いた後のURLから目的のホストを取得する。
	 * 
	 * @param uri : リクエストURLフルパス
	 * @return String : ホスト名の文字列 ex) host.example
	 */
	private String getUrlHost(String uri)
	{
		if (null == uri)
		{
			return "";
		}

		try
		{
			// "http://"未満の場合である場合は終了
			if (STR_HTTP_PROTOCOL.length() > uri.length())
			{
				return "";
			}
			int hostStartIndex = uri.indexOf(STR_HTTP_PROTOCOL);

			// "http://"が存在しない場合
			if (NOT_FOUND == hostStartIndex)
			{
				hostStartIndex = uri.indexOf(STR_HTTPS_PROTOCOL);

				// "https://"が存在しない場合
				if (NOT_FOUND == hostStartIndex)
				{
					return "";
				}
				else
				{
					hostStartIndex += STR_HTTPS_PROTOCOL.length();
				}
			}
			else
			{
				hostStartIndex += STR_HTTP_PROTOCOL.length();
			}

			// The '/' search starts after the prefix so that the slashes of "://" are not matched.
			int hostEndIndex = uri.indexOf("/", hostStartIndex);

			// パスがない時
			if (NOT_FOUND == hostEndIndex)
			{
				hostEndIndex = uri.length();
			}

			return uri.substring(hostStartIndex, hostEndIndex);
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return "";
	}

	/**
	 * 指定URLからパス部分のURLを取得する。
	 * 
	 * @param uri : リクエストURLフルパス
	 * @param getDomainStr : リクエストURLフルパスに含まれるドメイン文字列
	 * @return String : URLのパス文字列 ex) /tmp/test/
	 */
	private String getUrlPath(String uri, String getDomainStr)
	{
		try
		{
			if (null == getDomainStr)
			{
				getDomainStr = getUrlHost(uri);
			}

			if (0 == getDomainStr.length())
			{
				return "";
			}

			int hostEnd = uri.indexOf(getDomainStr);
			if (NOT_FOUND == hostEnd)
			{
				return "";
			}

			return uri.substring(hostEnd + getDomainStr.length(), uri.length());
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return "";
	}

	/**
	 * HTTPで始まるURLか否か
	 * 
	 * @param uri : リクエストURL文字列
	 * @return Boolean : true:HTTPの文字列で始まっている/false:HTTPの文字列で始まっていない
	 */
	private boolean isHttp(String uri)
	{
		if (null == uri)
		{
			return false;
		}

		try
		{
			// "http://"で始まっているか
			if (true == uri.substring(0, STR_HTTP_PROTOCOL.length()).equals(STR_HTTP_PROTOCOL))
			{
				return true;
			}
		}
		catch (IndexOutOfBoundsException exception)
		{
			// SKIP サイズを越えてのアクセス
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * HTTPSで始まるURLか否か
	 * 
	 * @param uri : リクエストURL文字列
	 * @return Boolean : true:HTTPSの文字列で始まっている/false:HTTPSの文字列で始まっていない
	 */
	private boolean isHttps(String uri)
	{
		if (null == uri)
		{
			return false;
		}

		try
		{
			// "https://"で始まっているか
			if (true == uri.substring(0, STR_HTTPS_PROTOCOL.length())
					.equals(STR_HTTPS_PROTOCOL))
			{
				return true;
			}
		}
		catch (IndexOutOfBoundsException exception)
		{
			// SKIP サイズを越えてのアクセス
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}
		return false;
	}

	/**
	 * IsMainThreadのwrapperメソッド
	 * 
	 * @return boolean : true:メインスレッド/false:メインスレッドでない
	 */
	private boolean isMainThread()
	{
		// Compares the calling thread with the main Looper's thread; errorChk uses this to refuse
		// requests made from the UI thread.
		return Thread.currentThread().equals(Looper.getMainLooper().getThread());
	}

	/**
	 * タイムアウトか否かを判断する。
	 * 
	 * @param exception : 投げられた例外
	 * @return boolean : true:タイムアウト/false:タイムアウトでない
	 */
	private boolean isTimeout(Throwable exception)
	{
		// Only the exact class SocketTimeoutException counts; a subclass, or a timeout wrapped in
		// another exception, is not matched and leads to -1 rather than -2.
		if (null == exception)
		{
			return false;
		}

		try
		{
			// タイムアウトの場合
			if (true == SocketTimeoutException.class.equals(exception.getClass()))
			{
				return true;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 受信したヘッダ情報からヘッダデータを作成する。
	 * 
	 * @param headerData : 受信したヘッダ情報
	 * @param responseData : ヘッダ全体の文字列の格納先
	 * @param responseHeader : ヘッダの名前と値の格納先
	 * @return boolean : 処理結果(true:成功, false:失敗)
	 */
	private boolean makeHeaderData(Map<String, List<String>> headerData,
			StringBuffer responseData, HashMap<Object, Object> responseHeader)
	{
		// HttpURLConnection lists the status line under a null key, which is skipped here because
		// setResultData stores the status itself. Each other header adds only its first value to
		// both outputs, as one "Name: value\r\n" line, and the text ends with one extra "\r\n". A
		// null headerData throws inside the try, returns false, and the caller then leaves both
		// header fields of the response unset.
		try
		{
			// ヘッダの項目ごとに繰り返し
			for (String key : headerData.keySet())
			{
				if (null == key)
				{
					// SKIP
					continue;
				}

				// 取得
				List<String> valList = headerData.get(key);
				if (null == valList || 0 >= valList.size())
				{
					// SKIP
					continue;
				}

				// 2つ以上の値が同一名で設定されている場合
				if (valList.size() >= 2)
				{
					// Repeated headers, such as several Set-Cookie lines, are joined with ", "
					// only for this log line; the value stored below is just the first element.
					StringBuffer buf = new StringBuffer();
					for (String val : valList)
					{
						if (0 < buf.length())
						{
							buf.append(", ");
						}
						buf.append(val);
					}

					/*
					 * -------------------------------------
					 *  2つ以上の値の場合はログに出力する
					 * -------------------------------------
					 */
					Log.i(DEBUG_TAG, String.format("ResponseHeader's value is multi. name:[%s] valueList:[%s]", key, buf.toString()));
				}

				String val = valList.get(0);

				// もし格納データがあれば、格納
				if (null != responseHeader)
				{
					responseHeader.put(key, val);
				}

				// 全体のデータの方に格納
				if (null != responseData)
				{
					responseData.append(key);
					responseData.append(": ");
					responseData.append(val);
					responseData.append("\r\n");
				}
			}

			// もし全体の方にデータがあれば、最後の改行を挿入
			if (null != responseData)
			{
				responseData.append("\r\n");
			}
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * ポートチェック
	 * 
	 * @param uri : リクエストURLフルパス
	 * @param port : 現在保持するポート番号
	 * @return int : 内部的に扱う正常なポート番号
	 */
	private int portNoChk(String uri, int port)
	{
		/*
		 * ポートが指定されている場合
		 */
		if (0 <= port)
		{
			// Any port of 0 or above is used as given. Only a negative port selects the port in
			// the URL, or else the default, 80 for http and 443 for https.
			return port;
		}

		// A negative port with a null uri comes back unchanged.
		if (null == uri)
		{
			return port;
		}

		try
		{
			// URLにポートが含まれている場合
			String urlHost = this.getUrlHost(uri);
			int portIndex = this.getPortSeparatorIndex(urlHost);
			if (NOT_FOUND != portIndex && portIndex + 1 < urlHost.length())
			{
				return Integer.parseInt(urlHost.substring(portIndex + 1));
			}

			/*
			 * プロトコルがHTTPの場合
			 */
			if (true == this.isHttp(uri))
			{
				return DEFAULT_PORTNO_HTTP;
			}
			/*
			 * プロトコルがHTTPSの場合
			 */
			else if (true == this.isHttps(uri))
			{
				return DEFAULT_PORTNO_HTTPS;
			}
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}

		return port;
	}

	/**
	 * ホスト文字列中のポート区切り":"の位置を取得する。
	 * 
	 * @param host : ホスト文字列 ex) host.example:8080
	 * @return int : ":"の位置。ない場合はNOT_FOUND
	 */
	private int getPortSeparatorIndex(String host)
	{
		// A ':' counts as the port separator only when it comes after the last ']', so colons
		// inside a bracketed IPv6 literal are ignored. Example: "[::1]:8080" gives 5; "[::1]"
		// gives NOT_FOUND since its last ':' at 2 precedes ']' at 4; "host.example" has neither,
		// and -1 is not greater than -1, so it also gives NOT_FOUND.
		int index = host.lastIndexOf(':');
		if (index <= host.lastIndexOf(']'))
		{
			return NOT_FOUND;
		}
		return index;
	}

	/**
	 * 指定されたデータをクライアントから送信する。
	 * 
	 * @param client : 接続を行うクライアント
	 * @param postData : Post送信するデータ
	 * @param httpResponse : リクエストの応答を格納するクラス
	 * @return なし 
	 */
	private void sendPostData(HttpURLConnection client, byte[] postData,
			PAHttpResponse httpResponse)
	{
		// A null body skips sending. The raw stream is stored in outputStreamForCancel_ before
		// writing so cancel() can close it mid-write. Any failure while writing or closing sets
		// returnCode to -1, or -2 for a socket timeout, and clears the response fields.
		if (null == postData)
		{
			return;
		}

		try
		{
			// write準備-------------->
			OutputStream out = null;
			DataOutputStream dataOut = null;

			try
			{
				// ストリーム取得
				out = client.getOutputStream();

				// キャンセル時のデータ解放のためにポインタを控えておく
				this.outputStreamForCancel_ = out;

				dataOut = new DataOutputStream(out);
				dataOut.write(postData);
				dataOut.flush();

			}
			catch (Throwable exception)
			{
				/*
				 * ---------------------------------------------------
				 * 書き込みエラー
				 * 
				 * ---------------------------------------------------
				 */
				this.setReadErrorCode(httpResponse, exception);
			}
			finally
			{
				if (null != dataOut)
				{
					// Closing the DataOutputStream also closes the wrapped stream, and out is
					// closed after it; outputStreamForCancel_ is cleared so a later cancel() does
					// not touch a closed stream.
					dataOut.close();
					dataOut = null;
				}

				if (null != out)
				{
					out.close();
					out = null;
					this.outputStreamForCancel_ = null;
				}
			}

			// write準備<--------------
		}
		catch (Throwable exception)
		{
			/*
			 * ---------------------------------------------------
			 * 書き込みエラー
			 * 
			 * ---------------------------------------------------
			 */
			this.setReadErrorCode(httpResponse, exception);
		}
	}

	/**
	 * BASIC認証に必要なヘッダ情報を付与する。
	 * 
	 * @param loginID : ログインID
	 * @param loginPassword : ログインパスワード
	 * @param domain : URLのドメイン名 ex)test.domain.example
	 * @param port : ポートID
	 * @param headerData : ヘッダ情報の保持
	 * @return boolean : true 成功 false 失敗
	 */
	private boolean setBasicAuth(String loginID, String loginPassword,
			String domain, int port, Map<String, String> headerData)
	{
		// Fails on a null map, a negative port or an empty domain. If these pass, a null or empty
		// loginID succeeds without adding a header, so requests without credentials go through.
		// The domain and port are only checked, never placed in the header.
		if (null == headerData)
		{
			return false;
		}

		if (0 > port)
		{
			return false;
		}

		if (null == domain)
		{
			return false;
		}

		if (0 >= domain.length())
		{
			return false;
		}

		if (null == loginID)
		{
			return true;
		}

		if (0 >= loginID.length())
		{
			return true;
		}

		try
		{
			// The credential is "id:password" in the platform default charset, Base64-encoded with
			// NO_WRAP so the header value stays on one line. Example: "user" and "pass" give
			// "Basic dXNlcjpwYXNz".
			String authStr = loginID + ":" + loginPassword;
			byte[] encodeStr = authStr.getBytes();

			// 文字列を編集
			String result = "Basic " + Base64.encodeToString(encodeStr, Base64.NO_WRAP);
			headerData.put("Authorization", result);
			return true;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 接続中のアクセス失敗時のエラーコードを設定する。
	 * 
	 * @param postConnection : 接続コネクション
	 * @param result : 保持しておくメッセージデータ
	 * @param exception : 接続時に発生した例外
	 * @return なし
	 */
	private void setConnectErrorCode(HttpURLConnection postConnection,
			PAHttpResponse result, Throwable exception)
	{
		// A connect failure maps to -2 for an exact SocketTimeoutException and to -1 otherwise.
		// abortConnection then releases the connection and clears connectionFlg_, so the instance
		// can take a new request. Callers hold the object lock here, which keeps this teardown
		// from interleaving with cancel().
		try
		{
			if (null != result && null != exception)
			{
				// タイムアウトか否かで、エラーを振り分ける
				if (true == isTimeout(exception))
				{
					/*
					 * ---------------------------------------------------
					 * タイムアウトエラー
					 * ---------------------------------------------------
					 */
					result.returnCode = -2;

				}
				else
				{
					/*
					 * ---------------------------------------------------
					 * 接続エラー
					 * ---------------------------------------------------
					 */
					result.returnCode = -1;
				}

				/*
				 * ---------------------------------------------------
				 * 例外チェック
				 * ---------------------------------------------------
				 */
				if (true == OutOfMemoryError.class.equals(exception.getClass()))
				{
					exception.printStackTrace();
				}
			}

			// 終了
			this.abortConnection();

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * リクエストのレスポンス受信時エラー時のエラーコードを設定する。
	 * 
	 * @param result : 保持しておくメッセージデータ
	 * @param exception : 受信時に発生した例外
	 * @return なし
	 */
	private void setReadErrorCode(PAHttpResponse result, Throwable exception)
	{
		// Marks a failed send or receive: returnCode becomes -1, or -2 for an exact
		// SocketTimeoutException, and the header and body fields are cleared so a partly read
		// response is not returned. Unlike setConnectErrorCode it leaves the connection open for
		// the caller's final abortConnection.
		if (null != result)
		{
			try
			{
				result.returnCode = -1;
				result.responseHeader = null;
				result.responseHeaderString = null;
				result.responseBody = null;

				// タイムアウトか否かで、エラーを振り分ける
				if (null != exception && true == isTimeout(exception))
				{
					/*
					 * ---------------------------------------------------
					 * タイムアウトエラー
					 * ---------------------------------------------------
					 */
					result.returnCode = -2;
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 受信したレスポンスでの結果データ設定を行う。
	 * 
	 * @param client : 接続を行うクライアント
	 * @param httpResponse : リクエストの応答を格納するクラス
	 * @return なし
	 */
	private void setResultData(HttpURLConnection client, PAHttpResponse httpResponse)
	{
		// Reads status, headers and body into httpResponse in that order. getResponseCode blocks
		// until the status line arrives, so a read timeout or a cancel usually surfaces there and
		// goes to setReadErrorCode. Once the headers are read, returnCode is 0 whatever the HTTP
		// status, so callers read the server's code from the "Status" entry.
		InputStream in = null;
		try
		{
			/*
			 * -----------------------------------------
			 * 結果の格納領域を用意
			 * -----------------------------------------
			 */
			StringBuffer responseData = new StringBuffer();

			/*
			 * -----------------------------------------
			 * 状態コードを取得
			 * -----------------------------------------
			 */
			int statusCode = client.getResponseCode();

			// Header部分取得開始
			Map<String, List<String>> headerData = client.getHeaderFields();
			HashMap<Object, Object> responseHeader = new HashMap<Object, Object>();

			//-----------------------------------------

			// Statusを格納
			responseData.append(String.format(" %d ", statusCode) + "\r\n");
			// For status 200 the header text begins with " 200 \r\n", and "200" is stored as a
			// string under "Status" before the server's headers are added.
			responseHeader.put("Status", String.valueOf(statusCode));

			//-----------------------------------------

			if (true == makeHeaderData(headerData, responseData, responseHeader))
			{
				// 全レスポンスを格納
				httpResponse.responseHeader = responseHeader;
				httpResponse.responseHeaderString = responseData.toString();
			}

			// 処理成功
			httpResponse.returnCode = 0;

			// HttpURLConnection throws IOException from getInputStream for error statuses such as
			// 404 or 500, so those responses end here with returnCode 0, their headers, and a null
			// body.
			try
			{
				// responseを格納
				in = client.getInputStream();
				// 後に接続切断する際の為に、inputstreamを控える。
				this.inputStreamForCancel_ = in;
			}
			catch (IOException exception)
			{
				// 取得できない場合はbodyなし
			}

			if (null == in)
			{
				return;
			}
		}
		catch (Throwable exception)
		{
			// 受信エラー
			setReadErrorCode(httpResponse, exception);
			return;
		}

		// The body is gathered in memory in reads of up to 1024 bytes.
		ByteArrayOutputStream array = null;
		try
		{
			try
			{
				/*
				 * ---------------------------------------------------
				 * 受信データ格納用のストリームを用意
				 * ---------------------------------------------------
				 */
				array = new ByteArrayOutputStream();

				/*
				 * ---------------------------------------------------
				 * バッファの設定
				 * ---------------------------------------------------
				 */
				int bufferSize = 1024;

				/*
				 * ---------------------------------------------------
				 * バッファ格納領域の設定
				 * ---------------------------------------------------
				 */
				byte[] buffer = new byte[bufferSize];

				/*
				 * ---------------------------------------------------
				 * 次のレスポンスがある間繰り返し
				 * ---------------------------------------------------
				 */
				while (true)
				{
					// ---------------------------------------------------

					int readDataSize = in.read(buffer, 0, bufferSize);
					// read returns -1 at end of stream, and only then is the body assigned. An
					// exception partway through therefore leaves responseBody null, while an empty
					// body gives a zero-length array.
					if (0 >= readDataSize)
					{
						// 取得した結果を格納
						httpResponse.responseBody = array.toByteArray();
						break;
					}
					else
					{
						array.write(buffer, 0, readDataSize);
					}

				}

			}
			catch (Throwable exception)
			{
				// 受信エラー
				setReadErrorCode(httpResponse, exception);
			}
			finally
			{
				if (null != array)
				{
					array.close();
					array = null;
				}

				// Closing here and clearing inputStreamForCancel_ keeps a later cancel() from
				// closing the stream again.
				if (null != in)
				{
					in.close();
					in = null;
					this.inputStreamForCancel_ = null;
				}
			}
		}
		catch (Throwable exception)
		{
			// ストリーム終了時のエラー
			setReadErrorCode(httpResponse, exception);
		}

	}

	/**
	 * <p>
	 * SSLの設定をする。
	 * isAutTrustがtrueの場合、SSLを自動的に信用する設定を行う。
	 * ただし、この場合も暗号化通信は行われる。
	 * <p>
	 * @param httpsConn HTTPSのコネクションクラス
	 * @param isAutTrust 自動的に信用する場合はtrue
	 * @exception KeyManagementException SSLに対する処理
	 * @exception NoSuchAlgorithmException SSLに対する処理
	 */
	private void setSSL(HttpsURLConnection httpsConn, boolean isAutTrust)
			throws KeyManagementException, NoSuchAlgorithmException
	{
		// With isAutTrust true, the context gets a trust manager whose checks accept any chain,
		// and the connection gets a hostname verifier that accepts every name and a socket factory
		// from that context. IS_INVALID_CERTIFICATE is false, so callers reach the else branch.
		// That branch only initialises the context with default managers and leaves the
		// connection's own socket factory and hostname verifier in place.
		SSLContext context = SSLContext.getInstance("SSL");
		if (isAutTrust)
		{
			// リモートホストを自動的に信用する。

			context.init(null, new TrustManager[] { new X509TrustManager()
			{
				@Override
				public X509Certificate[] getAcceptedIssuers()
				{
					return null;
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType)
				{
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType)
				{
				}
			} }, null);

			// httpsにHostnameVerifierを設定
			httpsConn.setHostnameVerifier(new HostnameVerifier()
			{
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					return true; // 無条件でtrueを返す
				}
			});

			// httpsにSSLSocketFactoryを設定
			httpsConn.setSSLSocketFactory(context.getSocketFactory());
		}
		else
		{
			context.init(null, null, null);
		}
	}

	/**
	 * キャンセルを行う。
	 */
	public void cancel()
	{
		// Callable from any thread, and it always sets cancelFlg_. During a request it tears down
		// the connection and streams, so I/O blocked in the requesting thread can fail. It then
		// sets connectionFlg_ back to true, so no new request starts here until the requesting
		// thread's final abortConnection. That final block sees cancelFlg_ and returns -1 with no
		// headers or body.
		synchronized (this)
		{
			this.cancelFlg_ = true;
			try
			{
				// 接続中なら接続を終了する
				if (true == this.connectionFlg_)
				{
					this.abortConnection();
					// リクエスト側のスレッドが終了するまで接続中のままとする
					this.connectionFlg_ = true;
				}
			}
			catch (Throwable exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * リクエストの送信と受信を行う。
	 * 
	 * @param uri : 送信先のURI文字列
	 * @param getParameter : GETで使用するパラメータ
	 * @param portNo : ポート番号
	 * @param loginID : 認証で使用するID名
	 * @param loginPassword : 認証で使用する際のパスワード
	 * @param timeout : 読み込みタイムアウト(秒)
	 * @param addHeaderData : 指定されたリクエストで使用するヘッダ情報
	 * @return PAHttpResponse : 送信結果
	 */
	public PAHttpResponse get(String uri, String getParameter, int portNo,
			String loginID, String loginPassword, int timeout,
			HashMap<Object, Object> addHeaderData)
	{
		// Every handled failure returns a response with returnCode -1 or -2. Setup runs under the
		// object lock: validate, resolve the port, rebuild the URL with getParameter as its query,
		// build headers, and claim the instance. connect and setResultData run outside the lock so
		// cancel() can get in, and the last block retakes the lock to tear down and apply any
		// cancel.
		try
		{
			HttpURLConnection getClient = null;
			URL url = null;
			PAHttpResponse response = null;

			// 初期設定
			synchronized (this)
			{
				URI getURI = null;

				// 結果格納領域を用意
				response = new PAHttpResponse();

				/*
					----------------------------------------
					引数が一致するかのチェック
					----------------------------------------
				*/
				if (false == this.errorChk(uri, getParameter, null, loginID, loginPassword))
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}

				// ポートが指定されているかのチェック
				portNo = this.portNoChk(uri, portNo);

				//-----------------------------------------	

				// GETのQUERYを変数に
				String getQuery = "";
				if (null != getParameter)
				{
					getQuery = getParameter;
				}

				//-----------------------------------------

				// timeoutのチェック
				if (0 > timeout)
				{
					// A negative read timeout becomes 0, which HttpURLConnection treats as no
					// timeout, so the read can wait until the server answers or cancel() is
					// called.
					timeout = 0;
				}

				//-----------------------------------------

				String host = null;
				int port = portNo;

				/*
				 ------------------------------------------------ 
					Query付きURIクラスを用意
				 ------------------------------------------------ 
				*/
				try
				{
					String path = null;
					String schemeStr = "";
					String query = null;

					// URLからホスト名抽出
					host = this.getUrlHost(uri);

					// URLからパス部分を抽出
					path = this.getUrlPath(uri, host);

					// ホスト名からポート部分を除外
					int portIndex = this.getPortSeparatorIndex(host);
					if (NOT_FOUND != portIndex)
					{
						// The port is removed from host because the URI constructor takes it
						// separately; "[::1]:8080" becomes "[::1]", which that constructor accepts
						// as an IPv6 literal.
						host = host.substring(0, portIndex);
					}

					// URLからプロトコルを抽出
					schemeStr = this.getSchemeStr(uri);

					// GETクエリをデコード
					query = Uri.decode(getQuery);

					// クエリ有り
					if (null != query && 0 != query.length())
					{
						// The query is decoded first because this URI constructor quotes illegal
						// characters and always quotes '%'. So "q=a%20b" becomes "q=a b" and is
						// quoted back to "q=a%20b"; passed in undecoded it would come out as
						// "q=a%2520b".
						getURI = new URI(schemeStr, null, host, port, path, query, null);
					}
					// クエリなし
					else
					{
						getURI = new URI(schemeStr, null, host, port, path, null, null);
					}

				}
				catch (URISyntaxException exception)
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}

				// ---------------------------------------------------------------------------
				// ヘッダー情報を設定
				// ---------------------------------------------------------------------------
				Map<String, String> addRequestProperty = new HashMap<String, String>();
				// Caller headers go in first, so the fixed Accept-Encoding, Connection and Host
				// values put below replace a caller value spelled the same way. "identity" keeps
				// the body uncompressed, and "close" stops the connection from being kept alive
				// for reuse.
				if (false == this.addRequestHeader(addRequestProperty, addHeaderData))
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}

				// ---------------------------------------------------------------------------
				// KeepAliveのHeaderを除外する
				// ---------------------------------------------------------------------------

				addRequestProperty.put("Accept-Encoding", "identity");
				// 接続を維持しない
				addRequestProperty.put("Connection", "close");

				// ---------------------------------------------------------------------------

				// 接続先ホスト名をヘッダデータに追加(ここにホストのアドレスと、ポートが必要)
				url = getURI.toURL();
				// ホストIDとポートIDを指定した値をHostキーで格納する。
				addRequestProperty.put("Host", url.getHost() + ":" + url.getPort());

				// 切断されている場合のみ
				if (false == this.connectionFlg_)
				{
					// クライアントを取得
					getClient = this.getClient(url, METHOD_GET);
					// The connectionFlg_ test above, made under the lock, allows one active
					// request per instance. A concurrent call, or any call after cancel() before
					// the cancelled request finishes, gets returnCode -1.
					if (null == getClient)
					{
						// 例外情報の設定
						response.returnCode = -1;
						return response;
					}

					// BASIC認証のプロパティをセット
					this.setBasicAuth(loginID, loginPassword, host, port, addRequestProperty);

					// 接続中に変更
					this.connectionFlg_ = true;
					// cancelFlg_ is reset when the instance is claimed, so a cancel() made before
					// this point is dropped. Storing getConnection_ is what lets cancel()
					// disconnect it.
					this.cancelFlg_ = false;

					// 接続中で使用したクラスを退避
					this.getConnection_ = getClient;

					// 引数で指定されたプロパティをセット
					for (String key : addRequestProperty.keySet())
					{
						// Headers, including Authorization from setBasicAuth, must be set before
						// connect(), which is why they are applied in this setup block. The
						// connect timeout is fixed at 3 seconds and only the read timeout comes
						// from the caller, so timeout 10 gives 3000 ms and 10000 ms.
						getClient.setRequestProperty(key, addRequestProperty.get(key));
					}

					//-------------------------------
					// デフォルト分
					int connectTimeoutSec = CONNECT_TIMEOUT_SEC;

					// 決定したタイムアウト時間を設定
					getClient.setConnectTimeout(connectTimeoutSec * DIVISION_MILLIISEC_TO_SEC);

					// 読み込みタイムアウト時間設定
					getClient.setReadTimeout(timeout * DIVISION_MILLIISEC_TO_SEC);
				}
				else
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}
			}

			// 接続開始
			try
			{
				// connect() runs outside the lock so cancel() can take it while this blocks; any
				// failure, timeout included, goes to setConnectErrorCode, which also frees the
				// instance.
				getClient.connect();
			}
			/*
			 * ---------------------------------------------------
			 * 接続エラー
			 * ---------------------------------------------------
			 */
			catch (Throwable exception)
			{
				synchronized (this)
				{
					// 例外時のエラーコード設定による終了
					this.setConnectErrorCode(getClient, response, exception);
					return response;
				}
			}

			// 結果をセット
			setResultData(getClient, response);

			// 正常終了
			synchronized (this)
			{
				// 接続を終了
				this.abortConnection();

				// キャンセル済みの場合に結果設定
				if (true == this.cancelFlg_)
				{
					// abortConnection runs before this check so the instance is freed either way.
					// A set cancelFlg_ blanks the filled response, so a cancelled request reports
					// -1 even if the reply fully arrived.
					response.returnCode = -1;
					response.responseHeader = null;
					response.responseHeaderString = null;
					response.responseBody = null;
				}
			}
			return response;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}

		// Reached only when an unexpected exception escaped, so callers must handle null as well
		// as the return codes.
		return null;
	}

	/**
	 * リクエストの送信と受信を行う。(POST)
	 * 
	 * @param uri 接続先のURI(GETパラメータやPOSTパラメータは含めない)
	 * @param getParameter POSTデータとして送信するクエリ(key=valueを"&"で区切ったもの)
	 * @param postParameter リクエストURIに付与するクエリ
	 * @param portNo ポート番号
	 * @param loginID Basic認証時に使用するID
	 * @param loginPassword Basic認証時に使用するパスワード
	 * @param parameter マルチパートで送信する際に、ファイルとして扱うデータ
	 * @param parameterType PAHttpの定数、POSTで送信する際に、どのような送信形態にするか
	 * @param fileName Postデータをマルチパートで送信する際に、ファイルデータとして扱うファイル名
	 * @param fileKey Postデータをマルチパートで送信する際に、ファイルデータとして扱うファイル名のキー部分
	 * @param timeout タイムアウト(この時間までにデータが戻らない場合はタイムアウト扱い)
	 * @param addHeaderData 指定されたヘッダデータを追加する。
	 * @return 送信結果
	 */
	public PAHttpResponse post(String uri, String getParameter,
			String postParameter, int portNo, String loginID,
			String loginPassword, byte[] parameter, int parameterType,
			String fileName, String fileKey, int timeout,
			HashMap<Object, Object> addHeaderData)
	{
		// Uses the same locked setup, unlocked connect and read, and locked teardown as get, with
		// a body step between connect and read. The body pairs come from getParameter (under 1024
		// characters) and the URI query from postParameter (under 256). The whole body is built in
		// memory before the instance is claimed.
		try
		{
			HttpURLConnection postClient = null;
			PAHttpResponse response = null;
			URL url = null;

			// POST形式
			byte[] requestPostData = null;

			// 初期設定
			synchronized (this)
			{
				URI postURI = null;
				int port = portNo;

				// 結果格納領域を用意
				response = new PAHttpResponse();

				/*
					----------------------------------------
					引数が一致するかのチェック
					----------------------------------------
				*/
				if (false == this.errorChk(uri, getParameter, postParameter, loginID, loginPassword))
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}

				// ポートが指定されているかのチェック
				port = this.portNoChk(uri, port);

				//-----------------------------------------

				// GETのQUERYを変数に
				String getQuery = "";
				if (null != getParameter)
				{
					getQuery = getParameter;
				}

				//-----------------------------------------

				// timeoutのチェック
				if (0 > timeout)
				{
					timeout = 0;
				}

				//-----------------------------------------

				// ファイル名のチェック
				String postFileName = DEF_FILE_NAME;
				if (null != fileName)
				{
					postFileName = fileName;
				}
				// A null or empty fileName or fileKey falls back to "file.dat" or "filekey"; both
				// appear only in the multipart file part.
				if (0 >= postFileName.length())
				{
					postFileName = DEF_FILE_NAME;
				}

				//-----------------------------------------

				// ファイルキーのチェック
				String postFileKey = DEF_FILE_KEY;
				if (null != fileKey)
				{
					postFileKey = fileKey;
				}
				if (0 >= postFileKey.length())
				{
					postFileKey = DEF_FILE_KEY;
				}

				//-----------------------------------------

				String host = null;

				/*
				 ------------------------------------------------ 
					Query付きURIクラスを用意
				 ------------------------------------------------ 
				*/
				try
				{
					String path = null;
					String schemeStr = "";
					String getQueryTmp = null;

					// URLからホスト名抽出
					host = this.getUrlHost(uri);

					// URLからパス部分を抽出
					path = this.getUrlPath(uri, host);

					// ホスト名からポート部分を除外
					int portIndex = this.getPortSeparatorIndex(host);
					if (NOT_FOUND != portIndex)
					{
						host = host.substring(0, portIndex);
					}

					// URLからプロトコルを抽出
					schemeStr = this.getSchemeStr(uri);

					// URIに付与するクエリをデコード
					getQueryTmp = Uri.decode(postParameter);

					// クエリ有り
					if (getQueryTmp != null && getQueryTmp.length() != 0)
					{
						// postParameter is decoded and then quoted again by the URI constructor as
						// in get, while the getParameter pairs stay out of the URL and go into the
						// body.
						postURI = new URI(schemeStr, null, host, port, path, getQueryTmp, null);
					}
					// クエリなし
					else
					{
						postURI = new URI(schemeStr, null, host, port, path, null, null);
					}

				}
				catch (URISyntaxException exception)
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}

				Map<String, String> addRequestProperty = new HashMap<String, String>();
				if (false == this.addRequestHeader(addRequestProperty, addHeaderData))
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}

				// ---------------------------------------------------------------------------
				// KeepAliveのHeaderを除外する
				// ---------------------------------------------------------------------------

				addRequestProperty.put("Accept-Encoding", "identity");
				// 接続を維持しない
				addRequestProperty.put("Connection", "close");

				// ---------------------------------------------------------------------------

				// 接続先ホスト名をヘッダデータに追加(ここにホストのアドレスと、ポートが必要)
				url = postURI.toURL();
				// ホストIDとポートIDを指定した値をHostキーで格納する。
				addRequestProperty.put("Host", url.getHost() + ":" + url.getPort());

				// ---------------------------------------------------------------------------
				// 引数で渡されたpostデータをデータに設定
				// ---------------------------------------------------------------------------

				ArrayList<NameValuePair> nvList = new ArrayList<NameValuePair>();

				//-----------------------------------------

				if (false == this.addQueryToPostData(nvList, getQuery))
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}

				//-----------------------------------------

				/*
				 * ---------------------------------------------------
				 * 転送方法 Multipartの場合
				 * ---------------------------------------------------
				 */
				if (PAHTTP_CONTENT_TYPE_MULTIPART == parameterType)
				{
					/*
					 * ---------------------------------------------------
					 * バウンダリは"------"に現在時刻(秒)を付与したもの
					 * ---------------------------------------------------
					 */
					String boundaryTemp = "------"
							+ Calendar.getInstance().getTimeInMillis() / 1000;

					// The boundary is "------" plus the current time in whole seconds, so two
					// requests in the same second share one. The Content-Type parameter omits the
					// two dashes that every delimiter line adds.
					addRequestProperty.put("Content-Type",
							"multipart/form-data; boundary=" + boundaryTemp);

					ByteArrayOutputStream os = null;
					try
					{
						/*
						 * -------------------------------------------
						 *  ユーザ指定のデータ設定部
						 * -------------------------------------------
						 */
						os = new ByteArrayOutputStream();
						// With boundary B, pair (a,1) and a file, the bytes are "--B\r\n", then
						// "Content-Disposition: form-data; name="a"\r\n\r\n1\r\n--B\r\n", then the
						// file header with name="filekey"; filename="file.dat", a blank line and
						// the raw bytes, and finally "\r\n--B--\r\n". Each part starts right after
						// the delimiter line the previous step wrote.
						StringBuffer contentData = new StringBuffer();
						/*
						 * ---------------------------------------------------
						 * 
						 * バウンダリ-部分
						 * 
						 * ---------------------------------------------------
						 */
						//---------------------------------------
						contentData.append("--" + boundaryTemp);
						contentData.append("\r\n");

						//---------------------------------------
						// 引数で指定されている Postデータの分繰り返し設定
						for (NameValuePair pair : nvList)
						{
							/*
							 * ---------------------------------------------------
							 * 
							 * Content-Disposition部
							 * 各NameValuePairの名前と値が格納される。
							 * ---------------------------------------------------
							 */

							contentData.append("Content-Disposition: form-data; name=\"");
							contentData.append(pair.getName());
							contentData.append("\"");
							contentData.append("\r\n");

							//---------------------------------------
							contentData.append("\r\n");

							//---------------------------------------
							contentData.append(pair.getValue());

							//---------------------------------------
							contentData.append("\r\n");
							contentData.append("--" + boundaryTemp);
							contentData.append("\r\n");
						}

						// ---------------------------------------
						os.write(contentData.toString().getBytes());
						// The buffer is emptied after writing so it can hold the file part header
						// next; text is turned into bytes with the platform default charset.
						contentData.delete(0, contentData.length());

						/*
						 * ---------------------------------------------------
						 * 
						 * ファイルの内容を組み込む
						 * 
						 * ---------------------------------------------------
						 */
						// ---------------------------------------------------
						if (null != parameter && 0 < parameter.length)
						{

							// The file part is added only for a non-empty parameter array, and it
							// has no Content-Type line of its own.
							contentData.append(String.format("Content-Disposition: form-data; name=\"%s\"; ", postFileKey));
							contentData.append("filename=\"").append(postFileName).append("\"");
							contentData.append("\r\n\r\n");

							os.write(contentData.toString().getBytes());
							os.write(parameter);
						}

						// ---------------------------------------------------

						os.write(("\r\n--" + boundaryTemp + "--\r\n").getBytes());

						//-----------------------------------------

						requestPostData = os.toByteArray();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (null != os)
						{
							os.close();
							os = null;
						}
					}
				}
				// 転送方法 URLの場合
				else
				{
					addRequestProperty.put("Content-Type",
							"application/x-www-form-urlencoded;");

					//-----------------------------------------

					/*
					 ------------------------------------------------ 
					 * QUERY をURLエンコードする
					 ------------------------------------------------ 
					*/
					StringBuffer postData = new StringBuffer();
					// Names and values are encoded as UTF-8 with URLEncoder, which turns a space
					// into '+'. Each pair gets a trailing '&', and the final one is removed below.
					// Example: (a,1) and (b,"x y") give "a=1&b=x+y", while no pairs give a
					// zero-byte body that sendPostData writes as nothing.
					for (NameValuePair pair : nvList)
					{

						// PostのKeyを取得
						String keyT = URLEncoder.encode(pair.getName(), "UTF-8");

						// PostのValueを取得
						String valueT = URLEncoder.encode(pair.getValue(), "UTF-8");

						//---------------------------------------

						postData.append(keyT);
						postData.append("=");
						postData.append(valueT);
						postData.append("&");
					}
					if (0 != postData.length())
					{
						postData.delete(postData.length() - 1, postData.length());
					}
					requestPostData = postData.toString().getBytes();
				}

				// ---------------------------------------------------------------------------

				// 切断されている場合のみ
				if (false == this.connectionFlg_)
				{
					// クライアントを取得
					postClient = this.getClient(url, METHOD_POST);
					// From here the claim, header, auth and timeout steps match get, with
					// postConnection_ stored so cancel() can disconnect it.
					if (null == postClient)
					{
						// 例外情報の設定
						response.returnCode = -1;
						return response;
					}

					// BASIC認証のプロパティをセット
					this.setBasicAuth(loginID, loginPassword, host, port, addRequestProperty);
					// 接続中に変更
					this.connectionFlg_ = true;
					this.cancelFlg_ = false;

					// 接続中で使用したクラスを退避
					this.postConnection_ = postClient;

					// 引数で指定されたプロパティをセット
					for (String key : addRequestProperty.keySet())
					{
						postClient.setRequestProperty(key, addRequestProperty.get(key));
					}

					// connectTimeout時間を設定
					int connectTimeoutSec = CONNECT_TIMEOUT_SEC;

					// 決定したタイムアウト時間を設定
					postClient.setConnectTimeout(connectTimeoutSec * DIVISION_MILLIISEC_TO_SEC);

					// 読み込みタイムアウト時間設定
					postClient.setReadTimeout(timeout * DIVISION_MILLIISEC_TO_SEC);
				}
				else
				{
					// 例外情報の設定
					response.returnCode = -1;
					return response;
				}
			}

			// 接続開始
			try
			{
				// As in get, a connect failure frees the instance through setConnectErrorCode
				// before any body is sent.
				postClient.connect();
			}
			/*
			 * ---------------------------------------------------
			 * 接続エラー
			 * ---------------------------------------------------
			 */
			catch (Throwable exception)
			{
				synchronized (this)
				{
					// 例外時のエラーコード設定による終了
					this.setConnectErrorCode(postClient, response, exception);
					return response;
				}
			}

			//-------------------------

			// POSTの場合のみ、送信部を行う
			sendPostData(postClient, requestPostData, response);

			//-----------------------------------------

			// 結果をセット
			setResultData(postClient, response);

			//-----------------------------------------

			// 正常終了
			synchronized (this)
			{
				// 接続を終了
				this.abortConnection();

				// キャンセル済みの場合に結果設定
				if (true == this.cancelFlg_)
				{
					// As in get, a cancel during send or read blanks the response after teardown.
					response.returnCode = -1;
					response.responseHeader = null;
					response.responseHeaderString = null;
					response.responseBody = null;
				}
			}

			//-----------------------------------------

			return response;
		}
		catch (Throwable exception)
		{
			exception.printStackTrace();
		}

		// As in get, null means an unexpected exception escaped the body above.
		return null;
	}
}
