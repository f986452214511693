/*
 * Sends one HTTP or HTTPS GET or POST request at a time over HttpURLConnection and reports the
 * status, headers and body in a PAHttpResponse. Both public calls validate their input off the
 * main thread, rebuild the URL from scheme, host, port, path and decoded query, and assemble a
 * header map from caller headers, fixed Accept-Encoding, Connection and Host values and optional
 * Basic auth. They then commit the connection under the lock and connect and transfer without it.
 * The connection fields, the saved streams, connectionFlg_ and cancelFlg_ are guarded by
 * synchronized(this), so cancel() on another thread can close them to break blocking I/O. Results
 * use 0 once a status was read, -1 for errors, -2 for timeouts, and null when an unexpected
 * exception escapes.
 */
package jp.co.garmeno.palocHttpsClient;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One instance runs at most one request: get and post return -1 when connectionFlg_ is already
 * set, and cancel acts on whichever request is in flight.
 */
public class PAHttpConnectionClient 
{	
	/**
	 * constant value
	 */
	//log on/off
	private static final boolean DEBUG_PRINT_REQUEST_GET		= false;
	private static final boolean DEBUG_PRINT_REQUEST_POST		= false;
	private static final boolean DEBUG_PRINT_RESPONSE			= false;
	private static final boolean DEBUG_PRINT_EXCEPTION_LOG		= false;
	private static final String DEBUG_TAG 						= "test_print";
	//other
	private static final boolean IS_INVALID_CERTIFICATE			= false;
	/**
	 * Same value that String.indexOf returns when nothing matches, so it is compared directly
	 * against indexOf results.
	 */
	private static final int NOT_FOUND							= -1;
	/**
	 * Used by post in the multipart file part when fileName is null or empty.
	 */
	private static final String DEF_FILE_NAME					= "file.dat";
	/**
	 * Used by post as the form field name of the file part when fileKey is null or empty.
	 */
	private static final String DEF_FILE_KEY					= "filekey";
	private static final int DEFAULT_PORTNO_HTTPS				= 443;
	private static final int DEFAULT_PORTNO_HTTP				= 80;
	/**
	 * Multiplied by DIVISION_MILLIISEC_TO_SEC, giving a fixed 3000 ms connect timeout; the read
	 * timeout comes from the caller instead.
	 */
	private static final int CONNECT_TIMEOUT_SEC				= 3;
	/**
	 * errorChk rejects a value whose length equals or exceeds the limit, so a URL of exactly 256
	 * characters already fails.
	 */
	private static final int MAX_PARAM_LENGTH_DEFAULT			= 256;
	/**
	 * Larger limit, applied in errorChk only to the getParamQuery argument.
	 */
	private static final int MAX_PARAM_LENGTH_QUERY				= 1024;
	private static final int DIVISION_MILLIISEC_TO_SEC			= 1000;
	private static final String METHOD_GET						= "GET";
	private static final String METHOD_POST						= "POST";
	private static final String STR_HTTP_PROTOCOL      			= "http://";
    private static final String STR_HTTPS_PROTOCOL      		= "https://";
    //is post data a url encoded string or multipart?
    public static final int PAHTTP_CONTENT_TYPE_URLENCODED		= 0;
    public static final int PAHTTP_CONTENT_TYPE_MULTIPART		= 1;

	/**
	 * member variable
	 */
    private HttpURLConnection getConnection_		= null;
    /**
     * Holds the committed connection so abortConnection can disconnect it, including from cancel
     * on another thread; null while idle.
     */
    private HttpURLConnection postConnection_		= null;
	/**
	 * True from the moment a request commits until abortConnection runs; cancel uses it to decide
	 * whether there is anything to close.
	 */
	private boolean connectionFlg_					= false;
	/**
	 * Saved while a body is being read so abortConnection can close it from another thread and
	 * unblock the read.
	 */
	private InputStream inputStreamForCancel_		= null;
	/**
	 * Saved only while sendPostData writes, so a cancel can close the stream mid-write.
	 */
	private OutputStream outputStreamForCancel_		= null;
	/**
	 * Reset to false when a request commits and set by cancel; checked after the response is
	 * gathered to discard its results.
	 */
	private boolean cancelFlg_						= false;
	
	
	
