/*
 * Sends one HTTP or HTTPS GET or POST at a time from a worker thread and returns a PAHttpResponse
 * holding a return code, the response headers and the body. Each public request first checks its
 * arguments under the instance lock. It then splits the URL into scheme, host, path and query and
 * rebuilds it as a URI. It merges the caller's headers with fixed ones and opens an
 * HttpURLConnection, which it records in the shared fields. The connect, send and read steps run
 * outside the lock, so cancel() can close the connection and its streams while they block. Return
 * code 0 means a response was read, -1 means an error or a cancel, and -2 means a socket timeout.
 */
package jp.co.garmeno.pamapHttpsClient;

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
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One instance runs at most one request at a time. connectionFlg_ is set while a connection is
 * open, and a second get or post on the same instance returns -1 during that time. Every read or
 * write of connectionFlg_, cancelFlg_ and the connection and stream fields happens in a block
 * synchronized on this, or in a helper called from one.
 */
public class PAHttpConnectionClient {

    /************************* 定数宣言 *******************************************/
    // 接続タイムアウト（秒単位）
    private static final int CONNECT_TIMEOUT_SEC = 3;
    // ミリ秒→秒
    private static final int DIVISION_MILLIISEC_TO_SEC = 1000;
    // 不正の場合
    private static final int NOT_FOUND = -1;
    // httpポートのデフォルト
    private static final int DEFAULT_PORTNO_HTTP = 80;
    // httpsポートのデフォルト
    private static final int DEFAULT_PORTNO_HTTPS = 443;
    // 無効な証明書と判断する定数
    private static final boolean IS_INVALID_CERTIFICATE = false;
    // POSTメソッドの文字列定数
    private static final String METHOD_POST = "POST";
    // GETメソッドの文字列定数
    private static final String METHOD_GET = "GET";
    // HTTPプロトコル文字列
    private static final String STR_HTTP_PROTOCOL = "http://";
    // HTTPSプロトコル文字列
    private static final String STR_HTTPS_PROTOCOL = "https://";

    // 汎用的な桁数の最大値の定数(文字列定数などに利用)
    private static final int MAX_PARAM_LENGTH_DEFAULT = 256;
    // POST項目の文字列の最大桁数
    private static final int MAX_PARAM_LENGTH_QUERY = 1024;

    /**
     * マルチパートリクエストを表す定数. *.
     */
    public static final int PAHTTP_CONTENT_TYPE_MULTIPART = 1;
    /**
     * URLエンコードを表す定数. *.
     */
    public static final int PAHTTP_CONTENT_TYPE_URLENCODED = 0;
    /**
     * ファイル名のデフォルト.
     * *.
     */
    private static final String DEF_FILE_NAME = "file.dat";
    /**
     * ファイルキーのデフォルト.
     * *.
     */
    private static final String DEF_FILE_KEY = "filekey";

    /**
     * デバッグログ出力用タグ文字列.
     * *.
     */
    private static final String DEBUG_TAG = "test_print";

    /**
     * デバッグレスポンスログ出力.
     */
    private static final boolean DEBUG_PRINT_RESPONSE = false;

    /**
     * GETリクエスト詳細デバッグログ出力.
     */
    private static final boolean DEBUG_PRINT_REQUEST_GET = false;

    /**
     * POSTリクエスト詳細デバッグログ出力.
     */
    private static final boolean DEBUG_PRINT_REQUEST_POST = false;

    /**
     * デバッグ例外出力.
     */
    private static final boolean DEBUG_PRINT_EXCEPTION_LOG = false;

    /************************* 変数宣言 *******************************************/
    /**
     * POSTリクエスト.
     */
    private HttpURLConnection postConnection_;
    /**
     * GETリクエスト.
     */
    private HttpURLConnection getConnection_;
    /**
     * 通信済みフラグ.
     */
    private boolean connectionFlg_;

    /**
     * 取消用のgetinputstream.
     */
    private InputStream inputStreamForCancel_;
    /**
     * 取消用のgetoutputstream.
     */
    private OutputStream outputStreamForCancel_;
    /**
     * キャンセルフラグ.
     */
    private boolean cancelFlg_;

