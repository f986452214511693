/*
 * Sends a single HTTP or HTTPS GET or POST request with HttpURLConnection and collects the status,
 * headers and body into a PAHttpResponse. get and post validate their arguments, split the URL by
 * hand into scheme, host and path, and rebuild it with an explicit port. They then build the
 * request headers and, for post, a urlencoded or multipart entity. The connection is prepared
 * inside a lock on the instance, but connected and read outside it, so cancel() can tear it down
 * from another thread. Shared fields record the live connection and streams, whether a request is
 * running, and whether a cancel arrived. Only one request per instance can run at a time; a second
 * one returns code -1.
 */
package jp.co.garmeno.pasrhHttpsClient;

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

// HTTPクライアアンント
public class PAHttpConnectionClient {
    private static final String STR_HTTP_PROTOCOL = "http://";
    private static final String STR_HTTPS_PROTOCOL = "https://";


    // ログ出力用タグ
    private static final String DEBUG_TAG = "test_print";


    // 接続タイムアウト時間[秒]
    private static final int CONNECT_TIMEOUT_SEC = 3;


    // 不正な証明書を無視する場合はtrueにする
    private static final boolean IS_INVALID_CERTIFICATE = false;


    // HTTPメソッド
    private static final String METHOD_GET = "GET";
    /**
     * These are passed to setRequestMethod; with POST, getClient also enables output on the
     * connection.
     */
    private static final String METHOD_POST = "POST";


    // コンテントタイプ
    public static final int PAHTTP_CONTENT_TYPE_URLENCODED = 0; // x-www-form-urlendoced
    /**
     * post checks only for the multipart value; any other number, not just 0, produces a
     * urlencoded entity.
     */
    public static final int PAHTTP_CONTENT_TYPE_MULTIPART = 1; // multipart/form-data


    // デフォルトファイル名
    private static final String DEF_FILE_NAME = "file.dat";
    /**
     * Used when post receives a null or empty filename or filekey for the multipart file part.
     */
    private static final String DEF_FILE_KEY = "filekey";


    // ポート番号
    private static final int DEFAULT_PORTNO_HTTP = 80;
    /**
     * Fallbacks in portNoChk when neither the caller nor the URL gives a port.
     */
    private static final int DEFAULT_PORTNO_HTTPS = 443;


    // 引数の最大文字列長
    private static final int MAX_PARAM_LENGTH_QUERY = 1024;
    /**
     * errorChk rejects a string whose length reaches the limit, so 1023 characters of query pass
     * and 1024 fail; the URL and the other strings must be at most 255.
     */
    private static final int MAX_PARAM_LENGTH_DEFAULT = 256;


    // 秒とミリ秒の換算
    private static final int DIVISION_MILLIISEC_TO_SEC = 1000;


    // チェックUtilで存在しない場合に返す値
    private static final int NOT_FOUND = -1;


    // インスタンス変数
    private HttpURLConnection getConnection_ = null;
    /**
     * Each holds the connection of the running request from setup until abortConnection, so
     * cancel() on another thread can disconnect it.
     */
    private HttpURLConnection postConnection_ = null;
    /**
     * True from the moment a request installs its connection until abortConnection; get and post
     * refuse to start while it is set.
     */
    private boolean connectionFlg_ = false;
    /**
     * Streams of the running transfer are kept here so abortConnection can close them and unblock
     * a thread stuck in read or write.
     */
    private InputStream inputStreamForCancel_ = null;
    private OutputStream outputStreamForCancel_ = null;
    /**
     * Set by cancel(), cleared when a request installs its connection, and checked after the
     * transfer to discard the result.
     */
    private boolean cancelFlg_ = false;