	/**
	 * constructor
	 */
	public PAHttpConnectionClient()
	{
		// Every field already has this value from its declaration; the assignments restate the
		// idle state.
		try
		{
			/*初期化 */
			getConnection_			= null;
			postConnection_			= null;
			connectionFlg_			= false;
			inputStreamForCancel_	= null;
			outputStreamForCancel_	= null;
			cancelFlg_				= false;
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	}
	
	/**
	 * 通信終了時に呼び出す関数
	 * 呼び出し元関数はシンクロ内で呼ぶこと
	 */
	private void abortConnection()
	{
		// Callers must hold the lock on this. Clears connectionFlg_ first, disconnects whichever
		// connection is stored, then closes the saved streams; disconnecting from another thread
		// is what makes blocked I/O in the requesting thread fail and land in setReadErrorCode.
		// All errors are swallowed.
		try
		{
			//初期化
			connectionFlg_ = false;
			
			//通信クライアント破棄
			if(null != postConnection_)
			{
				postConnection_.disconnect();
				postConnection_ = null;
			}
			if(null != getConnection_)
			{
				getConnection_.disconnect();
				getConnection_ = null;
			}
			
			//データ付き送信用OutputStream終了
			if(null != outputStreamForCancel_)
			{
				try
				{
					// Wrapped in its own try so a failing close here does not skip closing the
					// input stream below.
					outputStreamForCancel_.close();
					outputStreamForCancel_ = null;
				}
				catch(Throwable th)
				{
				}
			}
			
			//入力ストリーム終了
			if(null != inputStreamForCancel_)
			{
				// A failure here reaches the outer catch, which leaves inputStreamForCancel_ set.
				inputStreamForCancel_.close();
				inputStreamForCancel_ = null;
			}
		}
		catch(Throwable th)
		{
		}
	}
	
	/**
	 * 通信途中でキャンセルされたときに呼び出す関数
	 * @return なし
	 */
	public void cancel()
	{
	    // Same monitor as the setup and teardown blocks in get and post, so cancel cannot see a
	    // half-committed request.
	    synchronized(this)
        {
	        // Set even when nothing is running yet.
	        cancelFlg_ = true;
	        
		    // 通信処理が開始されていなければここで終らせる
		    if(!connectionFlg_)
		    {
		    	return;
		    }
	        
		    try
		    {
		    	abortConnection();
		    }
		    catch(Throwable e)
		    {
		        e.printStackTrace();
			}
	    }
	}
	
	/**
	 * addQueryToPostData 
	 * HTTP通信のクエリ解析とクエリ情報の追加を行う
	 * @param nameValueList      リクエストパラメータ配列(key, value)
	 * @param query          リクエストクエリ
	 * @return boolean チェック結果（true:問題なし false:エラー）
	 */
	private boolean addQueryToPostData(ArrayList<NameValuePair> nameValueList, String query)
	{
		// A null target list is an error, but a null or empty query means there is nothing to add
		// and succeeds.
		if(null == nameValueList)
		{
			return false;
		}
		if(null == query)
		{
			//query 0byte のときは、無問題
			return true;
		}
	    int equalNum = 0;
	    int len = 0;

	    try
	    {
	        // queryのサイズ確認
	        len = query.length();
	        if(0 >= len)
	        {
	            return true;
	        }

	        // クエリの解析
	        String[] querySet = query.split("&");
	        for (int i = 0; i < querySet.length; i++)
	        {
	            equalNum = countEqual(querySet[i]);
	            // Only segments with exactly one '=' go on, which keeps the split below to at most
	            // two parts.
	            if ( 0 == equalNum || 2 <= equalNum ) 
	            {
                    // "=" の数が 0個、または2個以上の場合は飛ばす
                    continue;
	            }
	            String[] valueSet = querySet[i].split("=");
	            // Guards against an empty key such as "=x", which would otherwise yield a field
	            // with no name.
	            if (0 < valueSet.length 
	        		&& valueSet[0] != null && 0 < valueSet[0].length())
	            {
			    	switch ( valueSet.length )
			    	{
			        //keyのみのケース
			    	case 1:
		                nameValueList.add(new NameValuePair( valueSet[0], "" ));
		                break;
						
		            //valueを含むケース（key1つに対しvalueは1つのみ）
			    	case 2:
		                nameValueList.add( new NameValuePair( valueSet[0], valueSet[1] ));
		                break;
		            default:
		                break;
			    	}
	            }
	        }
	    }
		catch(Throwable th)
		{
			th.printStackTrace();
			return false;
		}
	    return true;
	}

	/**
	 * addRequestHeader 
	 * HTTP通信のヘッダ情報の追加を行う
	 * @param headerSet           リクエストヘッダマップ
	 * @param header              リクエストヘッダマップ
	 * @return boolean チェック結果（true:問題なし false:エラー）
	 */
	@SuppressWarnings("rawtypes")
	private boolean addRequestHeader(Map<String, String> headerSet, HashMap<Object, Object> header)
	{
	    // A null target map is an error; a null header map simply adds nothing and succeeds.
	    if (null == headerSet)
	    {
	    	return false;
	    }
	    if (null != header)
	    {
	    	try
	    	{
	    		Iterator iter = header.entrySet().iterator();
				while(iter.hasNext())
				{
					// Keys and values are cast to String; any other type throws
					// ClassCastException, which returns false while leaving earlier entries
					// already put in headerSet.
					Map.Entry entry = (Map.Entry) iter.next();
					String headerKey = (String)entry.getKey();
					String headerValue = (String)entry.getValue();
					
					// Null keys and values become empty strings, so a null key produces a header
					// with an empty name.
					if(null == headerKey)
					{
						headerKey = "";
					}
					if(null == headerValue)
					{
						headerValue = "";
					}
					headerSet.put(headerKey, headerValue);
				}
	    	}
			catch(Throwable th)
			{
				th.printStackTrace();
	    		return false;
	    	}
	    }
	    return true;
	}
	
	/** 
	 * countEqual
	 * クエリ中の"="をカウントする
	 * @param querySet              URIクエリ
	 * @return int "="の数
	 */
	private int countEqual(String querySet)
	{
	    // Returns 0 for null or empty input and on any exception.
	    if (null == querySet)
	    {
	        return 0;
	    }

		try
		{
		    // サイズ確認
		    int length = querySet.length();
		    if (0 >= length)
		    {
		        return 0;
		    }

		    // "=" のカウント
		    int count = 0;
		    int pos = -1;
		    for (;;)
		    {
		        // Each search starts just after the previous '='; for "a=b=c" it finds positions 1
		        // and 3 and returns 2.
		        pos = querySet.indexOf("=", pos+1);
		        if (NOT_FOUND == pos)
		        {
		            break;
		        }
		        count++;
		        // Stops once the match is the last character, as in "k=", where pos 1 equals
		        // length-1 and the count is 1.
		        if (pos >= ( length - 1 ))
		        {
		            break;
		        }

		    }
		    return count;
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	    return 0;
	}

	/**
	 * errorChk
	 * HTTP通信のパラメータチェックを行う
	 * @param url                  URL
	 * @param getParamQuery        GETパラメータ
	 * @param postParamQuery       POSTパラメータ
	 * @param userAuth             BasicID
	 * @param passAuth             Basic認証Pass
	 * @return boolean チェック結果（true:問題なし false:エラー）
	 */
	private boolean errorChk( 
			String url,
			String getParamQuery,
			String postParamQuery,
			String userAuth,
			String passAuth)
	{
		// Checks run in order and the first failure returns false, starting with the thread check.
		try
		{
		    //メインスレッド非対応
		    if(true == isMainThread())
		    {
		    	return false;
		    }
		    else if(null == url || true == url.equals(""))
		    {
		        return false;
		    }
		    else if( MAX_PARAM_LENGTH_DEFAULT <= url.length() )
		    {
		    	return false;
		    }
		    else if(null != getParamQuery && MAX_PARAM_LENGTH_QUERY <= getParamQuery.length() )
		    {
		    	return false;
		    }
		    else if(null != postParamQuery && MAX_PARAM_LENGTH_DEFAULT <= postParamQuery.length() )
		    {
		    	return false;
		    }
		    else if(null != userAuth && MAX_PARAM_LENGTH_DEFAULT <= userAuth.length() )
		    {
		    	return false;
		    }
		    else if(null != passAuth && MAX_PARAM_LENGTH_DEFAULT <= passAuth.length() )
		    {
		    	return false;
		    }
		    
		    //http or https
		    if(false == (isHttp(url) || isHttps(url)))
		    {
		    	return false;
		    }
		}
		catch(Throwable th)
		{
			th.printStackTrace();
			return false;
		}
	    return true;
	}
	
	/**
	 * create HttpURLConnection with properties set
	 * @param urlObj
	 * @param reqMethod that's "GET" or "POST"
	 * @return HttpURLConnection if succeeded, null if failed
	 */
	private HttpURLConnection getClient(URL urlObj, String reqMethod)
	{
		// Chooses the connection type from the URL prefix; for any other scheme
		// httpConnectionCLient stays null, and any exception also yields null, which callers treat
		// as failure.
		try
		{
	    	HttpURLConnection httpConnectionCLient = null;
	    	
			if(true == isHttp(urlObj.toString()))
			{
				//set http default property
				httpConnectionCLient = (HttpURLConnection)urlObj.openConnection();
				httpConnectionCLient.setRequestMethod(reqMethod);
				// Redirects are not followed, so a 3xx status and its headers are returned to the
				// caller as is.
				httpConnectionCLient.setInstanceFollowRedirects(false);
				if(METHOD_POST.equals(reqMethod))
				{
					// Output must be enabled before sendPostData can call getOutputStream on this
					// connection.
					httpConnectionCLient.setDoOutput(true);
				}
			}
			else if(true == isHttps(urlObj.toString()))
			{
				//set https default property.
				HttpsURLConnection httpsConnectionCLient;
				httpsConnectionCLient = (HttpsURLConnection)urlObj.openConnection();
				
				//set https settings.
				httpsConnectionCLient.setRequestMethod(reqMethod);
				httpsConnectionCLient.setInstanceFollowRedirects(false);
				if(METHOD_POST.equals(reqMethod))
				{
					httpsConnectionCLient.setDoOutput(true);
				}
				//use ssl or not.
				setSSL(httpsConnectionCLient, IS_INVALID_CERTIFICATE);
				httpConnectionCLient = httpsConnectionCLient;
			}
			
			return httpConnectionCLient;
		}
		catch(Throwable th)
		{
			th.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 使用URLのスキーマをString型で取得する
	 * 
	 * @param url URL
	 * @return URLのスキーマ（"http" or "https"）
	 */
	private String getSchemeStr(String url)
	{
		// Returns "" for any other scheme; errorChk has already rejected those before get or post
		// call this.
		try
		{
			if(true == isHttp(url))
			{
				return "http";
			}
			else if(true == isHttps(url))
			{
				return "https";
			}
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
		return "";
	}
	
	/**
	 * getUrlHost 
	 * ホストアドレスを取得する
	 * @param url                  URL
	 * @return String スキーマを除いたホストアドレス
	 */
	private String getUrlHost(String url)
	{
	    if(null == url)
	    {
	        return "";
	    }

		try
		{
			//"http://"or"https://"を除いたurlの取得
		    int length = url.length();
		    if( 7 > length )
		    {
		    	return "";
		    }
		    int searchStart = url.startsWith(STR_HTTP_PROTOCOL) ? 0 : NOT_FOUND;
		    if(NOT_FOUND == searchStart)
		    {
			    // The https prefix is searched anywhere in the string rather than only at the
			    // start; from get and post errorChk has already required it at the start.
			    searchStart = url.indexOf(STR_HTTPS_PROTOCOL);
			    if(NOT_FOUND == searchStart)
			    {
			    	return "";
			    }
			    searchStart += STR_HTTPS_PROTOCOL.length();
			}
			else
			{
		    	searchStart += STR_HTTP_PROTOCOL.length();
			}
		    //"http"を除いたurl（ポート番号以降は含まず）
		    int searchEnd = url.indexOf( "/", searchStart );
		    if(NOT_FOUND == searchEnd )
		    {
		        searchEnd = url.length();
		    }
		    String hostStr = url.substring(searchStart,searchEnd);
		    int portStart = hostStr.lastIndexOf(":");
		    // A ':' counts as a port separator only after the last ']', so "[::1]:80" becomes
		    // "[::1]" while "[::1]" stays whole (last ':' at 3, ']' at 4).
		    if(portStart > hostStr.lastIndexOf("]"))
		    {
		        hostStr = hostStr.substring(0, portStart);
		    }
		    return hostStr;
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	    return "";
	}
	
	/**
	 * getUrlPath
	 * pathを取得する
	 * @param url                  URL
	 * @param host                 ホストアドレス（ドメイン）
	 * @return String スキーマ:ポート番号を除いたPath
	 */
	private String getUrlPath(String url, String host)
	{
		// Recomputes the host when null; an empty host returns "" since there is nothing to search
		// for.
		try
		{
		    if(null == host)
		    {
		        host =  getUrlHost(url);
		    }
		    int length = host.length();
		    if(0 == length)
		    {
		        return "";
		    }
		
		    // Uses the first occurrence of the host in the URL; everything after it is the path.
		    int searchPoint = url.indexOf(host);
		    //ホスト名が見つからない
		    if(NOT_FOUND == searchPoint)
		    {
		        return "";
		    }
		    String path = url.substring(searchPoint+host.length(), url.length());
		    //ポート番号部分を除く
		    if(path.startsWith(":"))
		    {
		        int pathStart = path.indexOf("/");
		        path = (NOT_FOUND == pathStart) ? "" : path.substring(pathStart);
		    }
		    return path;
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	    return "";
	}
	
	/**
	 * isHttp
	 * URLがhttpか判定する
	 * @param url                  URL
	 * @return boolean (true:http)
	 */
	private boolean isHttp(String url)
	{
		if(null == url)
		{
			return false;
		}
		try
		{
			// substring throws for strings shorter than seven characters, which the catch below
			// turns into false.
			return (url.substring(0, 7).equals(STR_HTTP_PROTOCOL));
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			//branch only.
		}
		catch(Throwable th)
		{
			th.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * isHttps
	 * URLがhttpsか判定する
	 * @param url                  URL
	 * @return boolean (true:https)
	 */
	private boolean isHttps(String url)
	{
		if(null == url)
		{
			return false;
		}
		try
		{
			//https://の場合は、8文字
			return (url.substring(0, 8).equals(STR_HTTPS_PROTOCOL));
		}
		catch(IndexOutOfBoundsException ioobe)
		{
			//branch only.
		}
		catch(Throwable th)
		{
			th.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * メインスレッドかどうかチェックする
	 * @param なし
	 * @return boolean メインスレッドかどうかの判定
	 * 						（true:メインスレッド false:メインスレッドでない）
	 */
	private boolean isMainThread()
	{
		// Compares against the main Looper's thread, which is the Android UI thread.
		Thread mainThread = Looper.getMainLooper().getThread();
	    Thread currentThread = Thread.currentThread();
	    boolean isMain = currentThread.equals(mainThread);
	    return isMain;
	}
	
	/**
	 * タイムアウトしたかチェックする
	 * @param th システム例外オブジェクト
	 * @return boolean タイムアウトしたかどうか
	 * 					   （true:タイムアウトした false:タイムアウトしてない）
	 */
	private boolean isTimeout(Throwable th)
	{
		if(null == th)
		{
			return false;
		}
		boolean isTimeout = false;
		try
		{		
			// Exact class match, so subclasses of SocketTimeoutException are not reported as
			// timeouts.
			isTimeout = SocketTimeoutException.class.equals(th.getClass());
		}
		catch(Throwable th2)
		{
			th2.printStackTrace();
			return false;
		}
		if(isTimeout)
		{
			return true;
		}
		return false;
	}
	
	/**
     * make HTTP response header data
     * parameters are selectable that which you need.
     * @param fields header map
     * @param header stringbuffer
     * @param resHeaderData hashmap
     * @return true if succeeded, false if failed
     */
    @SuppressWarnings("unchecked")
	private boolean makeHeaderData(Map<String, List<String>> fields, StringBuffer header, HashMap<Object, Object> resHeaderData)
    {
    	try
    	{
	    	// The raw iterator requires the String cast below; entries follow the map's own
	    	// iteration order.
	    	@SuppressWarnings("rawtypes")
			Iterator iter = fields.keySet().iterator();
			while(iter.hasNext())
			{
				String name = (String)iter.next();
				// HttpURLConnection reports the status line under a null key, so it is skipped
				// here; setResultData adds the status itself.
				if(null == name)
				{
					continue;
				}
				
				List<String> headerValueList = null;
				headerValueList = fields.get(name);
				if(null == headerValueList || 0 >= headerValueList.size())
				{
					continue;
				}
				else if(2 <= headerValueList.size())
				{
					//ログ出力
					StringBuffer sb = new StringBuffer();
					for(String str : headerValueList)
					{
						if(0 < sb.length())
						{
							sb.append(", ");
						}
						sb.append(str);
					}
					String logMsg = String.format("ResponseHeader's value is multi. name:[%s] valueList:[%s]", name, sb.toString());
					Log.i(DEBUG_TAG, logMsg);
				}
				
				String headerValue = headerValueList.get(0);
				
				//build header informations
				if(null != resHeaderData)
				{
					// Both outputs are optional; a null target is skipped and the other is still
					// filled.
					resHeaderData.put(name, headerValue);
				}
				//if need, build header string buffer
				if(null != header)
				{
					header.append(name);
					header.append(": ");
					header.append(headerValue);
					header.append("\r\n");
				}
			}
			
			//ヘッダの終端を追加する
			if(null != header)
			{
				// The trailing blank line ends the header block in HTTP wire form, "Name:
				// value\r\n" lines then "\r\n".
				header.append("\r\n");
			}
    	}
		catch(Throwable th)
		{
			th.printStackTrace();
			return false;
		}
		return true;
    }

	/**
	 * ポート番号チェックと設定
	 * @param url URL
	 * @param portNo ポート番号
	 * @return ポート番号
	 */
	private int portNoChk(String url, int portNo)
	{
		if(0 <= portNo)
		{
			return portNo;
		}
	    if (null == url)
	    {
	        return portNo;
	    }

		try
		{
		    // Uri.getPort returns -1 when the URL has no explicit port, which moves on to the
		    // scheme defaults.
		    int urlPortNo = Uri.parse(url).getPort();
		    if (0 <= urlPortNo)
		    {
		        portNo = urlPortNo;
		    }
		    else if (true == isHttp(url))
		    {
		        portNo = DEFAULT_PORTNO_HTTP;
		    }
		    else if(true == isHttps(url))
		    {
		        portNo = DEFAULT_PORTNO_HTTPS;
		    }
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	    return portNo;
	}
	
	/**
	 * HTTP POSTデータ送信
	 * @param client HTTPクライアント
	 * @param data 送信データ
	 * @param outParam 出力パラメータ
	 */
	private void sendPostData(HttpURLConnection client, byte[] data, PAHttpResponse outParam)
	{
		// A null body sends nothing and leaves outParam untouched.
		if(null != data)
	    {
	    	OutputStream ostream = null;
	    	DataOutputStream dostream = null;
	    	try
	    	{
	    		ostream = client.getOutputStream();
	    		// Published so cancel can close this stream from another thread while write
	    		// blocks.
	    		outputStreamForCancel_ = ostream;
	    		dostream = new DataOutputStream(ostream);
	    		dostream.write(data);
	    		dostream.flush();
	    	}
			catch(Throwable th)
			{
				//エラーとして返す値を上書く
				setReadErrorCode(outParam, th);
	    	}
	    	finally
	    	{
	    		// Closing happens even after a failed write; a close failure also overwrites
	    		// outParam as a read error.
	    		try
	    		{
	    			if(null != dostream)
	    			{
	    				dostream.close();
	    			}
	    			if(null != ostream)
	    			{
	    				ostream.close();
	    				outputStreamForCancel_ = null;
	    			}
	    		}
				catch(Throwable th)
				{
					//エラーとして返す値を上書く
					setReadErrorCode(outParam, th);
	    		}
	    	}
	    }
	}
	
	/**
	 * BasicAuthorizationデータの作成
	 * @param user ユーザ名
	 * @param pass パスワード
	 * @param host ホスト名
	 * @param portNo ポート番号
	 * @param reqHeader リクエストヘッダ
	 * @return 成否（true:成功 false:失敗）
	 */
	private boolean setBasicAuth(
			String user, 
	    	String pass, 
			String host, 
			int portNo, 
			Map<String, String> reqHeader)
	{
	    // Missing header map, negative port or null host fail; the host and port are only
	    // validated, not used in the header.
	    if (null == reqHeader)
	    {
	        return false;
	    }
	    else if (0 > portNo)
	    {
	        return false;
	    }
	    else if (null == host)
	    {
	        return false;
	    }
	    
		try
		{
		    int len = host.length();
		    if (0 >= len)
		    {
		        return false;
		    }
		    // A null or empty user means no authentication and still succeeds without adding a
		    // header.
		    if (null == user)
		    {
		        return true;
		    }
		    len = user.length();
		    if ( 0 >= len )
		    {
		        return true;
		    }
	
		    String authStr = null;
		    String loginStr = null;
		    
		    // ログイン文字列の作成
		    loginStr = user + ":" + (null == pass ? "" : pass);
		
		    // 文字列エンコード
		    authStr = "Basic " + Base64.encodeToString(loginStr.getBytes(), Base64.NO_WRAP);
		    reqHeader.put("Authorization", authStr);
		}
		catch(Throwable th)
		{
			th.printStackTrace();
			return false;
		}
	    return true;
	}
	
	/**
	 * 接続時エラー情報セット
	 * @param client クライアント
	 * @param th システム例外クラス
	 * @param outParam 出力パラメータ
	 */
	private void setConnectErrorCode(HttpURLConnection client, PAHttpResponse outParam, Throwable th)
	{
		// Callers hold the lock. Sets -2 for a timeout and -1 otherwise, then tears the connection
		// down, since the connect-failure path returns before the normal teardown.
		try
		{
			//パラメータチェック
			if(null != outParam && null != th)
			{
				//タイムアウトの判定
				if(isTimeout(th))
				{
					outParam.returnCode = -2;
				}
				else
				{
					outParam.returnCode = -1;
				}
				
				// An OutOfMemoryError is only printed here; it still maps to -1.
				if(OutOfMemoryError.class.equals(th.getClass()))
				{
					th.printStackTrace();
				}
			}
			abortConnection();
		} 
		catch(Throwable th2) 
		{
			th2.printStackTrace();
		}
	}
	
	/**
	 * 受信エラー情報セット
	 * @param th システム例外クラス
	 * @param outParam 出力パラメータ
	 */
	private void setReadErrorCode(PAHttpResponse outParam, Throwable th)
	{
		//内部ログ、例外処理しない
		if(null == outParam)
		{
			// With no output object there is nothing to record, and the error is dropped.
			return;
		}
		
		try
		{
			// Headers and body are cleared together so the caller never sees partial data next to
			// an error code.
			outParam.returnCode = -1;
			outParam.responseHeader = null;
			outParam.responseHeaderString = null;
			outParam.responseBody = null;
	
			//タイムアウトの判定
			if(null != th && isTimeout(th))
			{
				outParam.returnCode = -2;
			}
		} 
		catch(Throwable th2) 
		{
			th2.printStackTrace();
		} 
	}
	
	/**
	 * 結果データ取得
	 * @param client HTTPクライアント
	 * @param outParam 出力パラメータ
	 */
	private void setResultData(HttpURLConnection client, PAHttpResponse outParam)
	{
		// Reads status, headers and body in that order into outParam; any failure after the status
		// read turns the result into a -1 or -2 error through setReadErrorCode.
		int returwCode = -1;
		StringBuffer responseHeaderSb = null;
		HashMap<Object, Object> resHeaderData = null;
		
		try
		{
			//構築する変数を初期化
			responseHeaderSb = new StringBuffer();
			
			//リターンコードの受信
			returwCode = client.getResponseCode();
			Map<String, List<String>> fields = client.getHeaderFields();
			//build header informations
			resHeaderData = new HashMap<Object, Object>();
			
			//ステータスコードは自分でヘッダに追加する
			responseHeaderSb.append(String.format(" %d ", returwCode) + "\r\n");
			resHeaderData.put("Status", String.valueOf(returwCode));
			
			//ヘッダ構築
			if(true == makeHeaderData(fields, responseHeaderSb, resHeaderData))
			{
				//hashMap variables
				outParam.responseHeader = resHeaderData;
				outParam.responseHeaderString = responseHeaderSb.toString();
			}
			
			//この時点でステータスはtrue
			outParam.returnCode = 0;
			
			InputStream inputStr = null;
			try
			{
				// HttpURLConnection throws IOException here for error statuses such as 404, so
				// those return with code 0, the headers and no body read.
				inputStr = client.getInputStream();
				// Published so cancel can close the stream and break a blocking read.
				inputStreamForCancel_ = inputStr;
			}
			//IOException発生時は入力は取得できないので抜ける
			catch(IOException ioe)
			{
				return;
			}

			ByteArrayOutputStream bos = null;
			try
			{
				bos = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int readLength = -1;
				while(true)
				{
					//body
					readLength = inputStr.read(buffer, 0, buffer.length);
					// read returns -1 at end of stream; a 0 is also treated as the end.
					if( 0 >= readLength )
					{
						break;
					}
					bos.write(buffer, 0, readLength );
				}
				//受信結果セット
				outParam.responseBody = bos.toByteArray();
			}
			catch(Throwable th)
			{
				//システム例外発生時のエラー値セット
				setReadErrorCode(outParam, th);
			}
			finally
			{
				if(null != bos)
				{
					// A failure closing the input stream reaches the outer catch and clears the
					// body just stored.
					bos.close();
				}
				if(null != inputStr)
				{
					inputStr.close();
					inputStreamForCancel_ = null;
				}
			}
		}
		catch(Throwable th)
		{
			setReadErrorCode(outParam, th);
		}
	}
	
	/**
	 * context set
	 * 
	 * @param client httpURLConnection
	 * @param isinvalidCertification フラグ
	 * @throws KeyManagementException,NoSuchAlgorithmException
	 */
	private void setSSL(HttpsURLConnection client, boolean isinvalidCertification)
			throws KeyManagementException, NoSuchAlgorithmException
	{
		SSLContext sslcontext = null;
		sslcontext = SSLContext.getInstance("SSL");
		
		if(true == isinvalidCertification)
		{			
			sslcontext.init(null,
				new TrustManager[] {
					new X509TrustManager() {
					@Override
						public void checkServerTrusted(java.security.cert.X509Certificate[] cert, String arg1)
					{
						return;
					}
					// 証明書検証スルー
					@Override
					public void checkClientTrusted(X509Certificate[] arg0, String arg1)
					{
						return;
					}
					// 信頼できるCA制限撤廃
					@Override
					public X509Certificate[] getAcceptedIssuers() {
						return null;
					}
				}
			}, null);
			client.setHostnameVerifier(new HostnameVerifier()
			{		
				// 複数ホスト対応 Verify
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
			client.setSSLSocketFactory(sslcontext.getSocketFactory());
		}
		else
		{
			sslcontext.init(null, null, null);
		}
	}

    /******************************************************
     * HTTP GET処理
     * @param urlArg URL
     * @param argument GETメソッド送信の場合のクエリ
     * @param portNum ポート　　未指定の場合は負の値を設定
     * @param userId ユーザ名 　未指定の場合はnullを設定
     * @param userPass パスワード　未指定の場合はnullを設定
     * @param timeout_second タイムアウト時間(秒)
     * @param requestHeader リクエストヘッダ
     * @return レスポンス情報
     ******************************************************/
	public PAHttpResponse get( 
    		String urlArg,
    		String argument,
    		int portNum,
    		String userId,
    		String userPass,
            int timeout_second,
            HashMap<Object, Object> requestHeader )
    {
    	// class data
    	PAHttpResponse retResponse = null;
    	HttpURLConnection getClient = null;
        
        try
        {
	    	// 同期制御
        	synchronized(this)
	        {
	    		// A fresh response object per call, so results from one call are never shared with
	    		// another.
	    		retResponse = new PAHttpResponse();
		        // 入力パラメータチェック
		        if(false == errorChk(urlArg, argument, null, userId, userPass))
		        {
		        	retResponse.returnCode = -1;
					return retResponse;
		        }	   

	            // ポート番号の設定
		        int port = portNoChk(urlArg, portNum);
				
		        if(null == argument)
		        {
		        	argument = "";
		        }
		        //タイムアウトを正の値に補正
		        if(timeout_second < 0)
		        {
		        	// A read timeout of 0 means HttpURLConnection waits without limit, so negative
		        	// values end up as no timeout.
		        	timeout_second = 0;
		        }
		
		        //URLはURIクラスクラスで使用する
				// ホスト名の取得
				String host = getUrlHost(urlArg);
				// スキーマ　以降の取得
				String path = getUrlPath(urlArg, host);
				
		        String scheme = getSchemeStr(urlArg);
		        //uri.formatの前にデコードしておく
		        String arg = Uri.decode(argument);
				URI uri = null;
				try
				{
					if(null == arg || 0 == arg.length())
					{
						// An empty query is passed as null so the URI carries no trailing '?'.
						uri = new URI(scheme, null, host, port, path, null, null);
					}
					else
					{
						uri = new URI(scheme, null, host, port, path, arg, null);
					}
				}
				catch(URISyntaxException e)
				{
					retResponse.returnCode = -1;
					return retResponse;
				}
		        
		        //headerセッティング
		        Map<String, String> headerSet = new HashMap<String, String>();
		        // Caller headers go in first so the fixed headers put afterwards replace entries
		        // with the same exact key.
		        if(false == addRequestHeader( headerSet, requestHeader))
		        {
		        	retResponse.returnCode = -1;
					return retResponse;
		        }
		        //圧縮しない
		        headerSet.put("Accept-Encoding", "identity");
		        //接続を維持しない
		        headerSet.put("Connection", "close");
		        
		        //URIをHOST形式(<host>:<port>)に変更する
				// ホスト名だけの取得
		        URL getUrl = uri.toURL();
				//ポート番号の取得
				int usePortNo = getUrl.getPort();
				
				// Host always carries an explicit port, e.g. "example.com:443", because portNoChk
				// has turned a negative port into the URL's port or the scheme default.
				String hostInfo = getUrl.getHost() + ":" + usePortNo;
				headerSet.put("Host", hostInfo );

		        // Another request on this instance is still in flight, so this one is refused with
		        // -1.
		        if(true == connectionFlg_ )
		        {
		        	retResponse.returnCode = -1;
					return retResponse;
		        }
			
				//オブジェクト作成失敗時は抜ける
		        getClient = getClient(getUrl, METHOD_GET);
				//オブジェクト作成失敗。抜ける。
				if(null == getClient)
				{
					retResponse.returnCode = -1;
					return retResponse;
				}

				/*** GET通信処理開始 ***/
				//basic認証
				setBasicAuth(userId,
						userPass,
						host,
						port,
						headerSet );

				// From here on the request is committed and cancel will find a connection to
				// abort.
				connectionFlg_ = true;
				cancelFlg_ = false;
		        
		        // HTTPクライアント変数に代入
		        getConnection_ = getClient;

				//prepare sending http-request-header.
				//set keys and values to HttpUrlConnection object.
				Set<String> keySet = headerSet.keySet();
				// Copies the assembled headers onto the connection before connect, after which
				// request properties can no longer be set.
				for(String key : keySet)
				{
					getClient.setRequestProperty(key, headerSet.get(key));
				}
				
				//HttpUrlConnection timeout
				getClient.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
				// Converts seconds to milliseconds, for example 5 becomes 5000.
				getClient.setReadTimeout(DIVISION_MILLIISEC_TO_SEC * timeout_second);
			}
	
	        //open connection
			try
			{
				// Connecting runs outside the lock so cancel can take the monitor and disconnect
				// while this blocks.
				getClient.connect();
			}
			//接続時の例外処理
			catch(Throwable th)
			{
				synchronized(this)
				{
					// The lock is needed because setConnectErrorCode runs abortConnection, which
					// touches shared state.
					setConnectErrorCode(getClient, retResponse, th);
					return retResponse;
				}
			}
			
			// Runs unlocked for the same reason as connect, so a cancel can interrupt the read.
			setResultData(getClient, retResponse);
	
			synchronized(this)
	        {
            	// Always torn down under the lock, which also clears connectionFlg_ so the next
            	// request may start.
            	abortConnection();
            	
            	// A cancel during the transfer discards everything, even a complete response.
            	if( true == cancelFlg_ )
            	{
		        	retResponse.returnCode = -1;
		        	retResponse.responseHeader = null;
		        	retResponse.responseHeaderString = null;
		        	retResponse.responseBody = null;
            	}
	        }
        }
		catch(Throwable th)
		{
			th.printStackTrace();
			synchronized(this)
			{
				// Aborts only when the stored connection is this call's own, so a failure before
				// the request committed touches no shared state.
				if(null != getClient && getClient == getConnection_)
				{
					abortConnection();
				}
			}
			// Unexpected failures return null rather than a response object, so callers must
			// handle both.
			return null;
		}
        
        return retResponse;
    }
    
    /******************************************************
     * HTTP POST処理
     * @param urlArg URL
     * @param argument POSTで送信するクエリ
     * @param formArg URLに付加するクエリ
     * @param portNum ポート　　未指定の場合は負の値を設定
     * @param userId ユーザ名 　未指定の場合はnullを設定
     * @param userPass パスワード　未指定の場合はnullを設定
     * @param filebuff アップロードファイル(byte[]型)　未指定の場合、nullを設定
     * @param contentType POSTデータの形式（0:URLエンコード 1:multipart）
     * @param fileName ファイル名　未指定の場合、'file.dat'を設定
     * @param fileKey ファイルのフィールド 未指定の場合、'filekey'を設定 
     * @param timeout_second タイムアウト時間(秒)
     * @param requestHeader リクエストヘッダ
     * @return レスポンス情報
     ******************************************************/
	public PAHttpResponse post( 
	    	String urlArg,
	    	String argument,
	    	String formArg,
	    	int portNum,
	    	String userId,
	    	String userPass,
	    	byte[] filebuff,
        	int contentType,
	    	String fileName,
	    	String fileKey,
            int timeout_second,
            HashMap<Object, Object> requestHeader)
	{
    	// class data
    	PAHttpResponse retResponse = null;
    	HttpURLConnection postClient = null;
		//postするデータ
		byte[] postData = null;

		try
		{
			// 同期制御
			synchronized(this)
			{
				// Same flow as get, plus a request body built from argument and an optional file.
				retResponse = new PAHttpResponse();
		        // 入力パラメータチェック
		        if(false == errorChk(urlArg, argument, formArg, userId, userPass))
		        {
		        	retResponse.returnCode = -1;
					return retResponse;
		        }	   

	            // ポート番号の設定
				int port = portNoChk(urlArg, portNum);
				
		        if(null == argument)
		        {
		        	argument = "";
		        }
		        //タイムアウトを正の値に補正
		        if( timeout_second < 0)
		        {
		        	timeout_second = 0;
		        }
		
				//ファイル名のデフォルト変更
		        if(null == fileName)
		        {
		        	// Null and empty names both fall back to the defaults, which only matter for a
		        	// multipart file part.
		        	fileName = DEF_FILE_NAME;
		        }
		        if(0 >= fileName.length())
		        {
		        	fileName = DEF_FILE_NAME;
		        }
		        if(null == fileKey)
		        {
		        	fileKey = DEF_FILE_KEY;
		        }
		        if(0 >= fileKey.length())
		        {
		        	fileKey = DEF_FILE_KEY;
		        }
		        
		        //url操作
				// ホスト名の取得
				String host = getUrlHost( urlArg );
				// スキーマ　以降の取得
				String path = getUrlPath( urlArg,host );
				
		        String scheme = getSchemeStr(urlArg);
				URI uri;
		        //uri.formatの前にデコードしておく
		        String arg = Uri.decode(formArg);
				try
				{
					if(null == arg || 0 == arg.length())
					{
						uri = new URI(scheme, null, host, port, path, null, null);
					}
					else
					{
						uri = new URI(scheme, null, host, port, path, arg, null);
					}
				}
				catch(URISyntaxException e)
				{
					retResponse.returnCode = -1;
					return retResponse;
				}
		
		        //headerセッティング
		        Map<String, String> headerSet = new HashMap<String, String>();
		        if(false == addRequestHeader(headerSet, requestHeader))
		        {
		        	retResponse.returnCode = -1;
					return retResponse;
		        }
		        //圧縮しない gzipに未対応
		        headerSet.put("Accept-Encoding", "identity");
		        //接続を維持しない
		        headerSet.put("Connection", "close");
		        
		        //URIをHOST形式(<host>:<port>)に変更する
				// ホスト名だけの取得
		        URL postUrl = uri.toURL();
				//ポート番号の取得
				int usePortNo = postUrl.getPort();
				
				String hostInfo = postUrl.getHost() + ":" + usePortNo;
				headerSet.put("Host", hostInfo );

		        // リクエストパラメータをPOSTデータ用リストに設定
		        ArrayList<NameValuePair> nameValueList = new ArrayList<NameValuePair>();
		        // Parses argument into name/value pairs using the rules of addQueryToPostData,
		        // dropping malformed segments.
		        if(false == addQueryToPostData( nameValueList, argument ))
		        {
		        	retResponse.returnCode = -1;
					return retResponse;
		        }

				//postするデータの生成
				//multipart
		        if( 1 == contentType )
				{
					//バウンダリ文字列生成
					String boundary = "------" + ( Calendar.getInstance().getTimeInMillis() / 1000 );
					//content-type header.
	                headerSet.put("Content-Type", "multipart/form-data; boundary=" + boundary);

					//multipartデータの生成
					StringBuffer encodePostBodySb = null;
					// Closed in the finally block below, whether or not the body was built.
					ByteArrayOutputStream bitmapByteStr = null;
					try
					{
	
						//multipartデータの作成
						bitmapByteStr = new ByteArrayOutputStream();

						//編集用の文字バッファ
						encodePostBodySb = new StringBuffer();

						// Each field is preceded by "--boundary\r\n" and written as a
						// Content-Disposition line, a blank line and the raw value; values are not
						// escaped and use the default charset.
						encodePostBodySb.append("--");
						encodePostBodySb.append(boundary);
						encodePostBodySb.append("\r\n");
						
						Iterator<NameValuePair> nameValueItr = nameValueList.iterator();
						while(nameValueItr.hasNext())
						{
							NameValuePair next = nameValueItr.next();
							encodePostBodySb.append("Content-Disposition: form-data; ");
							encodePostBodySb.append("name=\"");
							encodePostBodySb.append(next.getName());
							encodePostBodySb.append("\"\r\n");
							
							encodePostBodySb.append("\r\n");
							encodePostBodySb.append(next.getValue());
							encodePostBodySb.append("\r\n");
							encodePostBodySb.append("--");
							encodePostBodySb.append(boundary);
							encodePostBodySb.append("\r\n");
						}
						bitmapByteStr.write(encodePostBodySb.toString().getBytes());
						//バッファの中身を破棄
						encodePostBodySb.delete(0, encodePostBodySb.length());
		                // The file part is added only for a non-empty buffer; fileName is written
		                // as is inside the quotes.
		                if(null != filebuff && 0 < filebuff.length)
		                {
			                //ファイルをつける場合の記述
			                encodePostBodySb.append(String.format("Content-Disposition: form-data; name=\"%s\"; ", fileKey));
			                encodePostBodySb.append("filename=\"");
			                //ファイル名 ダブルクオーテーションで囲むのに注意
			                encodePostBodySb.append(fileName);
			                encodePostBodySb.append("\"\r\n");
			                encodePostBodySb.append("\r\n");

			                bitmapByteStr.write(encodePostBodySb.toString().getBytes());
			                bitmapByteStr.write(filebuff);
		                }
		                //post最後のバウンダリを追加
		                final String endLine = "\r\n--" + boundary + "--\r\n";
		                // The closing delimiter is the boundary with a trailing "--".
		                bitmapByteStr.write(endLine.getBytes());
		                //postデータはこの変数に入れておく
		                postData = bitmapByteStr.toByteArray();
					}
		            catch(Throwable th)
		            {
		            	// A failure building the body is only printed; postData stays null and
		            	// sendPostData then sends nothing.
		            	th.printStackTrace();
		            }
					finally
					{
						if(null != bitmapByteStr)
						{
							bitmapByteStr.close();
						}
					}					
				}
		        else
		        {
					//content-type header.
	                headerSet.put("Content-Type", "application/x-www-form-urlencoded;");
					//編集用の文字バッファ
					StringBuffer encodePostBodySb = new StringBuffer();

					//URLencodeで対応のクエリ情報部分を変換
					Iterator<NameValuePair> nameValueItr = nameValueList.iterator();
					while(nameValueItr.hasNext())
					{
						NameValuePair next = nameValueItr.next();
						
						// URLEncoder with UTF-8 escapes reserved characters and turns spaces into
						// '+'; pairs (a,"x y") and (b,"") give "a=x+y&b=" once the trailing '&' is
						// cut.
						String encodeName = URLEncoder.encode(next.getName(), "UTF-8");
						String encodeValue = URLEncoder.encode(next.getValue(), "UTF-8");
						
						encodePostBodySb.append( encodeName );
						encodePostBodySb.append( "=" );
						encodePostBodySb.append( encodeValue );
						encodePostBodySb.append( "&" );
					}

					//URLencoded
			        if( 0 != encodePostBodySb.length() )
			        {
						//最後に付加される&をカット
						encodePostBodySb.delete( encodePostBodySb.length() - 1, encodePostBodySb.length());
			        }
					postData = encodePostBodySb.toString().getBytes();
		        }
		        
		        // Same single-request rule as in get: a request already in flight on this instance
		        // refuses this one.
		        if(true == connectionFlg_ )
		        {
		        	retResponse.returnCode = -1;
					return retResponse;
		        }
			
				//オブジェクト作成失敗時は抜ける
		        postClient = getClient(postUrl, METHOD_POST);
				//オブジェクト作成失敗。抜ける。
				if( null == postClient )
				{
					retResponse.returnCode = -1;
					return retResponse;
				}

				/*** POST通信処理開始 ***/
				//basic認証
				setBasicAuth(userId,
						userPass,
						host,
						port,
						headerSet );

				// Commits the request; from here cancel can abort it.
				connectionFlg_ = true;
				cancelFlg_ = false;
		        postConnection_ = postClient;
	
				//prepare sending http-request-header.
				//set keys and values to HttpUrlConnection object.
				Set<String> keySet = headerSet.keySet();
				for(String key : keySet)
				{
					postClient.setRequestProperty(key, headerSet.get(key));
				}
				
				postClient.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
				postClient.setReadTimeout(DIVISION_MILLIISEC_TO_SEC * timeout_second);
			}
			
	        //open connection
			try
			{
				// Connects outside the lock, so cancel can interrupt it, as in get.
				postClient.connect();
			}
			catch(Throwable th)
			{
				//接続時の例外処理
				synchronized(this)
				{
					setConnectErrorCode(postClient, retResponse, th);
					return retResponse;
				}
			}
			// The body is written before the response is read; setResultData then overwrites
			// returnCode once it reads a status.
			sendPostData(postClient, postData, retResponse);
			setResultData(postClient, retResponse);
			
	        // 同期処理
			synchronized(this)
	        {
		    	// Teardown clears connectionFlg_, and a cancel seen here discards the whole
		    	// result, as in get.
		    	abortConnection();
		    	
            	if( true == cancelFlg_ )
            	{
		        	retResponse.returnCode = -1;
		        	retResponse.responseHeader = null;
		        	retResponse.responseHeaderString = null;
		        	retResponse.responseBody = null;
            	}
	        }
		}
		catch(Throwable th)
		{
			th.printStackTrace();
			synchronized(this)
			{
				// Aborts only this call's own stored connection before returning null.
				if(null != postClient && postClient == postConnection_)
				{
					abortConnection();
				}
			}
			return null;
		}
        
        return retResponse;
    }
}