    /**
     * コンストラクタ. *.
     */
    public PAHttpConnectionClient() {
        // Puts the instance in the idle state: no connection, not busy and not cancelled.
        try {
            this.getConnection_ = null;
            this.postConnection_ = null;
            this.connectionFlg_ = false;

            this.inputStreamForCancel_ = null;
            this.outputStreamForCancel_ = null;

            this.cancelFlg_ = false;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * コネクション切断処理.
     * *.
     */
    private void abortConnection() {
        // Tears down whatever request is open and clears the busy flag first, so a new request can
        // start once the lock is released. Both cancel() and the end of every get/post call it, so
        // it must tolerate fields that are already null.
        try {
            this.connectionFlg_ = false;
            if (null != this.postConnection_) {
                // POST通信の切断
                this.postConnection_.disconnect();
                this.postConnection_ = null;
            }
            if (null != this.getConnection_) {
                // GET通信の切断
                this.getConnection_.disconnect();
                this.getConnection_ = null;
            }

            // The output stream's close errors are swallowed in their own try, so a failing close
            // here still lets the input stream below be closed.
            if (null != this.outputStreamForCancel_) {
                try {
                    this.outputStreamForCancel_.close();
                    this.outputStreamForCancel_ = null;
                } catch (Throwable t) {
                }
            }
            if (null != this.inputStreamForCancel_) {
                this.inputStreamForCancel_.close();
                this.inputStreamForCancel_ = null;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * ポストデータにクエリを追加. *.
     *
     * @param dstQueryList 格納先のリスト
     * @param srcPostData  追加したいクエリーのバイナリ
     *
     * @return 処理に成功したらtrue
     */
    private boolean addQueryToPostData(final ArrayList<NameValuePair> dstQueryList,
                                       final String srcPostData) {
        // Turns "k=v&k2=v2" text into name/value pairs appended to dstQueryList. A null list is a
        // failure, while a null or empty string succeeds and adds nothing. Values are kept exactly
        // as written, with no URL decoding.
        if (dstQueryList == null) {
            return false;
        }
        if (srcPostData == null) {
            return true;
        }
        try {
            if (srcPostData.length() <= 0) {
                return true;
            }
            // Example: "a=1&b&c=2=3&=x&d=" adds (a,"1") and (d,""). "b" has no '=', "c=2=3" has
            // two, and "=x" has an empty key, so all three are skipped.
            final String[] queries = srcPostData.split("&");
            int i = 0;
            for (i = 0; i < queries.length; i++) {
                // Only segments with exactly one '=' go on. This guarantees the split below yields
                // one or two parts.
                int nEqual = countEqual(queries[i]);
                if (0 == nEqual) {
                    continue;
                }
                if (2 <= nEqual) {
                    continue;
                }
                // String.split drops trailing empty strings, so "d=" gives the single element
                // ["d"] and takes case 1 with an empty value.
                final String[] keyAndValue = queries[i].split("=");
                if (keyAndValue.length <= 0) {
                    continue;
                }
                if (keyAndValue[0] == null) {
                    continue;
                }
                if (keyAndValue[0].length() <= 0) {
                    continue;
                }
                switch (keyAndValue.length) {
                    case 1:
                        dstQueryList.add(new NameValuePair(keyAndValue[0], ""));
                        break;
                    case 2:
                        dstQueryList.add(new NameValuePair(keyAndValue[0], keyAndValue[1]));
                        break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * リクエストヘッダを追加. *.
     *
     * @param dstHeaderMap 格納先のマップ
     * @param srcHeaderMap 追加したいヘッダを含むマップ
     *
     * @return 処理に成功したらtrue
     */
    private boolean addRequestHeader(final Map<String, String> dstHeaderMap,
                                     final HashMap<Object, Object> srcHeaderMap) {
        // Copies the caller's headers into dstHeaderMap, replacing null keys or values with "". A
        // key or value that is not a String throws ClassCastException, which makes the whole call
        // return false. Entries copied before that point stay in the map.
        if (dstHeaderMap == null) {
            return false;
        }
        Iterator<Entry<Object, Object>> iter = null;
        if (srcHeaderMap != null) {
            try {
                iter = srcHeaderMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<Object, Object> tmpObject = iter.next();
                    String key = (String) tmpObject.getKey();
                    String value = (String) tmpObject.getValue();
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }
                    dstHeaderMap.put(key, value);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }

        return true;

    }

    /**
     * 'キー = バリュー'の'='の個数をカウント. *.
     *
     * @param queryString クエリー文字列
     *
     * @return '='の個数
     */
    private int countEqual(final String queryString) {
        // Counts '=' characters in the string and returns 0 for null, empty or any internal error.
        if (queryString == null) {
            return 0;
        }
        try {
            if (queryString.length() <= 0) {
                return 0;
            }
            int startPoint = -1;
            int cnt = 0;
            // The search restarts one past the last match. Trace for "a=b": the search from index
            // 0 finds 1 and cnt becomes 1; since 1 < 2 it searches from 2, finds nothing and
            // returns 1. For "a=" the match at 1 is the last index, so the loop ends with 1.
            do {
                startPoint++;
                startPoint = queryString.indexOf("=", startPoint);
                if (NOT_FOUND == startPoint) {
                    break;
                }
                cnt++;
            } while (startPoint < queryString.length() - 1);
            return cnt;
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
    }

    /**
     * エラーチェック. *.
     *
     * @param url      URL
     * @param postData Postデータ
     * @param query    クエリー
     * @param user     ユーザー
     * @param password パスワード
     *
     * @return エラーが存在すればfalse
     */
    private boolean errorChk(final String url,
                             final String postData,
                             final String query,
                             final String user,
                             final String password) {
        try {
            // Requests are refused on the Android main thread because the connect and read below
            // block.
            if (true == isMainThread()) {
                return false;
            }

            // The URL must be non-empty and shorter than 256 characters. The post-data check below
            // allows up to 1023; get() passes its query string in that position, so GET queries
            // get the 1024 limit.
            if ((url == null) || (url.equals("")) || (url.length() >= MAX_PARAM_LENGTH_DEFAULT)) {
                return false;
            }

            if (postData != null) {
                if (postData.length() >= MAX_PARAM_LENGTH_QUERY) {
                    return false;
                }
            }

            if (query != null) {
                if (query.length() >= MAX_PARAM_LENGTH_DEFAULT) {
                    return false;
                }
            }

            if (user != null) {
                if (user.length() >= MAX_PARAM_LENGTH_DEFAULT) {
                    return false;
                }
            }

            if (password != null) {
                if (password.length() >= MAX_PARAM_LENGTH_DEFAULT) {
                    return false;
                }
            }

            if ((true != isHttp(url)) && (true != isHttps(url))) {
                return false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * クライアントの取得. *.
     *
     * @param connectUrl URL
     * @param method     メソッド
     *
     * @return クライアント
     */
    private HttpURLConnection getClient(final URL connectUrl, final String method) {
        // Opens an unconnected connection for the given method, chosen by the URL's scheme prefix.
        // It returns null when the scheme is neither http nor https, or when opening, setting the
        // method or configuring SSL throws.
        try {
            // httpプロトコルならHttpURLConnection
            if (true == isHttp(connectUrl.toString())) {
                final HttpURLConnection retConnection = (HttpURLConnection) connectUrl.openConnection();
                retConnection.setRequestMethod(method);
                // Redirects are not followed, so a 3xx status and its Location header reach the
                // caller as the result.
                retConnection.setInstanceFollowRedirects(false);
                if (METHOD_POST.equals(method)) {
                    retConnection.setDoOutput(true);
                }
                return retConnection;
            }

            // httpsプロトコルならHttpsURLConnection
            if (true == isHttps(connectUrl.toString())) {
                final HttpsURLConnection retConnection = (HttpsURLConnection) connectUrl.openConnection();
                retConnection.setRequestMethod(method);
                retConnection.setInstanceFollowRedirects(false);
                if (METHOD_POST.equals(method)) {
                    retConnection.setDoOutput(true);
                }

                // The flag constant is false, so setSSL takes its else branch and this connection
                // keeps the platform's default socket factory and hostname verifier.
                setSSL(retConnection, IS_INVALID_CERTIFICATE);
                return retConnection;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * url文字列からStringSchemeの取得. *.
     *
     * @param url URL文字列
     *
     * @return スキーム文字列(http, httpsのみ)
     */
    private String getSchemeStr(final String url) {
        // The result is the scheme argument of the URI constructors in get/post. The result is ""
        // for any other prefix, though errorChk has already rejected such URLs.
        try {
            // httpプロトコルなら"http"
            if (true == isHttp(url)) {
                return "http";
            }

            // httpsプロトコルなら"https"
            if (true == isHttps(url)) {
                return "https";
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return "";
    }

    /**
     * url文字列からホストの取得. *.
     *
     * @param url URL文字列
     *
     * @return ホスト文字列
     */
    private String getUrlHost(final String url) {
        if (url == null) {
            return "";
        }
        try {
            if (7 > url.length()) {
                return "";
            }

            int startIndex = 0;
            // "http://" counts only at the start, so an https URL carrying an http link in its
            // path or query keeps its own host. errorChk has already required a scheme prefix.
            startIndex = url.startsWith(STR_HTTP_PROTOCOL) ? 0 : NOT_FOUND;
            if (NOT_FOUND == startIndex) {
                startIndex = url.indexOf(STR_HTTPS_PROTOCOL);
                if (NOT_FOUND == startIndex) {
                    return "";
                } else {
                    startIndex = startIndex + STR_HTTPS_PROTOCOL.length();
                }
            } else {
                startIndex = startIndex + STR_HTTP_PROTOCOL.length();
            }

            // The authority ends at the first '/' after the scheme, or at the end of the string
            // when there is no path.
            int endIndex = url.indexOf("/", startIndex);
            if (NOT_FOUND == endIndex) {
                endIndex = url.length();
            }
            int portIndex = url.lastIndexOf(":", endIndex - 1);
            if ((portIndex >= startIndex) && (url.lastIndexOf("]", endIndex - 1) < portIndex)) {
                endIndex = portIndex;
            }

            return url.substring(startIndex, endIndex);
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    /**
     * url文字列からパスの取得. *.
     *
     * @param url  URL文字列
     * @param host ホスト文字列(NULL許可)
     *
     * @return パス文字列
     */
    private String getUrlPath(final String url, final String host) {
        // Returns the text between the host and the first '?', starting at the first '/'. When no
        // '/' comes before the query or the end, it returns "", which the URI constructor accepts
        // as an empty path.
        try {
            String tmpHost = "";
            if (host == null) {
                tmpHost = getUrlHost(url);
            } else {
                tmpHost = host;
            }

            if (tmpHost.length() == 0) {
                return "";
            }

            int startIndex = 0;
            // Takes the first occurrence of the host text in the URL, counting from the start of
            // the string.
            startIndex = url.indexOf(tmpHost);
            if (NOT_FOUND == startIndex) {
                return "";
            }

            startIndex = startIndex + tmpHost.length();
            int endIndex = url.indexOf("?", startIndex);
            if (NOT_FOUND == endIndex) {
                endIndex = url.length();
            }
            int pathIndex = url.indexOf("/", startIndex);
            if ((NOT_FOUND == pathIndex) || (pathIndex > endIndex)) {
                pathIndex = endIndex;
            }
            return url.substring(pathIndex, endIndex);
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }

    /**
     * url文字列のクエリーと指定クエリーを結合. *.
     *
     * @param url   URL文字列
     * @param query クエリー(NULL許可)
     *
     * @return 結合したクエリー
     */
    private String getUrlQuery(final String url, final String query) {
        int queryIndex = url.indexOf("?");
        if (NOT_FOUND == queryIndex) {
            return query;
        }
        String urlQuery = url.substring(queryIndex + 1);
        if ((query == null) || (query.length() == 0)) {
            return urlQuery;
        }
        return urlQuery + "&" + query;
    }

    /**
     * クエリーのキーと値をデコードして再エンコード. *.
     *
     * @param query クエリー(NULL許可)
     *
     * @return エンコードしたクエリー
     */
    private String encodeQuery(final String query) {
        // Normalises a query so that both raw and already-percent-encoded input end up encoded
        // once. The '&' and '=' separators are kept as they are, and every piece between them is
        // decoded and then encoded again.
        if (query == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps empty pieces, so "a=&b" rebuilds as "a=&b" rather than losing the
        // empty value.
        String[] pairs = query.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            String[] kv = pairs[i].split("=", -1);
            for (int j = 0; j < kv.length; j++) {
                if (j > 0) {
                    sb.append('=');
                }
                // Example: "q=a b" and "q=a%20b" both become "q=a%20b". The characters "+,;:@/?$"
                // are left unescaped along with letters, digits and the unreserved marks.
                sb.append(Uri.encode(Uri.decode(kv[j]), "+,;:@/?$"));
            }
        }
        return sb.toString();
    }

    /**
     * httpプロトコルかどうかの判定. *.
     *
     * @param url URL
     *
     * @return httpプロトコルならtrue
     */
    private boolean isHttp(final String url) {
        if (url == null) {
            return false;
        }
        try {
            // A string shorter than the prefix makes substring throw IndexOutOfBoundsException,
            // which is swallowed and gives false.
            if (url.substring(0, STR_HTTP_PROTOCOL.length()).equals(STR_HTTP_PROTOCOL)) {
                return true;
            }
        } catch (IndexOutOfBoundsException e) {
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * httpsプロトコルかどうかの判定. *.
     *
     * @param url URL
     *
     * @return httpsプロトコルならtrue
     */
    private boolean isHttps(final String url) {
        if (url == null) {
            return false;
        }
        try {
            if (url.substring(0, STR_HTTPS_PROTOCOL.length()).equals(STR_HTTPS_PROTOCOL)) {
                return true;
            }
        } catch (IndexOutOfBoundsException e) {
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * メインスレッドかどうかの判定. *.
     *
     * @return メインスレッドならtrue
     */
    private boolean isMainThread() {
        // Compares the calling thread with the thread of the main Looper.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * タイムアウトチェック. *.
     *
     * @param t Throwableクラス
     *
     * @return タイムアウトならtrue
     */
    private boolean isTimeout(final Throwable t) {
        if (t == null) {
            return false;
        }
        try {
            // This is an exact class match, so only a plain SocketTimeoutException counts as a
            // timeout (-2). Any subclass or other exception maps to -1.
            if (SocketTimeoutException.class.equals(t.getClass())) {
                return true;
            }
        } catch (Throwable t1) {
            t1.printStackTrace();
        }

        return false;
    }

    /**
     * レスポンスヘッダーデータを作成. *.
     *
     * @param headerFieldsMap レスポンスヘッダー
     * @param dstString       格納先の文字列バッファ
     * @param headerMap       ヘッダーマップ
     *
     * @return 変換できたらtrue
     */
    private boolean makeHeaderData(final Map<String, List<String>> headerFieldsMap,
                                   final StringBuffer dstString,
                                   final HashMap<Object, Object> headerMap) {
        try {
            // HttpURLConnection reports the status line under a null key, and it is skipped here.
            // The status is added separately by setResultData.
            for (String name : headerFieldsMap.keySet()) {
                if (name == null) {
                    continue;
                }
                List<String> valueList = headerFieldsMap.get(name);
                if ((valueList == null) || (valueList.size() <= 0)) {
                    continue;
                }

                if (valueList.size() >= 2) {
                    // 値そのもの(Cookie等)はログに出さない
                    Log.i(DEBUG_TAG,
                            String.format("ResponseHeader's value is multi. name:[%s] count:[%d]", name,
                                    valueList.size()));
                }

                // Only the first value of a repeated header such as Set-Cookie is kept, in both
                // the map and the text.
                String valueString = valueList.get(0);
                if (headerMap != null) {
                    headerMap.put(name, valueString);
                }

                if (dstString != null) {
                    dstString.append(name);
                    dstString.append(": ");
                    dstString.append(valueString);
                    dstString.append("\r\n");
                }
            }

            // The extra CRLF ends the header block the way a raw HTTP header section ends. A null
            // buffer only fills the map.
            if (dstString != null) {
                dstString.append("\r\n");
            }

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * ポート番号のチェック. *.
     *
     * @param url    URL
     * @param portNo ポートNo
     *
     * @return 補正したポート番号
     */
    private int portNoChk(final String url, final int portNo) {
        // Any non-negative port, 0 included, is used as given. A negative one becomes the port
        // written in the URL, else 80 for http or 443 for https.
        if (portNo >= 0) {
            return portNo;
        }
        if (url == null) {
            return portNo;
        }
        try {
            int urlPort = Uri.parse(url).getPort();
            if (urlPort >= 0) {
                return urlPort;
            }
            if (true == isHttp(url)) {
                return this.DEFAULT_PORTNO_HTTP;
            }

            if (true == isHttps(url)) {
                return this.DEFAULT_PORTNO_HTTPS;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return portNo;
    }

    /**
     * Postデータを送信. *.
     *
     * @param connect  コネクション
     * @param content  POSTデータ
     * @param response PAHttpResponseクラス
     */
    private void sendPostData(final HttpURLConnection connect, final byte[] content, final PAHttpResponse response) {
        // Writes the request body and closes the stream. A null body writes nothing. Any write or
        // close failure resets the response to -1 (or -2 on timeout), but setResultData still runs
        // afterwards and may overwrite that code.
        if (null != content) {
            OutputStream writer = null;
            DataOutputStream out = null;
            try {
                writer = connect.getOutputStream();
                // The stream is recorded so that cancel() on another thread can close it and
                // unblock a stalled write.
                outputStreamForCancel_ = writer;
                out = new DataOutputStream(writer);
                out.write(content);

                out.flush();
            } catch (Throwable t) {
                // Failures are recorded in the response rather than thrown, so post() continues
                // straight to reading the result.
                setReadErrorCode(response, t);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (writer != null) {
                        writer.close();
                        outputStreamForCancel_ = null;
                    }
                } catch (Throwable t) {
                    setReadErrorCode(response, t);
                }
            }
        }
    }

    /**
     * ベーシック認証の設定. *.
     *
     * @param user       ユーザ名
     * @param password   パスワード
     * @param host       ホスト
     * @param portNo     ポート番号
     * @param dstHashMap 設定したいヘッダーの配列
     *
     * @return 設定したらtrue
     */
    private boolean setBasicAuth(final String user,
                                 final String password,
                                 final String host,
                                 final int portNo,
                                 final Map<String, String> dstHashMap) {
        // Adds an "Authorization: Basic" header built from user and password. A null map, a
        // negative port or an empty host gives false. A missing or empty user gives true and adds
        // no header.
        if (dstHashMap == null) {
            return false;
        }
        if (portNo < 0) {
            return false;
        }
        if (host == null) {
            return false;
        }

        try {
            if (host.length() <= 0) {
                return false;
            }

            if (user == null) {
                return true;
            }

            if (user.length() <= 0) {
                return true;
            }

            String tmpUser = user;
            String tmpPassword = password;

            String userInfo = tmpUser + ":" + tmpPassword;
            byte[] userAuth;
            String key;
            userAuth = userInfo.getBytes();
            // NO_WRAP keeps the Base64 text on one line, because a line break inside a header
            // value would split the header. The credentials are turned into bytes with the
            // platform default charset.
            key = Base64.encodeToString(userAuth, Base64.NO_WRAP);
            String authStr = "Basic " + key;
            dstHashMap.put("Authorization", authStr);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 接続エラーコードの設定. *.
     *
     * @param connect  コネクション(NULL許可)
     * @param response PAHttpResponseクラス
     * @param error    例外
     */
    private void setConnectErrorCode(final HttpURLConnection connect, final PAHttpResponse response, final Throwable error) {
        try {
            // Maps a connect failure to -2 for a socket timeout or -1 otherwise. The connection is
            // then always torn down, even when no response object was given.
            if ((response != null) && (error != null)) {
                if (true == isTimeout(error)) {
                    response.returnCode = -2; // タイムアウト
                } else {
                    response.returnCode = -1; // その他のエラー
                }
                if (OutOfMemoryError.class.equals(error.getClass())) {
                    error.printStackTrace();
                }
            }
            // This also clears the busy flag, so the instance can be reused after a failed
            // connect.
            abortConnection();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * リードエラーコードの設定. *.
     *
     * @param response PAHttpResponseクラス
     * @param error    例外
     */
    private void setReadErrorCode(final PAHttpResponse response, final Throwable error) {
        try {
            // Any read-side failure discards whatever the response already holds. Headers and body
            // become null, so the caller never sees a partial result with an error code.
            if (response != null) {
                // その他のエラー
                response.returnCode = -1;
                response.responseHeader = null;
                response.responseHeaderString = null;
                response.responseBody = null;
                if (error != null) {
                    if (true == isTimeout(error)) {
                        response.returnCode = -2; // タイムアウト
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 実行結果の設定. *.
     *
     * @param connect  コネクション
     * @param response PAHttpResponseクラス
     */
    private void setResultData(final HttpURLConnection connect, final PAHttpResponse response) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            StringBuffer tmpByffer = new StringBuffer();
            // getResponseCode() sends the request if needed and blocks until the status line
            // arrives, subject to the read timeout.
            final int resultCode = connect.getResponseCode();
            final Map<String, List<String>> headerFields = connect.getHeaderFields();
            final HashMap<Object, Object> headerMap = new HashMap<Object, Object>();
            // 0行目にステータス
            String headerString = String.format(" %d ", resultCode) + "\r\n";
            tmpByffer.append(headerString);
            headerMap.put("Status", String.valueOf(resultCode));

            if (true == makeHeaderData(headerFields, tmpByffer, headerMap)) {
                response.responseHeader = headerMap;
                response.responseHeaderString = tmpByffer.toString();
            }
            // 0 is set before the body is read. A later read failure or cancel replaces it, but a
            // status with no readable body still ends as 0.
            response.returnCode = 0;
            // getInputStream() throws IOException for error statuses (4xx/5xx). That case keeps
            // code 0 and the headers and leaves responseBody null.
            try {
                is = connect.getInputStream();
                inputStreamForCancel_ = is;
            } catch (IOException ioe) {
                is = null;
            }
            if (is == null) {
                return;
            }

            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Reads 1 KB chunks until read() returns -1 at end of stream. A close from cancel()
            // makes read throw instead, which is handled by setReadErrorCode.
            while (true) {
                len = is.read(buf, 0, buf.length);
                if (0 >= len) {
                    break;
                }
                baos.write(buf, 0, len);
            }
            response.responseBody = baos.toByteArray();
        } catch (Throwable t) {
            // A failure on any step (response code, headers or body) replaces everything with -1,
            // or -2 on timeout.
            setReadErrorCode(response, t);
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (is != null) {
                    is.close();
                    inputStreamForCancel_ = null;
                }
            } catch (Throwable t) {
                setReadErrorCode(response, t);
            }
        }
    }

    /**
     * SSLの設定. *.
     *
     * @param connection         コネクション
     * @param isInvalidCertifact trueの場合は'信用できない証明書でもOKとする'
     *
     * @throws KeyManagementException   例外
     * @throws NoSuchAlgorithmException 例外
     */
    private void setSSL(final HttpsURLConnection connection, final boolean isInvalidCertifact)
            throws KeyManagementException, NoSuchAlgorithmException {

        // SSLContextを取得
        final SSLContext sc = SSLContext.getInstance("SSL");

        // The true branch installs a trust manager and hostname verifier that accept any
        // certificate and host name, set on this connection only.
        if (isInvalidCertifact) {
            // 自己証明書に対応
            final TrustManager[] trustAllCerts = new TrustManager[] {
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] cert, final String authType) {
                            // 処理なし
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] cert, final String authType) {
                            // 処理なし
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    } };

            sc.init(null, trustAllCerts, null);

            // ベリファイア設定
            final HostnameVerifier hv = new HostnameVerifier() {
                @Override
                public boolean verify(final String urlHostName, final SSLSession session) {
                    return true;
                }
            };

            // Connectionに設定
            connection.setHostnameVerifier(hv);
            connection.setSSLSocketFactory(sc.getSocketFactory());
        } else {
            // This context is initialised with default managers but not attached to the
            // connection, so the connection's own default factory and verifier stay in effect.
            sc.init(null, null, null);
        }
    }

    /**
     * 通信キャンセル. *.
     */
    public void cancel() {

        // The flag is set even when no request is active; the next get or post clears it when it
        // opens its connection, so only a cancel during a request discards that request's result.
        synchronized (this) {
            // If a request is in flight, the connection and its streams are closed under the lock.
            // The blocking connect, write or read in the other thread then fails, and that thread
            // sees cancelFlg_ when it finishes.
            this.cancelFlg_ = true;
            try {
                if (this.connectionFlg_ == false) {
                    return;
                }
                // The connection and its streams are also torn down here, which clears
                // connectionFlg_ before the request thread returns.
                abortConnection();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * GETでコンタクトする. *.
     *
     * @param getUrl          GETを投げるurl(httpから書く)(NULL禁止)
     * @param queryString     クエリ(NULL許可)
     * @param portNo          ポート番号
     * @param siteBasicUser   ベーシック認証ユーザ
     * @param siteBasicPwd    ベーシック認証パスワード
     * @param timeoutSec      GETのタイムアウト（秒指定）
     * @param requestPropetys HashMapで指定された任意のヘッダー(NULL許可)
     *
     * @return 送信結果
     */
    public PAHttpResponse get(final String getUrl,
                              final String queryString,
                              final int portNo,
                              final String siteBasicUser,
                              final String siteBasicPwd,
                              final int timeoutSec,
                              final HashMap<Object, Object> requestPropetys) {
        // Runs one GET and returns its result. Validation, URL building and connection setup
        // happen under the lock, and the blocking connect and read happen outside it. The result
        // is null only when an unexpected Throwable escapes. Every handled failure returns a
        // response with code -1 or -2.
        try {
            final PAHttpResponse response;
            final HttpURLConnection connect;
            synchronized (this) {
                response = new PAHttpResponse();

                // Invalid input, including a call from the main thread, yields -1 before any
                // connection exists.
                if (false == errorChk(getUrl, queryString, null, siteBasicUser, siteBasicPwd)) {
                    response.returnCode = -1;
                    return response;
                }

                // ポート番号
                int tmpPostNo = portNoChk(getUrl, portNo);

                // クエリー
                String tmpQueryString = queryString;
                if (tmpQueryString == null) {
                    tmpQueryString = "";
                }

                // タイムアウト
                int tmpTimeout = timeoutSec;
                // Negative timeouts become 0. For HttpURLConnection a read timeout of 0 means wait
                // without limit.
                if (tmpTimeout < 0) {
                    tmpTimeout = 0;
                }

                // HOST
                String tmpUrlHost = getUrlHost(getUrl);
                // PATH
                String tmpUrlPath = getUrlPath(getUrl, tmpUrlHost);
                // SCHEME
                String scheme = getSchemeStr(getUrl);
                // デコード
                String replaceQueryString = encodeQuery(getUrlQuery(getUrl, tmpQueryString));

                // Each key and value is decoded and re-encoded, then appended to the built URI,
                // because the multi-argument URI constructor quotes '%' itself; an encoded "%20"
                // passed to it would become "%2520". An empty query adds no bare '?'.
                URI uri = null;
                // Without a query, the URI is built from its parts alone.
                if ((replaceQueryString == null) || (replaceQueryString.length() == 0)) {
                    try {
                        uri = new URI(scheme, null, tmpUrlHost, tmpPostNo, tmpUrlPath, null, null);
                    } catch (URISyntaxException e) {
                        response.returnCode = -1;
                        return response;
                    }
                } else {
                    try {
                        uri = new URI(new URI(scheme, null, tmpUrlHost, tmpPostNo, tmpUrlPath, null, null) + "?" + replaceQueryString);
                    } catch (URISyntaxException e) {
                        response.returnCode = -1;
                        return response;
                    }
                }

                // リクエストヘッダ
                final Map<String, String> header = new HashMap<String, String>();

                // A header map holding non-String keys or values aborts the request with -1.
                if (false == addRequestHeader(header, requestPropetys)) {
                    response.returnCode = -1;
                    return response;
                }

                // These are set after the caller's headers, so they override any caller values for
                // the same names. "identity" asks the server not to compress the body, which is
                // read raw.
                header.put("Accept-Encoding", "identity");
                header.put("Connection", "close");

                // URLを取得
                final URL tmpUrl = uri.toURL();

                // The URI always has an explicit port here, so the header reads like
                // "example.com:443". Without an explicit port, getPort() would be -1.
                header.put("Host", tmpUrl.getHost() + ":" + tmpUrl.getPort());

                // Refuses a second request while this instance already has a connection open.
                if (true == this.connectionFlg_) {
                    response.returnCode = -1;
                    return response;
                }

                // クライアント取得
                connect = getClient(tmpUrl, METHOD_GET);
                // A null client means the connection could not be opened or configured, and
                // nothing has been marked busy yet.
                if (null == connect) {
                    response.returnCode = -1;
                    return response;
                }

                // Basic認証
                setBasicAuth(siteBasicUser, siteBasicPwd, tmpUrlHost, tmpPostNo, header);

                // ヘッダー設定
                this.connectionFlg_ = true;
                // A cancel issued before this point is forgotten. Only a cancel after the
                // connection is recorded affects this request.
                this.cancelFlg_ = false;
                this.getConnection_ = connect;

                for (String key : header.keySet()) {
                    connect.setRequestProperty(key, header.get(key));
                }

                // The connect timeout is fixed at 3 s, while the read timeout comes from the
                // caller in seconds converted to milliseconds.
                connect.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
                connect.setReadTimeout(tmpTimeout * DIVISION_MILLIISEC_TO_SEC);
            }

            try {
                // This runs outside the lock so cancel() can take the lock and abort the
                // connection during the call.
                connect.connect();
            } catch (Throwable t) {
                synchronized (this) {
                    // A failed connect gives -1 or -2 and releases the busy state through
                    // abortConnection.
                    setConnectErrorCode(connect, response, t);
                    return response;
                }
            }

            // Fills the response from status, headers and body. It may block until the read
            // timeout or until cancel closes the stream.
            setResultData(connect, response);

            // コネクションクローズ
            synchronized (this) {
                // Teardown happens first, then the cancel check. A request cancelled mid-flight
                // always returns -1 with no headers or body, even if reading had succeeded.
                abortConnection();

                // キャンセルがかかっていたら、、、
                if (cancelFlg_ == true) {
                    response.returnCode = -1;
                    response.responseHeader = null;
                    response.responseHeaderString = null;
                    response.responseBody = null;
                }
                return response;
            }
        } catch (Throwable t) {
            // Only errors outside the handled paths end here, for example from uri.toURL().
            t.printStackTrace();
            return null;
        }
    }

    /**
     * POSTでコンタクトする. *.
     *
     * @param postUrl         POSTを投げるurl(httpから書く)
     * @param postData        POSTで送るデータ
     * @param queryString     クエリ(NULL許可)
     * @param portNo          ポート番号
     * @param siteBasicUser   ベーシック認証ユーザ
     * @param siteBasicPwd    ベーシック認証パスワード
     * @param fileData        データ
     * @param contentType     POSTのコンテントタイプ
     * @param fileName        ファイル名
     * @param fileKey         キー1個目
     * @param timeoutSec      POSTのタイムアウト（秒指定）
     * @param requestPropetys HashMapで指定された任意のヘッダー
     *
     * @return 送信結果
     */
    public PAHttpResponse post(final String postUrl,
                               final String postData,
                               final String queryString,
                               final int portNo,
                               final String siteBasicUser,
                               final String siteBasicPwd,
                               final byte[] fileData,
                               final int contentType,
                               final String fileName,
                               final String fileKey,
                               final int timeoutSec,
                               final HashMap<Object, Object> requestPropetys) {
        // Runs one POST with the same lock, busy-flag and cancel rules as get. postData pairs are
        // sent either URL-encoded or as multipart form fields, and multipart can add one file
        // part. The body bytes are built entirely under the lock, before connecting.
        try {
            final PAHttpResponse response;
            byte[] postBinary = null;
            final HttpURLConnection connect;
            synchronized (this) {
                response = new PAHttpResponse();
                // Here the separate query is checked against the 256 limit and postData against
                // 1024.
                if (false == errorChk(postUrl, postData, queryString, siteBasicUser, siteBasicPwd)) {
                    response.returnCode = -1;
                    return response;
                }

                // ポート番号
                int tmpPostNo = portNoChk(postUrl, portNo);

                // ポストデータ
                String tmpPostData = postData;
                if (tmpPostData == null) {
                    tmpPostData = "";
                }

                // タイムアウト
                int tmpTimeout = timeoutSec;
                if (tmpTimeout < 0) {
                    tmpTimeout = 0;
                }

                // ファイル名
                String tmpFileName = fileName;
                // A null or empty file name or file key falls back to the defaults, which are used
                // only by the multipart file part.
                if (tmpFileName == null) {
                    tmpFileName = DEF_FILE_NAME;
                }
                if (tmpFileName.length() <= 0) {
                    tmpFileName = DEF_FILE_NAME;
                }

                // ファイルキー
                String tmpFileKey = fileKey;
                if (tmpFileKey == null) {
                    tmpFileKey = DEF_FILE_KEY;
                }
                if (tmpFileKey.length() <= 0) {
                    tmpFileKey = DEF_FILE_KEY;
                }

                // HOST
                String tmpUrlHost = getUrlHost(postUrl);
                // PATH
                String tmpUrlPath = getUrlPath(postUrl, tmpUrlHost);
                // SCHEME
                String scheme = getSchemeStr(postUrl);

                // Only the URL's query and queryString go into the request URI. postData goes into
                // the body.
                String replaceQuery = encodeQuery(getUrlQuery(postUrl, queryString));
                URI uri = null;
                if ((replaceQuery == null) || (replaceQuery.length() == 0)) {
                    try {
                        uri = new URI(scheme, null, tmpUrlHost, tmpPostNo, tmpUrlPath, null, null);
                    } catch (URISyntaxException e) {
                        response.returnCode = -1;
                        return response;
                    }
                } else {
                    try {
                        uri = new URI(new URI(scheme, null, tmpUrlHost, tmpPostNo, tmpUrlPath, null, null) + "?" + replaceQuery);
                    } catch (URISyntaxException e) {
                        response.returnCode = -1;
                        return response;
                    }
                }

                // リクエストヘッダ
                final Map<String, String> header = new HashMap<String, String>();

                if (false == addRequestHeader(header, requestPropetys)) {
                    response.returnCode = -1;
                    return response;
                }

                header.put("Accept-Encoding", "identity");
                header.put("Connection", "close");

                final URL tmpUrl = uri.toURL();
                header.put("Host", tmpUrl.getHost() + ":" + tmpUrl.getPort());

                final ArrayList<NameValuePair> dstBinaryList = new ArrayList<NameValuePair>();
                // Malformed pairs in postData are skipped rather than failing. Only a null list
                // makes this return false.
                if (false == addQueryToPostData(dstBinaryList, tmpPostData)) {
                    response.returnCode = -1;
                    return response;
                }

                // Any other contentType value, not only 0, takes the URL-encoded branch. The
                // boundary is "------" plus the current time in whole seconds.
                if (contentType == PAHTTP_CONTENT_TYPE_MULTIPART) {
                    // マルチパートの場合
                    String boundary =
                            "------" + String.valueOf(Calendar.getInstance().getTimeInMillis() / DIVISION_MILLIISEC_TO_SEC);
                    header.put("Content-Type", "multipart/form-data; boundary=" + boundary);
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();

                        // UrlParamを積む
                        StringBuffer multiData = new StringBuffer();
                        // Layout: each field is "--B", a Content-Disposition line, a blank line
                        // and the value, and the opening line of the next part ends each one. The
                        // file part reuses the last delimiter and is followed by "\r\n--B--\r\n".
                        multiData.append("--");
                        multiData.append(boundary);
                        multiData.append("\r\n");
                        for (NameValuePair pair : dstBinaryList) {
                            multiData.append("Content-Disposition: form-data; name=\"");
                            multiData.append(pair.getName());
                            multiData.append("\"");
                            multiData.append("\r\n");

                            multiData.append("\r\n");
                            multiData.append(pair.getValue());
                            multiData.append("\r\n");

                            multiData.append("--");
                            multiData.append(boundary);
                            multiData.append("\r\n");
                        }
                        // Field names and values are written raw, in the platform default charset,
                        // with no escaping of quotes or CRLF.
                        baos.write(multiData.toString().getBytes());

                        // ファイルデータを積む
                        multiData.delete(0, multiData.length());
                        // The file part is added only when fileData has at least one byte. It
                        // carries no Content-Type line of its own.
                        if (fileData != null) {
                            if (fileData.length > 0) {
                                multiData.append(String.format("Content-Disposition: form-data; name=\"%s\"; ",
                                        tmpFileKey));
                                multiData.append("filename=\"").append(tmpFileName).append("\"\r\n");
                                multiData.append("\r\n");
                                baos.write(multiData.toString().getBytes());
                                baos.write(fileData);
                            }
                        }

                        // データ終了
                        baos.write(("\r\n" + "--" + boundary + "--" + "\r\n").getBytes());
                        // With no fields and no file, the body is "--B\r\n" followed by
                        // "\r\n--B--\r\n".
                        postBinary = baos.toByteArray();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // If building fails, postBinary stays null and sendPostData then writes no
                        // body, but the request still goes out.
                        postBinary = null;
                    } finally {
                        if (baos != null) {
                            baos.close();
                        }
                    }
                } else {
                    // URLエンコードの場合
                    header.put("Content-Type", "application/x-www-form-urlencoded;");

                    // Each name and value is form-encoded as UTF-8. Example: pairs (a,"x y") and
                    // (b,"") become "a=x+y&b=".
                    StringBuffer resultDataBuffer = new StringBuffer();
                    for (NameValuePair pair : dstBinaryList) {
                        String nameEnc = URLEncoder.encode(pair.getName(), "UTF-8");
                        String valueEnc = URLEncoder.encode(pair.getValue(), "UTF-8");

                        resultDataBuffer.append(nameEnc);
                        resultDataBuffer.append("=");
                        resultDataBuffer.append(valueEnc);
                        resultDataBuffer.append("&");
                    }
                    // Removes the '&' left after the last pair. With no pairs the body is empty,
                    // not null.
                    if (resultDataBuffer.length() != 0) {
                        resultDataBuffer.delete(resultDataBuffer.length() - 1, resultDataBuffer.length());
                    }
                    postBinary = resultDataBuffer.toString().getBytes();
                }

                // The busy check comes after the body is built, so a refused request has still
                // done that work.
                if (true == this.connectionFlg_) {
                    response.returnCode = -1;
                    return response;
                }

                connect = getClient(tmpUrl, METHOD_POST);
                if (null == connect) {
                    response.returnCode = -1;
                    return response;
                }

                // The Authorization header goes into the map before the loop below applies all
                // headers to the connection.
                setBasicAuth(siteBasicUser, siteBasicPwd, tmpUrlHost, tmpPostNo, header);

                this.connectionFlg_ = true;
                this.cancelFlg_ = false;
                this.postConnection_ = connect;

                for (String key : header.keySet()) {
                    connect.setRequestProperty(key, header.get(key));
                }

                connect.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
                connect.setReadTimeout(tmpTimeout * DIVISION_MILLIISEC_TO_SEC);
            }

            try {
                connect.connect();
            } catch (Throwable t) {
                synchronized (this) {
                    setConnectErrorCode(connect, response, t);
                    return response;
                }
            }

            // The body must be written before setResultData calls getResponseCode(), because the
            // request is sent only when the output is closed.
            sendPostData(connect, postBinary, response);
            setResultData(connect, response);

            // コネクションクローズ
            synchronized (this) {
                abortConnection();

                // As in get, a cancel after the connection was recorded discards the whole result.
                if (cancelFlg_ == true) {
                    // キャンセルがかかっていたら、、、
                    response.returnCode = -1;
                    response.responseHeader = null;
                    response.responseHeaderString = null;
                    response.responseBody = null;
                }
                return response;
            }
        } catch (Throwable t) {
            // Unhandled failures return null instead of a response object.
            t.printStackTrace();
            return null;
        }
    }
}