    // コンストラクタ
    public PAHttpConnectionClient() {
        // Resets every field to the same values as its initializer.
        try {
            getConnection_ = null;
            postConnection_ = null;
            connectionFlg_ = false;
            inputStreamForCancel_ = null;
            outputStreamForCancel_ = null;
            cancelFlg_ = false;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }


    // クエリ文字列をKeyとValueをペアにして配列に変換
    private boolean addQueryToPostData(ArrayList<NameValuePair> params, String query) {
        // Splits on "&", keeps only items with exactly one "=" and a non-empty key, and appends
        // them to params in order; "a=1&b&c=2=3&=x&d=" yields (a,1) and (d,""). Returns false only
        // for a null list or an exception; a null or empty query adds nothing and returns true.
        int i = 0;
        try {
            if(null == params) {
                return  false;
            }
            if( null == query) {
                return true;
            }
            int len  = query.length();
            if(len <= 0) {
                return true;
            }

            // The query is not percent-decoded here, so "%20" stays three literal characters in
            // the pair.
            String items[] = query.split("&");

            // 項目毎に解析
            for (i = 0; i < items.length; i++) {

                // = の個数チェック
                int paramNum = countEqual(items[i]);

                // = が1個の項目以外は無視
                if (paramNum == 0) {
                    continue;
                } else if (2 <= paramNum) {
                    continue;
                }

                // = で配列
                String keyvalue[] = items[i].split("=");
                // split drops trailing empty strings, so "d=" becomes ["d"] and takes the key-only
                // branch below.
                if (0 < keyvalue.length) {
                    if ((keyvalue[0] == null) || (keyvalue[0].length() <= 0)) {
                        continue;
                    }
                    switch (keyvalue.length) {
                        case 1:
                            // keyだけの場合値を空で追加
                            params.add(new NameValuePair(keyvalue[0], ""));
                            continue;
                        case 2:
                            // key,valueの場合追加
                            params.add(new NameValuePair(keyvalue[0], keyvalue[1]));
                            continue;
                    }
                }
            }
            return true;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the caller's table into reqHeader, turning null keys or values into empty strings. A
     * non-String key or value raises ClassCastException, which is caught and returns false, so the
     * request fails with -1.
     */
    private boolean addRequestHeader(Map<String, String> reqHeader, HashMap<Object, Object> scHeader) {
        if(null == reqHeader) {
            return false;
        }
        try {
            if(null != scHeader) {
                // Caller headers go in first, so the fixed headers that get and post add
                // afterwards replace any caller value under the same key.
                for(Map.Entry<Object, Object> entry : scHeader.entrySet()){
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    if(key == null) {
                        key = "";
                    }
                    if(value == null) {
                        value = "";
                    }
                    reqHeader.put(key, value);
                }
            }
            return true;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    // クエリの= の数をカウント
    private int countEqual(String str) {
        // Counts "=" by repeated indexOf from just past the previous match. For "a=b", the match
        // is at 1 and the next search from 2 finds none, giving 1; for "a=", the match is the last
        // character and the loop breaks, also giving 1.
        int counter = 0;
        int index = NOT_FOUND;

        try {
            if(null == str) {
                return 0;
            }
            if(str.length() <= 0) {
                return 0;
            }

            // index starts at NOT_FOUND so that the first increment makes the search begin at 0.
            for(;;) {
                index = index + 1;
                index = str.indexOf("=", index);
                if(NOT_FOUND == index) {
                    // 全て検査したので終了
                    return counter;
                }
                counter = counter + 1;
                // A match on the final character ends the loop directly, since there is nothing
                // left to search.
                if( (index < str.length() - 1) ) {
                    continue;
                }
                break;
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
            return 0;
        }
        return counter;
    }

    // 引数のエラーチェック
    private boolean errorChk(String url, String query, String body, String userid, String pa_class) {
        try {
            // メインスレッドから呼ばれたらエラー
            if( true == isMainThread() ) {
                return false;
            }

            // 接続先URLがnullか、空文字の場合
            if( (null == url) || (true == url.equals("")) ) {
                return false;
            }

            // 引数の最大文字列長を超えている
            if(url.length() >= MAX_PARAM_LENGTH_DEFAULT) {
                return false;
            }
            if( (null != query) && (query.length() >= MAX_PARAM_LENGTH_QUERY) ) {
                return false;
            }
            if( (null != body) && (body.length() >= MAX_PARAM_LENGTH_DEFAULT) ) {
                return false;
            }
            if( (null != userid) && (userid.length() >= MAX_PARAM_LENGTH_DEFAULT) ) {
                return false;
            }
            if( (null != pa_class) && (pa_class.length() >= MAX_PARAM_LENGTH_DEFAULT) ) {
                return false;
            }

            // HTTP or HTTPS以外実行しない
            if( (false == isHttp(url) && (false == isHttps(url))) ) {
                return false;
            }
            return true;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    // セッションを取得する
    private HttpURLConnection getClient(URL url, String method) {
        // Opens the connection without connecting, sets the method, and disables automatic
        // redirect following. A 3xx response is therefore returned to the caller as-is. A URL
        // matching neither scheme, or any exception including one from setSSL, yields null.
        HttpURLConnection uc = null;
        try {
            // HTTPの場合
            if( true == isHttp(url.toString()) ) {
                // openConnection for an http URL returns an HttpURLConnection; the https branch
                // needs the HttpsURLConnection subtype to apply setSSL.
                uc = (HttpURLConnection)url.openConnection();
                uc.setRequestMethod(method);
                uc.setInstanceFollowRedirects(false);
                if(METHOD_POST.equals(method)) {
                    uc.setDoOutput(true);
                }
            }
            else if( true == isHttps(url.toString() )) {
                HttpsURLConnection huc = (HttpsURLConnection)url.openConnection();
                huc.setRequestMethod(method);
                huc.setInstanceFollowRedirects(false);
                if( METHOD_POST.equals(method) ) {
                    huc.setDoOutput(true);
                }
                // Called with the class constant, which is false here.
                setSSL(huc, IS_INVALID_CERTIFICATE);
                uc = huc;
            }
            return uc;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    // URLからスキーマだけを取得
    private String getSchemeStr(String url) {
        // Returns "http", "https" or "" for use as the scheme argument of the URI constructor in
        // get and post.
        try {
            if( true == isHttp(url) ) {
                return "http";
            }
            else if( true == isHttps(url) ) {
                return "https";
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return "";
    }


    // URLからHOST名を取得
    private String getUrlHost(String url) {
        // Takes the authority between the scheme prefix and the next "/" or end of string, then
        // drops any ":port". Returns "" for null input, input shorter than 7 characters, input
        // without a scheme, or an exception.
        int start = NOT_FOUND;
        int end = NOT_FOUND;

        try {
            if(null == url) {
                return "";
            }
            if(7 > url.length()) {
                return "";
            }

            // http must be at the very start; for https, indexOf accepts the prefix anywhere, and
            // errorChk has already required it at position 0.
            start = url.startsWith(STR_HTTP_PROTOCOL) ? 0 : NOT_FOUND; // "http://" の位置
            if( NOT_FOUND == start ) {
                end = url.indexOf(STR_HTTPS_PROTOCOL);
                if( NOT_FOUND == end ) {
                    return "";
                }
                start = end + 8; // "https://" の次の位置
            }
            else {
                start = start + 7; // "http://" の次の位置
            }

            // パスがある場合…ホスト名のみ抜き出す
            end = url.indexOf("/", start);
            if( NOT_FOUND == end ) {
                end = url.length();
            }
            String host = url.substring(start, end);
            // The colon search starts after the last "]", so an IPv6 literal keeps its inner
            // colons: "[::1]:8443" becomes "[::1]", and "example.com:8080" becomes "example.com",
            // since lastIndexOf gives -1 and the search starts at 0.
            int colon = host.indexOf(":", host.lastIndexOf("]") + 1);
            if( NOT_FOUND != colon ) {
                host = host.substring(0, colon);
            }
            return host;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    // URLからホスト以降のパス部分を取得
    private String getUrlPath(String url, String host) {
        int start = NOT_FOUND;

        try {
            if(null == host) {
                host = getUrlHost(url);
            }
            if(0 == host.length()) {
                return "";
            }
            start = url.indexOf(host);
            if( NOT_FOUND == start ) {
                return "";
            }
            start = start + host.length();
            if( true == url.startsWith(":", start) ) {
                int end = url.indexOf("/", start);
                start = (NOT_FOUND == end) ? url.length() : end;
            }
            return url.substring(start, url.length());
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    // HTTPのURLスキームかを判定
    private boolean isHttp(String url) {
        // substring throws IndexOutOfBoundsException for strings shorter than the prefix; that
        // case is caught silently and reads as "not http".
        try {
            if(null == url) {
                return false;
            }

            String subUrl = url.substring(0, 7);
            if( true == subUrl.equals(STR_HTTP_PROTOCOL) ) {
               return true;
            }
        }
        catch(IndexOutOfBoundsException de) {
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    // HTTPSのURLスキームか判定
    private boolean isHttps(String url) {
        try {
            if(null == url) {
                return false;
            }

            String subUrl = url.substring(0, 8);
            if( true == subUrl.equals(STR_HTTPS_PROTOCOL) ) {
                return true;
            }
        }
        catch(IndexOutOfBoundsException de) {
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    // メインスレッドかのチェック
    private boolean isMainThread() {
        // Compares the calling thread with the thread of the main Looper, so errorChk can refuse
        // blocking network calls made from the UI thread.
        boolean isMain = false;

        Thread curThread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        if( true == curThread.equals(mainLooper.getThread()) ) {
            isMain = true;
        }
        return isMain;
    }


    // ソケットタイムアウトかをチェック
    private boolean isTimeout(Throwable e) {

        // Matches the exact class only, so a subclass of SocketTimeoutException is treated as a
        // generic error and gets -1 rather than -2.
        if(null == e) {
            return false;
        }

        boolean isTimeout = false;
        try {
            Class cause = e.getClass();
            if( SocketTimeoutException.class.equals(cause) ) {
                isTimeout = true;
            }
        }
        catch(Throwable wk_e) {
            wk_e.printStackTrace();
        }

        return isTimeout;
    }


    // レスポンスヘッダの文字列を作成
    private boolean makeHeaderData(Map<String, List<String>> respHeaders, StringBuffer respStrHeader, HashMap<Object,Object>respHashHeader) {
        // Adds each header to the map and to the text as "Key: value\r\n", then a blank line. For
        // a key with several values, only the first is used and the full list is logged.
        // respHeaders must be non-null, or the exception is caught and false returned; either
        // output may be null to skip it.
        try {
            for (String key : respHeaders.keySet()) {

                // キーがない場合は無視
                if(null == key) {
                    // HttpURLConnection reports the status line under a null key; it is skipped
                    // here because setResultData writes the status itself.
                    continue;
                }

                List<String> values = respHeaders.get(key);
                if ((values == null) || (0 >= values.size())) {
                    continue;
                }

                if (2 <= values.size()) {
                    // 通常は１つのキーに複数の値なんて来ないので、同じキーで複数の値が来た場合に警告ログ
                    StringBuffer valueList = new StringBuffer();
                    for (String v : values) {
                        if (valueList.length() > 0) {
                            valueList.append(", ");
                        }
                        valueList.append(v);
                    }
                    Log.i(DEBUG_TAG, String.format("ResponseHeader's value is multi. name:[%s] valueList:[%s]", key, valueList.toString()));
                }

                // 値は先頭のを使う
                String value = values.get(0);
                // put replaces earlier entries, so a response header named "Status" overwrites the
                // code that setResultData stored under that key.
                if(null != respHashHeader) {
                    respHashHeader.put(key,value);
                }
                if(null != respStrHeader) {
                    respStrHeader.append(key);
                    respStrHeader.append(": ");
                    respStrHeader.append(value);
                    respStrHeader.append("\r\n");
                }
            }
            // The empty line ends the header block, mirroring the layout of a raw HTTP response.
            if(null != respStrHeader) {
                respStrHeader.append("\r\n");
            }
            return true;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    // ポート番号のチェック
    private int portNoChk(String url, int portno) {
        if(0 <= portno) {
            return portno;
        }
        if(null == url) {
            return portno;
        }
        try {
            // java.net.URL returns -1 from getPort when the URL has no explicit port.
            int urlPort = new URL(url).getPort();
            if(0 <= urlPort) {
                return urlPort;
            }
            if( true == isHttp(url) ) {
                return DEFAULT_PORTNO_HTTP;
            }
            if( true == isHttps(url) ) {
                return DEFAULT_PORTNO_HTTPS;
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return portno;
    }


    /**
     * Writes the prepared entity and closes the stream. The stream is recorded in
     * outputStreamForCancel_ so abortConnection can close it if cancel() interrupts the write.
     * Write or close failures do not abort the request; they set returnCode to -1, or -2 on
     * timeout, which setResultData may later overwrite with 0.
     */
    private void sendPostData(HttpURLConnection uc, byte[] buf, PAHttpResponse response) {
        DataOutputStream dos = null;
        OutputStream os = null;

        // 送信データが無い場合は何もしない
        if (null == buf) {
            return;
        }

        try {
            os = uc.getOutputStream();
            outputStreamForCancel_ = os;

            dos = new DataOutputStream(os);
            dos.write(buf);
            dos.flush();
        }
        catch(Throwable e) {
            setReadErrorCode(response, e);
        }
        finally {
            // The DataOutputStream is closed before the underlying stream, and the cancel
            // reference is cleared only after a successful close of the raw stream.
            try {
                if (dos != null) {
                    dos.close();
                    dos = null;
                }
                if (os != null) {
                    os.close();
                    os = null;
                    outputStreamForCancel_ = null;
                }
            }
            catch(Throwable e) {
                setReadErrorCode(response, e);
            }
        }
    }


    // ベーシック認証のヘッダーを設定する
    private boolean setBasicAuth(String user, String pass, String host, int portno, Map<String, String> reqHeader) {
        // Adds "Authorization: Basic" with Base64 of "user:pass" in a single line without
        // wrapping. A null or empty user adds nothing and returns true. A null map, negative port,
        // or null or empty host returns false without a header.
        if( null == reqHeader ) {
            return false;
        }
        if( portno < 0 ) {
            return false;
        }
        if( null == host ) {
            return false;
        }
        try {

            if(0 >= host.length()) {
                return false;
            }

            if(null == user) {
                return true;
            }

            if(0 >= user.length()) {
                return true;
            }

            // For user "u" and password "p", the header value is "Basic " plus the Base64 of
            // "u:p".
            String plain = user + ":" + pass;
            String encoded = Base64.encodeToString(plain.getBytes(), Base64.NO_WRAP);

            reqHeader.put("Authorization", "Basic " + encoded);
            return true;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    // 接続エラーコードのセット
    private void setConnectErrorCode(HttpURLConnection uc, PAHttpResponse response, Throwable e) {
        // Maps a failure of connect() to -2 for a socket timeout and -1 for anything else, then
        // releases the connection. Headers and body are left as they were, which is unset at this
        // point.
        try {
            if((null != response) && (null != e)) {
                // 例外内容でエラーコードを設定
                if( true == isTimeout(e) ) {
                    // タイムアウトの場合
                    response.returnCode = -2;
                } else {
                    // それ以外は汎用エラーコードで返す
                    response.returnCode = -1;
                }

                Class cause = e.getClass();

                // OOMエラー対処
                if ( OutOfMemoryError.class.equals(cause) ) {

                    e.printStackTrace();
                }
            }
            // abortConnection runs even when response or e is null, so a failed connect always
            // clears connectionFlg_ and allows the next request.
            abortConnection();
        }
        catch(Throwable wk_e) {
            wk_e.printStackTrace();
        }
    }


    // 読み込みエラーコードのセット
    private void setReadErrorCode(PAHttpResponse response, Throwable e) {
        // Marks the response failed and drops any header or body already stored, so a broken
        // transfer never returns partial data. The code is -2 only for an exact
        // SocketTimeoutException and -1 otherwise.
        try {
            if(null != response) {
                response.returnCode = -1;
                response.responseHeader = null;
                response.responseHeaderString = null;
                response.responseBody = null;
                if((null != e) && (true == isTimeout(e))) {
                    response.returnCode = -2;
                }
            }
        }
        catch(Throwable wk_e) {
            wk_e.printStackTrace();
        }
    }


    // レスポンスデータのセットアップ
    private void setResultData(HttpURLConnection uc, PAHttpResponse response) {
        // getResponseCode performs the exchange if it has not happened yet. Status and headers are
        // stored with returnCode 0, and then the body is read in 1024-byte chunks into
        // responseBody. A status of 200 appears as " 200 \r\n" at the top of the header text and
        // as "200" under "Status" in the map.
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            // ヘッダー文字列とハッシュを作る
            StringBuffer header = new StringBuffer();

            // レスポンスコードを取得
            int statusCode = uc.getResponseCode();
            // The connection was built without redirect following, so the status can also be 3xx.
            Map<String, List<String>> headers = uc.getHeaderFields();
            HashMap<Object, Object> hashMap = new HashMap<Object, Object>();


            // 先頭行に" [ステータスコード] "という文字列を加える
            String code = String.format(" %d ", statusCode);
            // The header text starts with the bare code between spaces and not a full status line.
            header.append(code);
            header.append("\r\n");
            hashMap.put("Status", String.valueOf(statusCode));

            // ヘッダーデータ整形
            boolean ret = makeHeaderData(headers, header, hashMap);

            if (true == ret) {
                response.responseHeader = hashMap;
                response.responseHeaderString = header.toString();
            }
            // returnCode 0 means a response was received, whatever the HTTP status; callers read
            // the status from the header map or text.
            response.returnCode = 0;

            is = null;
            // HttpURLConnection throws IOException from getInputStream for error statuses (4xx and
            // 5xx). In that case is stays null, and the response keeps code 0 with headers but no
            // body.
            try {
                is = uc.getInputStream();
                inputStreamForCancel_ = is;
            }
            // 通信エラーではなく200系以外のレスポンスコード(sc)が返ってきている場合例外が発生する。
            // IOException発生は仕様になるので無視。
            catch(IOException wk_e) {

            }

            // ボディが無い
            if(null == is) {
                // responseBody stays null here, unlike an empty body that was read, which yields
                // an empty array.
                return;
            }

            // read returns -1 at end of stream. Stopping on 0 as well is allowed because a read
            // with a non-empty buffer blocks until at least one byte arrives.
            try {
                baos = new ByteArrayOutputStream();
                byte[] inBytes = new byte[1024];
                int bufsize;
                for(;;) {
                    bufsize = is.read(inBytes, 0, 1024);
                    // 終端に達したらループを抜ける
                    if(0 >= bufsize) {
                        // The body is stored only when the end is reached; an exception mid-read
                        // goes to setReadErrorCode, which clears everything.
                        response.responseBody = baos.toByteArray();
                        break;
                    }
                    baos.write(inBytes, 0, bufsize);
                }
            }
            catch(Throwable wk_e) {
                setReadErrorCode(response, wk_e);
            }
            finally {
                // Closing the input stream and clearing the cancel reference here leaves
                // abortConnection only the disconnect when the request finishes.
                if(baos != null) {
                    baos.close();
                    baos = null;
                }
                if(is != null) {
                    is.close();
                    is = null;
                    inputStreamForCancel_ = null;
                }
            }
        }
        catch(Throwable e) {
            setReadErrorCode(response, e);
        }
    }


    // SSL
    private void setSSL(HttpsURLConnection uc, boolean trust) throws KeyManagementException, NoSuchAlgorithmException {
        // Called only by getClient, which passes the class constant.
        SSLContext sslContext = SSLContext.getInstance("SSL");

        if( true == trust ) {

            TrustManager[] trustCerts = new TrustManager[]{new X509TrustManager(){
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }};

            sslContext.init(null, trustCerts, null);
            uc.setHostnameVerifier(new HostnameVerifier(){
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            uc.setSSLSocketFactory(sslContext.getSocketFactory());
        } else {

            // 有効な証明書を設定した場合
            sslContext.init(null, null, null);
        }
    }


    // 処理中断要求
    public void cancel() {
        synchronized (this) {
            // The flag is set even when no request is running, and the next get or post clears it
            // when it opens its connection. The connection is torn down only while one is in flight.
            cancelFlg_ = true;

            try {
                if(false == connectionFlg_) {
                    return;
                }
                abortConnection();
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases whatever the current request holds: both connections, then the output and input
     * streams. Each reference is set to null so a second call does nothing. It runs under the
     * instance lock from cancel(), from a failed connect, and after every completed transfer.
     * Errors are swallowed, so it never throws.
     */
    private void abortConnection() {
        try {
            // Cleared first so that, even if a disconnect or close below throws, a new request is
            // no longer blocked.
            connectionFlg_ = false;

            if(null != postConnection_) {
                postConnection_.disconnect();
                postConnection_ = null;
            }
            if(null != getConnection_) {
                getConnection_.disconnect();
                getConnection_ = null;
            }
            // The output close has its own catch, so a failure there still lets the input stream
            // be closed.
            if(null != outputStreamForCancel_) {
                try {
                    outputStreamForCancel_.close();
                    outputStreamForCancel_ = null;
                }
                catch(Throwable e) {
                }
            }
            if(null != inputStreamForCancel_) {
                inputStreamForCancel_.close();
                inputStreamForCancel_ = null;
            }
        }
        catch(Throwable wk_e) {
        }
    }


    // GET
    public PAHttpResponse get(String uri, String query, int portno, String userid, String pass_nobsk, int read_deadline, HashMap<Object,Object> headerTbl) {
        // Returns a PAHttpResponse with returnCode 0 on a received response, -1 on rejected input,
        // setup failure, cancel or generic error, and -2 on a timeout. It returns null only if an
        // unexpected exception escapes. Setup runs under the lock so it cannot interleave with
        // cancel(). connect and the read run unlocked, so cancel() can disconnect them.
        PAHttpResponse data = null;

        try {
            // セッション
            HttpURLConnection uc;
            synchronized (this) {
                data = new PAHttpResponse();
                // The password goes into errorChk's last parameter, so it is limited to 255
                // characters like the other strings.
                if (false == errorChk(uri, query, null, userid, pass_nobsk)) {
                    data.returnCode = -1;
                    return data;
                }
                int portNo = portNoChk(uri, portno);
                String prmQuery;
                if (query == null) {
                    prmQuery = "";
                } else {
                    prmQuery = query;
                }
                if (read_deadline < 0) {
                    // A negative deadline becomes 0, which HttpURLConnection treats as no read
                    // timeout.
                    read_deadline = 0;
                }

                // URIからホスト名を取得
                String host = getUrlHost(uri);

                // URIからパス情報を取得
                String path = getUrlPath(uri, host);

                // スキーマを取得
                String scheme = getSchemeStr(uri);

                // クエリをエンコードしてURIを作成
                URI q;
                try {
                    // Characters not legal in a query are percent-encoded, while existing escapes
                    // such as "%26" are kept, so "a=%20b" is sent as "a=%20b" and a query is not
                    // encoded twice.
                    String query_encoded = Uri.encode(prmQuery, "%&=+;/?:@$,[]");
                    if ((query_encoded != null) && (query_encoded.length() != 0)) {
                        q = new URI(new URI(scheme, null, host, portNo, path, null, null).toString() + "?" + query_encoded);
                    } else {
                        q = new URI(scheme, null, host, portNo, path, null, null);
                    }
                } catch (URISyntaxException wk_e) {
                    data.returnCode = -1;
                    return data;
                }

                // リクエストヘッダ情報を構築
                Map<String, String> reqHeader = new HashMap<String, String>();
                // A header table with non-String entries fails the whole request with -1 before
                // any connection is opened.
                boolean ret = addRequestHeader(reqHeader, headerTbl);
                if(false == ret) {
                    data.returnCode = -1;
                    return data;
                }

                // identity asks the server not to compress the body, and close asks it not to keep
                // the connection alive after this single exchange.
                reqHeader.put("Accept-Encoding", "identity");
                reqHeader.put("Connection", "close");
                URL url = q.toURL();
                // The Host header always carries the port because portNo was written into the URI,
                // for example "example.com:443".
                String h = url.getHost() + ":" + url.getPort();
                reqHeader.put("Host", h);
                // Checked under the lock, so a second get or post on the same instance is refused
                // while one is running, rather than replacing its connection.
                if(true == connectionFlg_) {
                    data.returnCode = -1;
                    return data;
                }

                // セッションを取得
                uc = getClient(url, METHOD_GET);
                if(null == uc) {
                    data.returnCode = -1;
                    return data;
                }

                // Runs before the headers are copied onto the connection, so Authorization is
                // included; its return value does not stop the request.
                setBasicAuth(userid, pass_nobsk, host, portNo, reqHeader);
                // From here cancel() sees a running request, and cancelFlg_ is reset, so a
                // cancel() called before this point does not affect the request.
                connectionFlg_ = true;
                cancelFlg_ = false;
                getConnection_ = uc;
                Set<String> keys = reqHeader.keySet();
                for (String key : keys) {
                    String value = reqHeader.get(key);
                    uc.setRequestProperty(key, value);
                }
                // The connect timeout is fixed at 3 seconds (3000 ms); the read timeout is
                // read_deadline seconds, so 10 becomes 10000 ms.
                uc.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
                uc.setReadTimeout(read_deadline * DIVISION_MILLIISEC_TO_SEC);
            }
            // connect runs outside the lock so a blocking handshake does not hold the lock against
            // cancel().
            try {
                uc.connect();
            }
            catch(Throwable wk_e) {
                synchronized (this) {
                    setConnectErrorCode(uc, data, wk_e);
                    return data;
                }
            }
            // Any read failure is recorded inside setResultData, so control always reaches the
            // cleanup below.
            setResultData(uc, data);

            synchronized(this) {
                // Releases the connection under the lock, so the flags are consistent with a
                // concurrent cancel().
                abortConnection();

                // If cancel() ran during this request, the result is discarded even when the
                // transfer finished.
                if(true == cancelFlg_) {
                    data.returnCode = -1;
                    data.responseHeader = null;
                    data.responseHeaderString = null;
                    data.responseBody = null;
                }
            }
        }
        catch(Throwable e) {
            // Only failures outside the handled paths reach here, such as toURL on an invalid URI;
            // the caller then gets null instead of a response object.
            e.printStackTrace();
            data = null;
        }
        return data;
    }


    // POST
    public PAHttpResponse post(String uri, String query, String body, int portno, String userid, String pass_nobsk, byte[] filedata,
                               int contenttype, String filename, String filekey, int write_deadline, HashMap<Object,Object> headerTbl) {
        // Follows the same setup, locking, timeout and result rules as get. The query string
        // becomes the request entity, with the optional file in multipart mode, while body is
        // percent-decoded and sent as the URL's query component. write_deadline seconds becomes
        // the read timeout, which bounds waits for the response.
        PAHttpResponse data = null;

        try {
            // 送信データ
            byte[] send_data = null;
            // セッション
            HttpURLConnection uc;
            synchronized(this) {
                data = new PAHttpResponse();

                // URIのチェック
                if (false == errorChk(uri, query, body, userid, pass_nobsk)) {
                    // The password is passed in errorChk's last slot, as in get.
                    data.returnCode = -1;
                    return data;
                }

                // ポート番号のチェック
                int portNo = portNoChk(uri, portno);


                // クエリ文字列のチェック
                String prmQuery;
                if (query == null) {
                    prmQuery = "";
                } else {
                    prmQuery = query;
                }

                // タイムアウト秒のチェック
                if (write_deadline < 0) {
                   write_deadline = 0;
                }

                // ファイル名のチェック
                String prmFileName = DEF_FILE_NAME;
                if (filename == null) {
                    prmFileName = DEF_FILE_NAME;
                } else{
                    prmFileName = filename;
                }
                if(0 >= prmFileName.length()) {
                    prmFileName = DEF_FILE_NAME;
                }

                // キー名のチェック
                String prmFileKey = DEF_FILE_KEY;
                if(null == filekey) {
                    prmFileKey = DEF_FILE_KEY;
                } else {
                    prmFileKey = filekey;
                }
                if(0 >= prmFileKey.length()) {
                    prmFileKey = DEF_FILE_KEY;
                }


                // URIの作成のためホスト名を取得
                String host = getUrlHost(uri);

                String path = getUrlPath(uri, host);

                String scheme = getSchemeStr(uri);

                // URIの作成
                URI u;
                try {
                    // Uri.decode turns "%20" back into a space; the multi-argument URI constructor
                    // then quotes characters illegal in a query. A null body leaves the URL
                    // without a query.
                    String body_encoded = Uri.decode(body);
                    if((body_encoded != null) && (body_encoded.length() != 0)) {
                        u = new URI(scheme, null, host, portNo, path, body_encoded, null);
                    }
                    else {
                        u = new URI(scheme, null, host, portNo, path, null, null);
                    }
                } catch (URISyntaxException wk_e) {
                    data.returnCode = -1;
                    return data;
                }

                // リクエストヘッダーの作成
                Map<String, String> reqHeader = new HashMap<String, String>();
                boolean ret = addRequestHeader(reqHeader, headerTbl);
                if (false == ret) {
                    data.returnCode = -1;
                    return data;
                }

                // Caller headers with these names, and any caller Content-Type or Host, are
                // replaced further down.
                reqHeader.put("Accept-Encoding", "identity");
                reqHeader.put("Connection", "close");

                URL url = u.toURL();

                String h = url.getHost() + ":" + url.getPort();
                reqHeader.put("Host", h);

                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                // Only "key=value" and "key=" items of the query survive; malformed items are
                // dropped silently rather than failing the request.
                ret = addQueryToPostData(params, prmQuery);

                if (false == ret) {
                    data.returnCode = -1;
                    return data;
                }


                // マルチパートPOST
                if (PAHTTP_CONTENT_TYPE_MULTIPART == contenttype) {

                    Calendar cal = Calendar.getInstance();
                    long nowSec = cal.getTimeInMillis() / 1000;

                    // The boundary is "------" followed by the current epoch seconds, so two
                    // requests within the same second use the same boundary.
                    String boundary = "------" + nowSec;
                    reqHeader.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        StringBuffer buf = new StringBuffer();

                        // Each part opens with "--" plus the boundary. For query "a=1" with a
                        // file, the entity is the opening boundary, a "name=\"a\"" header, a blank
                        // line, "1", the boundary again, and the file header and bytes. It ends
                        // with CRLF plus the boundary and "--".
                        String gap = "--";
                        buf.append(gap);
                        buf.append(boundary);
                        buf.append("\r\n");


                        // Values are written raw without escaping, and the text is turned into
                        // bytes with the platform default charset.
                        Iterator<NameValuePair> it = params.iterator();
                        while(true == it.hasNext()) {
                            NameValuePair pair = it.next();
                            buf.append("Content-Disposition: form-data; name=");
                            buf.append("\"");
                            buf.append(pair.getName());
                            buf.append("\"");
                            buf.append("\r\n");
                            buf.append("\r\n");
                            buf.append(pair.getValue());
                            buf.append("\r\n");
                            buf.append(gap);
                            buf.append(boundary);
                            buf.append("\r\n");
                        }

                        baos.write(buf.toString().getBytes());

                        buf.delete(0, buf.length());
                        // The file part is added only for non-empty data; with no parameters and
                        // no file, the entity is just the opening and closing boundaries.
                        if ((null != filedata) && (0 < filedata.length)) {

                            // キーとファイル名を格納
                            String fileKeyAndName = String.format("Content-Disposition: form-data; name=\"%s\"; ", prmFileKey);
                            buf.append(fileKeyAndName);
                            buf.append("filename=");
                            buf.append("\"");
                            buf.append(prmFileName);
                            buf.append("\"");
                            buf.append("\r\n");

                            buf.append("\r\n");

                            baos.write(buf.toString().getBytes());
                            baos.write(filedata);
                        }

                        // The leading CRLF ends the file bytes, or follows the last parameter's
                        // boundary line when there is no file.
                        buf.delete(0, buf.length());
                        buf.append("\r\n");
                        buf.append(gap);
                        buf.append(boundary);
                        buf.append(gap);
                        buf.append("\r\n");

                        baos.write(buf.toString().getBytes());
                        // If any step above throws, send_data stays null, and sendPostData then
                        // sends no entity.
                        send_data = baos.toByteArray();
                    } catch (Throwable wk_e) {
                        wk_e.printStackTrace();
                    } finally {
                        if (baos != null) {
                            baos.close();
                        }
                    }
                }


                // ベタPOST
                else {
                    // Each key and value is encoded with URLEncoder in UTF-8, so "b=x y" becomes
                    // "b=x+y", and a literal "%" in the query becomes "%25".
                    reqHeader.put("Content-Type", "application/x-www-form-urlencoded;");
                    StringBuffer buf = new StringBuffer();
                    Iterator<NameValuePair> it = params.iterator();

                    while(true == it.hasNext()) {
                        NameValuePair pair = it.next();
                        String key = URLEncoder.encode(pair.getName(), "UTF-8");
                        String value = URLEncoder.encode(pair.getValue(), "UTF-8");
                        buf.append(key);
                        buf.append("=");
                        buf.append(value);
                        buf.append("&");
                    }
                    // Removes the trailing "&" left by the loop; with no pairs, the entity is an
                    // empty byte array.
                    if(0 != buf.length()) {
                        buf.delete(buf.length() - 1, buf.length());
                    }
                    send_data = buf.toString().getBytes();
                }


                // Checked only after building the entity, so a refused request still pays that
                // cost, but no connection is touched.
                if(true == connectionFlg_) {
                    data.returnCode = -1;
                    return data;
                }

                // セッションを取得
                uc = getClient(url, METHOD_POST);
                if (null == uc) {
                    data.returnCode = -1;
                    return data;
                }

                // As in get, the Authorization header is added before the headers are copied onto
                // the connection.
                setBasicAuth(userid, pass_nobsk, host, portNo, reqHeader);
                connectionFlg_ = true;
                cancelFlg_ = false;
                postConnection_ = uc;

                Set<String> keys = reqHeader.keySet();

                for (String key : keys) {
                    String value = reqHeader.get(key);
                    uc.setRequestProperty(key, value);
                }
                uc.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
                // write_deadline seconds, never negative after the check above, becomes the read
                // timeout.
                uc.setReadTimeout(write_deadline * DIVISION_MILLIISEC_TO_SEC);
            }
            try {
                uc.connect();
            } catch (Throwable wk_e) {
                synchronized(this) {
                    setConnectErrorCode(uc, data, wk_e);
                    return data;
                }
            }

            // The entity is written before setResultData asks for the response code, which is the
            // order HttpURLConnection needs for output. A write error sets -1 or -2, but
            // setResultData may still receive a response and reset the code to 0.
            sendPostData(uc, send_data, data);
            setResultData(uc, data);

            synchronized(this) {
                abortConnection();

                // As in get, a cancel() during the transfer discards the whole result, even after
                // a complete response.
                if(true == cancelFlg_) {
                    data.returnCode = -1;
                    data.responseHeader = null;
                    data.responseHeaderString = null;
                    data.responseBody = null;
                }
            }
        }
        catch(Throwable e) {
            // Unexpected failures outside the handled paths return null instead of a response
            // object.
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
