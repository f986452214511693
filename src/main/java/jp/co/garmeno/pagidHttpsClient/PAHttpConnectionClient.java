/*
 * Sends one blocking HTTP or HTTPS GET or POST request per call from a worker thread and returns a
 * PAHttpResponse. The response holds a return code (0 done, -1 error or cancel, -2 timeout), the
 * response headers as a map and as text, and the raw body bytes. Each request method checks its
 * arguments with errorChk, splits the URL by hand into scheme, host, port and path, rebuilds a
 * java.net.URI, gathers headers in a map and copies them onto the HttpURLConnection made by
 * getClient. Setup and teardown run under the instance lock, while connect, send and read run
 * outside it so cancel() on another thread can disconnect the live connection and close its
 * streams through abortConnection. connectionFlg_ keeps an instance to one request at a time, and
 * cancelFlg_ tells the finishing request to empty its result.
 */
package jp.co.garmeno.pagidHttpsClient;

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
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PAHttpConnectionClient {
    /**
     * Log tag used by makeHeaderData when a response header arrives with several values.
     */
    private static final String DEBUG_TAG = "test_print";
    private static final boolean DEBUG_PRINT_EXCEPTION_LOG = false;
    private static final boolean DEBUG_PRINT_REQUEST_GET = false;
    private static final boolean DEBUG_PRINT_REQUEST_POST = false;
    private static final boolean DEBUG_PRINT_RESPONSE = false;

    /**
     * HTTPコンテントタイプ定数 URLエンコードのPOST
     */
    public static final int PAHTTP_CONTENT_TYPE_URLENCODED = 0;

    /**
     * HTTPコンテントタイプ定数 マルチパートのPOST
     */
    public static final int PAHTTP_CONTENT_TYPE_MULTIPART = 1;

    /**
     * Matched case-sensitively at the very start of the URL by isHttp and isHttps; their lengths
     * (7 and 8) are where getUrlHost starts reading the host.
     */
    private static final String STR_HTTPS_PROTOCOL = "https://";
    private static final String STR_HTTP_PROTOCOL = "http://";
    /**
     * Chosen by portNoChk when neither the caller nor the URL gives a port.
     */
    private static final int DEFAULT_PORTNO_HTTPS = 443;
    private static final int DEFAULT_PORTNO_HTTP = 80;

    //IndexOf,LastIndexOfで文字列が見つからなかった場合に返る値
    private static final int NOT_FOUND = -1;

    /**
     * Fallbacks for the multipart file part when fileFormKey or fileName is null or empty.
     */
    private static final String DEF_FILE_KEY = "filekey";
    private static final String DEF_FILE_NAME = "file.dat";

    /**
     * Passed to setRequestMethod; getClient also turns on doOutput for POST so a body can be
     * written.
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    //接続タイムアウト（単位:秒）
    private static final int CONNECT_TIMEOUT_SEC = 3;

    //引数で指定するタイムアウトの単位が秒だが、実際使用するメソッドに与える場合は
    //ミリ秒なので調整用に使用
    private static final int DIVISION_MILLIISEC_TO_SEC = 1000;

    //URLセットのPOSTにおいて引数で与えられるPOSTデータを最大この長さでチェック
    private static final int MAX_PARAM_LENGTH_QUERY    = 8192;
    //その他の文字が与えられるパラメータの最大の長さ
    private static final int MAX_PARAM_LENGTH_DEFAULT  = 256;

    private static final boolean IS_INVALID_CERTIFICATE = false;

    /**
     * Connection of the running request, stored just before the lock is released for connect so
     * cancel() can disconnect it; abortConnection clears both fields.
     */
    private HttpURLConnection getConnection_ = null;
    private HttpURLConnection postConnection_ = null;
    /**
     * True from the moment a request publishes its connection until abortConnection; get and post
     * answer -1 without sending while it is true, and cancel() only aborts while it is true.
     */
    private boolean connectionFlg_ = false;
    /**
     * Streams of the running request, stored so cancel() can close them from another thread and
     * unblock a write or read; each is cleared again when the request closes it itself.
     */
    private InputStream inputStreamForCancel_ = null;
    private OutputStream outputStreamForCancel_ = null;
    /**
     * Set by cancel(), reset when a request publishes its connection, and read after the response
     * is read to decide whether the result is emptied.
     */
    private boolean cancelFlg_ = false;


    /**
     * @~English PAHttpConnectionClient Constructor
     *     無し
     *
     * @~Japanese  PAHttpConnectionClient 引数なしコンストラクタ
     *     無し
     *
     */
    public PAHttpConnectionClient() {
        // These assignments restate the default field values, so a new instance starts idle with
        // no connection or stream held.
        try {
            getConnection_ = null;
            postConnection_ = null;
            connectionFlg_ = false;
            inputStreamForCancel_ = null;
            outputStreamForCancel_ = null;
            cancelFlg_ = false;
        }
        catch(Throwable t) {
            t.printStackTrace();

            return;
        }
        finally {
        }

        return;
    }

    //通信の切断
    private void abortConnection() {

        // Returns the instance to idle: clears connectionFlg_ first, disconnects whichever
        // connection is held, then closes the streams. It runs under the instance lock from
        // cancel(), from setConnectErrorCode and at the end of get and post. Disconnecting or
        // closing a stream makes a connect, write or read blocked in the request thread fail with
        // an exception, which the request then records in the response.
        try {
            connectionFlg_ = false;
            if(postConnection_ != null) {
                postConnection_.disconnect();
                postConnection_ = null;
            }
            if(getConnection_ != null) {
                getConnection_.disconnect();
                getConnection_ = null;
            }
            if( outputStreamForCancel_ != null){
                // The output stream is closed in its own try so a failure there still lets the
                // input stream be closed; a failure closing the input stream ends in the outer
                // catch and is ignored.
                try{
                    outputStreamForCancel_.close();
                    outputStreamForCancel_ = null;
                }
                catch( Throwable t ){
                }
            }
            if(inputStreamForCancel_ != null) {
                inputStreamForCancel_.close();
                inputStreamForCancel_ = null;
            }

        }
        catch(Throwable t) {
        }
        finally {

        }

        return;
    }

    //クエリ文字列（key=value&...）をパースしてパラメータリストに追加する
    private boolean addQueryToPostData(ArrayList<NameValuePair> parameterList, String queryString) {

        // Splits a form string into name/value pairs appended to parameterList in input order. A
        // null list fails; a null or empty string adds nothing and succeeds.
        String[] split1Data = null;
        String[] split2Data = null;
        int elementCount = 0;
        int checkEqual = 0;

        try
        {

            if( parameterList  == null ){
                return( false );
            }

            if( queryString  == null ){
                return true;
            }

            if( 0 >= queryString.length() ){
                return true ;
            }

            // Each &-separated piece must hold exactly one '='. For a=1&b=&c&d=e=f&=g, c and d=e=f
            // fail the count check, =g is dropped below because its name is empty, leaving a=1 and
            // b with an empty value; empty pieces from && have no '=' and are skipped too.
            split1Data = queryString.split("&");

            for(int index = 0; index < split1Data.length; index++) {

                checkEqual = countEqual(split1Data[index]);

                //「=」が無い、または2つ以上ある要素は無視
                if(0==checkEqual || 2 <= checkEqual) {
                    continue;
                }

                // String.split drops trailing empty strings, so b= gives one element and takes
                // case 1; with exactly one '=' there are never more than two elements.
                split2Data = split1Data[index].split("=");

                //String格納フォーマットは一つ以上で、最初の要素は必須
                elementCount = split2Data.length;
                if(0<elementCount && null!=split2Data[0] && 0<split2Data[0].length())
                {
                    switch(elementCount) {

                        case 2:
                            parameterList.add(new NameValuePair(split2Data[0],split2Data[1]));
                            break;

                        case 1:
                            parameterList.add(new NameValuePair(split2Data[0],""));
                            break;

                    }
                }
            }

            //ここに来たら正常終了
            return( true );
        }
        catch(Throwable t) {
            t.printStackTrace();

            return( false );
        }
        finally {

        }
    }

    //ヘッダに指定された追加情報を付与する処理
    private boolean addRequestHeader(Map<String, String> header, HashMap<Object, Object> addHeader){

        // Copies the caller's extra headers into the request map, turning null keys or values into
        // empty strings. A key or value that is not a String throws ClassCastException, which is
        // caught and turned into false, so get or post then return -1.
        if( header == null) {
            return( false );
        }

        // A null addHeader means no extra headers and counts as success.
        if( addHeader != null ){

            Iterator<Entry<Object, Object>> iterator = null;
            String key = null;
            String value = null;
            Entry<Object, Object> addHeaderInfo = null;

            try{
                iterator = addHeader.entrySet().iterator();
                while( iterator.hasNext() ){
                    addHeaderInfo = iterator.next();
                    key = (String)addHeaderInfo.getKey();
                    value = (String)addHeaderInfo.getValue();

                    if( key == null) {
                        key = "";
                    }

                    if( value == null) {
                        value = "";
                    }

                    // The request methods put Accept-Encoding, Connection, Host and, when a user
                    // is given, Authorization after this, so a caller entry with exactly the same
                    // key is replaced by theirs.
                    header.put( key, value );

                    addHeaderInfo = null;
                    key = null;
                    value = null;
                }

                iterator = null;
            }
            catch( Throwable t ) {
                t.printStackTrace();

                return( false );
            }
            finally{
            }
        }

        return( true );
    }

    //文字列中の「=」の出現回数をカウントする処理
    private int countEqual(String str) {
        // Counts '=' by repeated indexOf from one past the previous hit. For a=b=c the hits are at
        // 1 and 3, giving 2. The loop also stops once a hit is the last character, since nothing
        // can follow it: for a= the hit at 1 ends the loop with 1.
        if(str == null) {
            return(0);
        }

        String target = "=";
        int count = 0;
        int fromIndex = 0;
        int targetLength = str.length();

        try
        {

            fromIndex = -1;
            do {

                fromIndex = fromIndex + 1;
                fromIndex = str.indexOf(target, fromIndex);
                if( NOT_FOUND == fromIndex ) {
                    break;
                }

                count++;

            }while(fromIndex < targetLength - 1 );


        } catch (Throwable t) {
            t.printStackTrace();
            return( 0 );
        } finally {

        }

        return( count );
    }

    //引数のエラーをチェックする
    //メインスレッドからの呼び出し、URLの形式、各文字列長のいずれかがエラーの場合はfalseを返す
    private boolean errorChk(String bUrl,String query,String content,String user, String pass  ) {

        try{

            //メインスレッド内での処理呼び出しか？
            //メインスレッド内での処理呼び出しの場合は、エラー
            if( true == isMainThread() ) {
                return( false );
            }

            if( (bUrl == null) || (bUrl.equals("")) )
            {
                return( false );
            }
            else{
                if( bUrl.length() >= MAX_PARAM_LENGTH_DEFAULT ){
                    return false;
                }
            }

            if( query != null ){
                if( query.length() >= MAX_PARAM_LENGTH_QUERY ){
                    return false;
                }
            }

            if( content != null ){
                if( content.length() >= MAX_PARAM_LENGTH_DEFAULT ){
                    return false;
                }
            }


            if( user != null ){
                if( user.length() >= MAX_PARAM_LENGTH_DEFAULT ){
                    return false;
                }
            }

            if( pass != null ){
                if( pass.length() >= MAX_PARAM_LENGTH_DEFAULT ){
                    return false;
                }
            }


            //HTTP、HTTPS以外はエラー
            if( true == isHttp( bUrl ) || true == isHttps( bUrl ) )
            {
            }
            else{
                return false;
            }
        }
        catch(Throwable t) {
            t.printStackTrace();
            return( false );
        } finally {

        }

        return( true );
    }

    //GETおよびPOST用に必要なクライアント情報の生成
    private HttpURLConnection getClient(URL url, String method){

        // Opens a connection object without connecting yet, so the caller can still set headers
        // and timeouts. Redirects are not followed, so a 3xx status comes back as the result. Any
        // exception, including one from setSSL or setRequestMethod, gives null, which get and post
        // report as -1.
        try {

            if( true == isHttp( url.toString() ) ){

                HttpURLConnection http = (HttpURLConnection)url.openConnection();
                http.setRequestMethod( method );
                http.setInstanceFollowRedirects(false);
                if( METHOD_POST.equals(method) ){
                    http.setDoOutput( true );
                }

                return( http );
            }
            else if( true == isHttps( url.toString() ) ){

                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                https.setRequestMethod( method );
                https.setInstanceFollowRedirects(false);
                if( METHOD_POST.equals(method) ){
                    https.setDoOutput( true );
                }
                setSSL(https, IS_INVALID_CERTIFICATE );


                return( https );
            }
            else{
                return( null );
            }
        }
        catch( Throwable t ) {
            t.printStackTrace();

            return( null );
        }
        finally {

        }
    }


    //URLからSchemeの文字を取得する
    private String getSchemeStr(String bUrl){

        // Gives the scheme name for the URI constructor, or an empty string when neither prefix
        // matches; on the request paths errorChk has already ruled that out.
        try{
            if( true == isHttp( bUrl ) ){
                return("http");
            }
            else if( true == isHttps( bUrl ) ){
                return("https");
            }
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
        finally {
        }

        return( "" );
    }

    //URLからHost情報のみを取得する処理
    private String getUrlHost(String bUrl){

        int urlSize = 0;
        int start = 0;
        int end = 0;
        int replace = 0;
        int http = 0;
        int https = 0;

        if( bUrl == null ) {
            return("");
        }

        try{

            urlSize = bUrl.length();
            if( STR_HTTP_PROTOCOL.length() > urlSize){
                return("");
            }

            http = bUrl.startsWith(STR_HTTP_PROTOCOL) ? 0 : NOT_FOUND;
            https = bUrl.indexOf(STR_HTTPS_PROTOCOL);

            if(http == NOT_FOUND){
                start =https;
                if( NOT_FOUND == start ){
                    return("");
                }
                start = start + STR_HTTPS_PROTOCOL.length();
            }
            else{
                start = http + STR_HTTP_PROTOCOL.length();
            }

            replace = urlSize;
            end = bUrl.indexOf("/",start);
            if( NOT_FOUND != end){
                replace = end;
            }
            //ポート指定部分は除く
            end = bUrl.lastIndexOf(":", replace - 1);
            if( end >= start && end > Math.max(bUrl.lastIndexOf("]", replace - 1), bUrl.lastIndexOf("@", replace - 1)) ){
                replace = end;
            }

            //Array as bUrl[start:replace]
            bUrl = bUrl.substring( start, replace);

            return( bUrl );
        }
        catch( Throwable t ) {
            t.printStackTrace();

            return( "" );
        }
        finally {

        }
    }


    //URLとHostを指定するだけでURIのPath情報を切り出す
    private String getUrlPath(String bUrl, String hostStr){
        int start = 0;
        int urlSize = 0;

        try{
            // Both request methods pass the host they already parsed, so this lookup only runs for
            // a null host.
            if(hostStr == null){
                hostStr = getUrlHost(bUrl);
            }

            if( hostStr.length() == 0){
                return("");
            }

            start = bUrl.indexOf(hostStr);
            if(start == NOT_FOUND)
            {
                return("");
            }

            start += hostStr.length();
            //ポート指定部分は除く
            if( start < bUrl.length() && bUrl.charAt(start) == ':' ){
                start++;
                while( start < bUrl.length() && Character.isDigit(bUrl.charAt(start)) ){
                    start++;
                }
            }

            urlSize = bUrl.length();
            //Array as bUrl[>=start ]
            bUrl = bUrl.substring( start, urlSize );

            return( bUrl );
        }
        catch( Throwable t ) {
            t.printStackTrace();

            return( "" );
        }
        finally {

        }
    }


    //文字列がHTTPかどうかを判定する
    private boolean isHttp(String str){

        // Case-sensitive prefix test; a string shorter than the prefix makes substring throw,
        // which is caught and read as false.
        if( str == null){
            return( false );
        }

        try
        {
            if (str.substring(0, STR_HTTP_PROTOCOL.length()).equals(STR_HTTP_PROTOCOL))
            {
                return true;
            }

        }
        catch( IndexOutOfBoundsException e ){
            // 何もしない。長さ判定等が面倒なのでtryで処理。

        }
        catch( Throwable t ) {
            t.printStackTrace();

        }
        finally {

        }

        return (false);
    }


    //HTTPSで接続しているかを判定する処理
    private boolean isHttps(String str){

        if( str == null ) {
            return( false );
        }

        try
        {
            if (str.substring(0, STR_HTTPS_PROTOCOL.length()).equals(STR_HTTPS_PROTOCOL))
            {
                return (true);
            }

        }
        catch( IndexOutOfBoundsException e ){
            // 何もしない。長さ判定等が面倒なのでtryで処理。

        }
        catch( Throwable t ) {
            t.printStackTrace();

        }
        finally {

        }

        return( false );
    }




    //メインスレッドでの呼び出しか？の判断処理
    // メインスレッドは戻りTRUE
    private boolean isMainThread(){
        // Compares the calling thread with the main Looper's thread; errorChk refuses requests
        // made there because get and post block until the whole response has been read.
        Thread currentThread = Thread.currentThread();
        Looper looper = Looper.getMainLooper();
        Thread mainThread = looper.getThread();

        return( currentThread.equals( mainThread ) );
    }

    //
    // Timeoutの判断処理
    // Timeout         -> 戻りTRUE
    // Timeout以外     -> 戻りFALSE
    //
    private boolean isTimeout( Throwable e ) {

        // Matches the exact class SocketTimeoutException, so subclasses are not treated as
        // timeouts; the result picks -2 over -1 in the error setters.
        if( e==null )
        {
            return( false );
        }

        try {
            if( SocketTimeoutException.class.equals( e.getClass() ) )
            {
                //タイムアウトの場合処理する。
                return( true );
            }
            else
            {
                //タイムアウト以外の例外発生。
                //特に何もせず処理を継続。
            }
        }
        catch( Throwable t ) {
            t.printStackTrace();

            return( false );
        }
        finally {

        }

        return( false );
    }

    //ヘッダー情報を受信データから登録するメソッド
    private boolean makeHeaderData(Map<String, List<String>> srcMap, StringBuffer dstBuffer , HashMap<Object, Object> dstMap ) {
        // Copies each named response header into dstMap and appends name: value CRLF lines to
        // dstBuffer, ending with one empty CRLF line. Only the first value of a multi-valued
        // header is kept; the rest are only counted in the log. HttpURLConnection lists the status
        // line under a null key, which the check below leaves out. A null srcMap throws into the
        // catch and gives false, and setResultData then stores no headers.
        try {

            for (String key : srcMap.keySet()) {
                if (key == null) {
                    continue;
                }

                List<String> headerValList = srcMap.get(key);

                if ((null != headerValList) && (0 < headerValList.size())) {

                    if (2 <= headerValList.size()) {
                        //値（Cookie等）はログに出さず、件数のみ出力
                        Log.i(DEBUG_TAG, String.format("ResponseHeader's value is multi. name:[%s] count:[%d]", key, headerValList.size()));
                    }

                    String value = headerValList.get(0);

                    if (dstMap != null) {
                        dstMap.put(key, value);
                    }

                    if (dstBuffer != null) {
                        dstBuffer.append(key);
                        dstBuffer.append(": ");
                        dstBuffer.append(value);
                        dstBuffer.append("\r\n");
                    }
                }
            }

            if (dstBuffer != null) {
                dstBuffer.append("\r\n");
            }
        } catch (Throwable t) {
            t.printStackTrace();

            return (false);
        }

        return (true);
    }

    // ポート番号の補正処理
    // 負の値の場合はURLのポート番号、なければスキームの既定値を返す
    //DEFAULT_PORTNO_HTTPS 443
    //DEFAULT_PORTNO_HTTP 80
    private int portNoChk( String bUrl, int portNo ) {

        try {
            if( portNo >= 0 )
            {
                return( portNo );
            }
            else
            {
                if( bUrl == null )
                {
                    return( portNo );
                }
                else if( 0 <= Uri.parse( bUrl ).getPort() )
                {
                    return( Uri.parse( bUrl ).getPort() );
                }
                else if( true == isHttp( bUrl ) )
                {
                    return( DEFAULT_PORTNO_HTTP );
                }
                else if( true == isHttps( bUrl ) )
                {
                    return( DEFAULT_PORTNO_HTTPS );
                }
                else{
                    return( portNo );
                }
            }
        }
        catch ( Throwable t ) {
            t.printStackTrace();

        }
        finally {
        }

        //処理に失敗した場合もPortの値として返す。
        return( portNo );
    }

    // 送信データ（バイト配列）をストリームに書き込む
    private void sendPostData(HttpURLConnection http, byte[] byteAry, PAHttpResponse paishhttpResponse ){
        // Writes the whole prepared body through a DataOutputStream over the connection's output
        // stream, then closes both. The stream is published in outputStreamForCancel_ so cancel()
        // can close it mid-write. A null body writes nothing. Failures go into the response
        // through setReadErrorCode, and post moves on to setResultData either way.
        DataOutputStream dos = null;
        OutputStream os = null;

        if(byteAry==null) {
            return;
        }

        try {
            os = http.getOutputStream();
            outputStreamForCancel_ = os;
            dos = new DataOutputStream(os);
            dos.write(byteAry);
            dos.flush();
        }
        catch (Throwable t) {
            setReadErrorCode( paishhttpResponse, t );
            return;
        }
        finally {
            try {
                if (dos != null) {
                    dos.close();
                }

                if (os != null) {
                    os.close();
                    outputStreamForCancel_ = null;
                }
            }
            catch (Throwable t) {
                setReadErrorCode( paishhttpResponse, t );
                return;
            }
        }

        return;
    }

    //Basic認証情報を新規に設定する
    //Basic認証不要の場合は、ユーザーIDを空と定義
    //Hostが Null or "" の場合 ＞ false
    private boolean setBasicAuth( String user,  String pass, String host, int port, Map<String, String> header ){

        // Puts Authorization: Basic followed by Base64 of user:pass without line breaks; for u and
        // p the bytes of u:p encode to dTpw, giving Basic dTpw. A null or empty user adds nothing
        // and still reports true; a null map, negative port or null or empty host reports false.
        // Both request methods ignore the result.
        String authInfo = "";
        String memberAuthInfo = "";

        if(header == null){
            return false;
        }
        if( port < 0 || host == null)
        {
            return false;
        }

        try
        {

            if( host.length() <= 0)
            {
                return false;
            }

            //ユーザー名が未指定の場合はBasic認証を設定しない
            if( user == null){
                return( true );
            }

            if( user.length() <= 0){
                return( true );
            }

            memberAuthInfo = user + ":" + pass;
            authInfo =  Base64.encodeToString( memberAuthInfo.getBytes(), Base64.NO_WRAP );
            authInfo = "Basic " + authInfo;
            header.put( "Authorization", authInfo );
        }
        catch( Throwable t ) {
            t.printStackTrace();
            return false;
        }
        finally
        {
        }

        return true;
    }

    //通信開始時のエラーコード別の設定処理
    private void setConnectErrorCode( HttpURLConnection http, PAHttpResponse paishhttpResponse, Throwable t ) {

        // Handles a failed connect(): -2 for a socket timeout, -1 for anything else, then
        // abortConnection clears the shared state so the instance can take a new request. Callers
        // hold the instance lock here because abortConnection changes fields cancel() also uses.
        try
        {
            if( paishhttpResponse != null && t != null )
            {
                if( true == isTimeout( t ) )
                {
                    //タイムアウトの場合処理する。
                    paishhttpResponse.returnCode        = -2;
                }
                else
                {
                    //タイムアウト以外の例外発生。
                    paishhttpResponse.returnCode        = -1;
                }

                if(OutOfMemoryError.class.equals(t.getClass())){
                    t.printStackTrace();
                }
            }

            abortConnection();
        }
        catch( Throwable ee ) {
            ee.printStackTrace();
        }
        finally {
        }
    }

    //通信途中のエラーコード別設定処理
    private void setReadErrorCode( PAHttpResponse paishhttpResponse, Throwable t ) {

        // Marks the response failed (-1, or -2 for a socket timeout) and drops headers and body
        // already stored, so data read before the failure is not handed back with an error code.
        // The connection is left as is; the abortConnection at the end of get or post releases it.
        try
        {
            if( paishhttpResponse != null )
            {
                paishhttpResponse.returnCode                = -1;
                paishhttpResponse.responseHeader            = null;
                paishhttpResponse.responseHeaderString  = null;
                paishhttpResponse.responseBody                = null;
                if( t != null ){
                    if( true == isTimeout( t ) )
                    {
                        //タイムアウトの場合処理する。
                        paishhttpResponse.returnCode        = -2;
                    }
                }
            }
        }
        catch( Throwable ee ) {
            ee.printStackTrace();
        }
        finally {
        }
    }

    // ResultData をここでまとめて処理する
    private void setResultData( HttpURLConnection http, PAHttpResponse paishhttpResponse ) {

        // Reads the status and headers, sets returnCode 0, then reads the body to its end into
        // responseBody. The header text begins with the status line, e.g. a space, 200, a space
        // and CRLF, followed by the header lines, and the map gets a Status entry holding the code
        // as text. getResponseCode blocks until the status arrives, so a timeout or a cancel there
        // lands in the outer catch.
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] tmpBuf = null;
        StringBuffer responseHeaderSb = null;
        int responsCode = 0;
        Map<String, List<String>> srcMap = null;
        HashMap<Object, Object> responseHeader = null;

        try
        {
            responseHeaderSb = new StringBuffer();
            responsCode = http.getResponseCode();
            srcMap = http.getHeaderFields();
            responseHeader = new HashMap<Object, Object>();

            //レスポンスコードの格納
            responseHeaderSb.append(String.format(" %d ", responsCode) + "\r\n");
            responseHeader.put("Status", String.valueOf(responsCode));

            if (true == makeHeaderData(srcMap, responseHeaderSb, responseHeader)) {
                paishhttpResponse.responseHeader = responseHeader;
                paishhttpResponse.responseHeaderString = responseHeaderSb.toString();
            }

            srcMap        = null;
            responseHeaderSb = null;

            paishhttpResponse.returnCode                = 0;        //Requesに成功

            // For error statuses such as 404 HttpURLConnection throws IOException from
            // getInputStream; the result then keeps returnCode 0 with the status in the headers
            // and no body.
            try{
                is = http.getInputStream();
                inputStreamForCancel_ = is;
            }
            catch( IOException e )
            {
                //存在しない場合例外
                //通信異常でない場合もあるため、ここでは何もしない
            }

            //入力ストリームが取得できない場合は終了
            if( is == null ){
                return;
            }

            try
            {
                bos = new ByteArrayOutputStream();
                tmpBuf = new byte[ 1024 ];
                int len = 0;
                // read returns -1 at end of stream, which ends the loop; the whole body is
                // gathered in memory before it is stored.
                while(( len = is.read( tmpBuf, 0, tmpBuf.length ) ) > 0 ){
                    bos.write( tmpBuf, 0 , len );
                    tmpBuf = new byte[ 1024 ];
                    len = 0;
                }

                paishhttpResponse.responseBody = bos.toByteArray();
            }
            catch( Throwable t ) {
                setReadErrorCode( paishhttpResponse, t );
            }
            finally {

                //ストリームのクローズ
                if(bos != null){
                    bos.close();
                }

                // Clearing inputStreamForCancel_ after the close keeps a later cancel() or
                // abortConnection from touching a stream that is already closed.
                if(null != is){
                    is.close();
                    inputStreamForCancel_ = null;
                }
            }
        }
        catch( Throwable t ) {
            setReadErrorCode( paishhttpResponse, t );
            return;
        }
        finally {

        }
    }

    /**
     * Called by getClient for each HTTPS connection with the constant IS_INVALID_CERTIFICATE as
     * its flag.
     */
    private void setSSL(HttpsURLConnection https, boolean isInvalidCertificate) throws KeyManagementException, NoSuchAlgorithmException {

        SSLContext sc = SSLContext.getInstance("SSL");

        if (isInvalidCertificate) {
            sc.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {    // 検証するIssuer情報の配列
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {   // クライアント証明書を検証
                    return;
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) {   // サーバ証明書を検証
                    return;
                }
            }}, null);
            https.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {   // Hostnameを検証しない
                    return true;
                }
            });
            https.setSSLSocketFactory(sc.getSocketFactory());   // SSLContxtから得たファクトリを設定
        } else {
            sc.init(null, null, null);
        }
    }


/*******************************************************************************
 *  @功能說明 - 通信の強制取消功能
 *
 *
 *  @~English Request cancel
 *  @param 無し
 *  @return 無し
 *  @^
 *******************************************************************************/
    public void cancel() {
        // Marks the current request canceled and, if one is in flight, disconnects it and closes
        // its streams so the blocked request thread fails and returns. It uses the same lock as
        // request setup and teardown, so it takes effect during connect, send or read, when the
        // lock is free. A cancel made while idle only sets cancelFlg_, which the next request
        // clears when it publishes its connection.
        synchronized (this) {
            cancelFlg_ = true;

            try {
                if(connectionFlg_ == false) {
                    return;
                }
                abortConnection();

            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        } //synchronized
    }

/*******************************************************************************
 *  @功能說明 - GET通信をする
 *
 *
 *  @~English GET request
 *  @param bUrl - 接続先URL（http:// または https://）
 *  @param query - *String型のクエリをセット
 *  @param portNo - ポート番号（負の場合はURLのポート番号、なければスキームの既定値）
 *  @param user - Basic認証のユーザー名
 *  @param pass - Basic認証のパスワード
 *  @param timeout - *レスポンスまでのタイムアウトを指定（単位:秒）
 *  @param addHeader - *Request-Header情報として追加したい情報を指定
 *
 *  @return PAHttpResponse（例外発生時はnull）
 *  @^
 *******************************************************************************/
    public PAHttpResponse get(String bUrl, String query, int portNo, String user, String pass, int timeout, HashMap<Object, Object> addHeader ) {

        String hostStr = "";
        String path = "";
        String schemeStr = "";
        URI uri = null;
        PAHttpResponse paishhttpResponse = null;
        Map<String, String> header = null;
        URL url = null;
        HttpURLConnection http = null;

        try {
            // Everything up to the timeouts is prepared under the lock, so testing and setting
            // connectionFlg_ cannot interleave with cancel() or another request on this instance.
            synchronized (this) {
                paishhttpResponse = new PAHttpResponse();

                //メンバーデータのチェック
                //メインスレッドからの呼び出し確認
                //BaseURL空の場合
                if (false == errorChk(bUrl, query, null, user, pass)) {
                    // Any argument error, including a call from the main thread, returns a
                    // response object with -1 rather than null.
                    paishhttpResponse.returnCode = -1;
                    return (paishhttpResponse);
                }

                //ポート番号が負の場合はURLのポート番号、なければスキームの既定値
                portNo = portNoChk(bUrl, portNo);


                //クエリ文字確認の、nullでの上書き
                if (null == query) {
                    query = "";
                }

                // A negative timeout becomes 0, which HttpURLConnection treats as no read timeout.
                if (timeout < 0) {
                    timeout = 0;
                }

                //URLからホスト名取得
                hostStr = getUrlHost(bUrl);

                //URLからURI情報を取得
                path = getUrlPath(bUrl, hostStr);

                //URLからscheme取得
                schemeStr = getSchemeStr(bUrl);

                //GETクエリ編集
                query = Uri.encode(query, "%&=+;/?:@$,[]");

                // The query was percent-encoded above except for the listed characters; '%' is
                // among them, so an already encoded a=%20 passes unchanged, while a space becomes
                // %20.
                try {
                    //指定のクエリが存在すれば、クエリをセットする

                    if (query == null || query.length() == 0) {
                        uri = new URI(schemeStr, null, hostStr, portNo, path, null, null);
                    } else {
                        uri = new URI(new URI(schemeStr, null, hostStr, portNo, path, null, null).toString() + "?" + query);
                    }
                } catch (URISyntaxException t) {
                    paishhttpResponse.returnCode = -1;
                    return (paishhttpResponse);
                }

                //ヘッダーを初期化
                header = new HashMap<String, String>();

                //追加ヘッダの設定
                if (false == addRequestHeader(header, addHeader)) {
                    paishhttpResponse.returnCode = -1;
                    header = null;
                    return (paishhttpResponse);
                }

                //圧縮なしを指定
                header.put("Accept-Encoding", "identity");
                // Asks for the connection to be closed after this response, matching the
                // disconnect in abortConnection.
                header.put("Connection", "close");

                //Hostヘッダの設定
                url = uri.toURL();
                // Host header with the explicit port from the rebuilt URL, e.g. example:80.
                header.put("Host", url.getHost() + ":" + url.getPort());

                //通信開始しているかのチェック。
                if (true == connectionFlg_) {
                    paishhttpResponse.returnCode = -1;
                    header = null;
                    return (paishhttpResponse);
                }
                //クライアントの作成
                http = getClient(url, METHOD_GET);

                //うまくクライアントが生成できなかった。
                if (null == http) {
                    paishhttpResponse.returnCode = -1;
                    header = null;
                    return (paishhttpResponse);
                }

                //Http認証情報の設定
                setBasicAuth(user, pass, hostStr, portNo, header);

                //通信ステータス更新
                cancelFlg_ = false;
                connectionFlg_ = true;
                getConnection_ = http;


                //ヘッダーの設定
                Set<String> keys = header.keySet();
                Iterator<String> iterator = keys.iterator();
                String key = "";
                while (iterator.hasNext()) {
                    key = iterator.next();
                    http.setRequestProperty(key, header.get(key));
                }
                header = null;
                keys = null;
                iterator = null;
                key = "";

                // The connect timeout is fixed at 3000 ms; the caller's read timeout in seconds
                // becomes milliseconds, e.g. 10 gives 10000.
                http.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
                http.setReadTimeout(timeout * DIVISION_MILLIISEC_TO_SEC);
            }

            //接続（cancelできるようにロック外で実施）
            try {
                http.connect();
            } catch (Throwable t) {
                synchronized (this) {
                    // The error code and state reset happen under the lock because cancel() may be
                    // touching the same fields at that moment.
                    setConnectErrorCode(http, paishhttpResponse, t);
                    return (paishhttpResponse);
                }
            }

            // Runs without the lock so cancel() can close the input stream or disconnect while
            // headers and body are being read.
            setResultData(http, paishhttpResponse);

            synchronized (this) {
                //通信ステータスの復元
                abortConnection();

                // A cancel during connect or read may leave partial data or an error code; any
                // cancel turns the result into -1 with no headers or body.
                if (cancelFlg_ == true) {
                    paishhttpResponse.returnCode = -1;
                    paishhttpResponse.responseHeader = null;
                    paishhttpResponse.responseHeaderString = null;
                    paishhttpResponse.responseBody = null;
                }

                return (paishhttpResponse);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Exceptions not handled above, such as one from uri.toURL, end here and give null
            // instead of a response object.
            return (null);
        }

    }


/*******************************************************************************
 *  @功能說明 - POST通信をする（URLエンコードまたはマルチパートのフォームデータ）
 *
 *
 *  @~English POST request
 *  @param bUrl - 接続先URL（http:// または https://）
 *  @param formData - *String型のPOSTデータをセット
 *  @param query - URLに付与するクエリ
 *  @param portNo - ポート番号（負の場合はURLのポート番号、なければスキームの既定値）
 *  @param user - Basic認証のユーザー名
 *  @param pass - Basic認証のパスワード
 *  @param sendByteAry - マルチパート時に添付するファイルデータ
 *  @param contenType - PAHTTP_CONTENT_TYPE_URLENCODED または PAHTTP_CONTENT_TYPE_MULTIPART
 *  @param fileName - 添付ファイル名
 *  @param fileFormKey - 添付ファイルのフォームキー
 *  @param timeout - *レスポンスまでのタイムアウトを指定（単位:秒）
 *  @param addHeader - *Request-Header情報として追加したい情報を指定
 *
 *  @return PAHttpResponse（例外発生時はnull）
 *  @^
 *******************************************************************************/
    public PAHttpResponse post(String bUrl, String formData, String query, int portNo, String user, String pass, byte[] sendByteAry, int contenType, String fileName, String fileFormKey, int timeout, HashMap<Object, Object> addHeader ) {

        PAHttpResponse paishhttpResponse = null;
        Map<String, String> header = null;
        String hostStr = "";
        String path = "";
        String schemeStr = "";
        URI uri = null;
        URL url = null;
        HttpURLConnection http = null;
        byte[] byteAry = null;

        //Multi用
        StringBuffer stringDataSb = null;
        StringBuffer strBufSb = null;
        ByteArrayOutputStream bos = null;
        String contentType = "";
        String boundary = "";
        ArrayList<NameValuePair> parameterList = null;
        String intFileName = "";
        String intFileFormKey = "";
        //Url Enc用
        String encodedString = "";

        try {
            // Same locked setup as get: arguments, URI and headers are prepared and connectionFlg_
            // is tested and set before the lock is released.
            synchronized (this) {

                paishhttpResponse = new PAHttpResponse();

                //メンバーデータのチェック
                //メインスレッドからの呼び出し確認
                if (false == errorChk(bUrl, formData, query, user, pass)) {
                    // errorChk receives formData in its query slot and the URL query in its
                    // content slot, so form data may reach 8191 characters while the URL query
                    // stays under 256.
                    paishhttpResponse.returnCode = -1;
                    return (paishhttpResponse);
                }

                //ポート番号が負の場合はURLのポート番号、なければスキームの既定値
                portNo = portNoChk(bUrl, portNo);

                //クエリ文字確認の、nullでの上書き
                if (null == formData) {
                    // A null form string becomes empty, so addQueryToPostData adds no pairs and
                    // the body holds only the frame of the chosen content type.
                    formData = "";
                }

                if (timeout < 0) {
                    timeout = 0;
                }


                //URLからHostの文字列を取得
                hostStr = getUrlHost(bUrl);

                //URLからURI情報を取得
                path = getUrlPath(bUrl, hostStr);

                //URLからscheme取得
                schemeStr = getSchemeStr(bUrl);

                //クエリ編集
                query = Uri.encode(query, "%&=+;/?:@$,[]");

                // Uri.encode returns null for a null query, which the check below treats as no
                // query; otherwise the URI is built as in get.
                try {
                    if (query == null || query.length() == 0) {
                        uri = new URI(schemeStr, null, hostStr, portNo, path, null, null);
                    } else {
                        uri = new URI(new URI(schemeStr, null, hostStr, portNo, path, null, null).toString() + "?" + query);
                    }
                } catch (URISyntaxException t) {
                    paishhttpResponse.returnCode = -1;
                    return (paishhttpResponse);
                }


                header = new HashMap<String, String>();

                //追加ヘッダの設定
                if (false == addRequestHeader(header, addHeader)) {
                    paishhttpResponse.returnCode = -1;
                    header = null;
                    return (paishhttpResponse);
                }

                //圧縮なしを指定
                header.put("Accept-Encoding", "identity");
                header.put("Connection", "close");

                //Hostヘッダの設定
                url = uri.toURL();
                header.put("Host", url.getHost() + ":" + url.getPort());

                // The form string is parsed into pairs once and then written either as multipart
                // parts or as a URL-encoded body.
                String queryString = formData;
                parameterList = new ArrayList<NameValuePair>();

                if (false == addQueryToPostData(parameterList, queryString)) {
                    paishhttpResponse.returnCode = -1;
                    header = null;
                    return (paishhttpResponse);
                }


                //コンテントタイプがマルチパートの場合
                if (PAHTTP_CONTENT_TYPE_MULTIPART == contenType) {

                    //バウンダリー情報生成
                    boundary = "------" + (Calendar.getInstance().getTimeInMillis() / 1000);

                    //コンテンタイプ情報をセット
                    contentType = "multipart/form-data; boundary=" + boundary;
                    // The boundary built above is six dashes plus the current time in whole
                    // seconds, e.g. ------123456789 for 123456789 seconds, and the same text
                    // separates every part below.
                    header.put("Content-Type", contentType);


                    bos = null;
                    try {
                        //file情報などがない可能性あり
                        bos = new ByteArrayOutputStream();
                        // Body layout: --B CRLF, then per pair a Content-Disposition line, an
                        // empty line, the value, CRLF and --B CRLF; then the optional file part;
                        // then CRLF --B-- CRLF. For a=1 without a file the lines are --B, the
                        // Content-Disposition line for a, empty, 1, --B, empty and --B--.
                        strBufSb = new StringBuffer("--");
                        strBufSb.append(boundary);
                        strBufSb.append("\r\n");

                        //パラメータ情報（Query String）の
                        for (NameValuePair nvPair : parameterList) {
                            strBufSb.append("Content-Disposition: form-data; name=\"");
                            strBufSb.append(nvPair.getName());
                            strBufSb.append("\"\r\n");
                            strBufSb.append("\r\n");
                            strBufSb.append(nvPair.getValue());

                            strBufSb.append("\r\n");

                            strBufSb.append("--");
                            strBufSb.append(boundary);
                            strBufSb.append("\r\n");
                        }

                        stringDataSb = new StringBuffer();
                        stringDataSb.append(strBufSb.toString());
                        // Names and values go in as written, with no escaping, converted to bytes
                        // with the platform default charset.
                        bos.write(stringDataSb.toString().getBytes());
                        strBufSb.delete(0, strBufSb.length());

                        //fileが添付されている場合は、適切な処理
                        if ((sendByteAry != null) && (0 < sendByteAry.length)) {

                            // A null or empty file name or form key falls back to file.dat and
                            // filekey.
                            intFileName = (null != fileName) ? fileName : DEF_FILE_NAME;
                            if( intFileName.length() <= 0){
                                //ファイルネームが、ない場合は
                                intFileName = DEF_FILE_NAME;
                            }

                            intFileFormKey = (null != fileFormKey) ? fileFormKey : DEF_FILE_KEY;
                            if( intFileFormKey.length() <= 0){
                                //フォームキーが、ない場合は
                                intFileFormKey = DEF_FILE_KEY;
                            }

                            stringDataSb = new StringBuffer();
                            // The file part has a Content-Disposition line and an empty line but
                            // no Content-Type line, and the file bytes are followed straight by
                            // the closing CRLF and final boundary.
                            stringDataSb = stringDataSb.append(String.format("Content-Disposition: form-data; name=\"%s\"; ", intFileFormKey));

                            stringDataSb.append("filename=\"").append(intFileName).append("\"\r\n");
                            stringDataSb.append("\r\n");

                            bos.write(stringDataSb.toString().getBytes());
                            bos.write(sendByteAry);
                        }

                        strBufSb.append("\r\n--");
                        strBufSb.append(boundary);
                        strBufSb.append("--\r\n");

                        stringDataSb = new StringBuffer();
                        stringDataSb.append(strBufSb.toString());
                        bos.write(stringDataSb.toString().getBytes());

                        byteAry = bos.toByteArray();
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                        paishhttpResponse.returnCode = -1;
                        return (paishhttpResponse);
                    }
                    finally {
                        if (null != bos) {
                            bos.close();
                        }
                        bos = null;
                        strBufSb = null;
                        stringDataSb = null;
                    }
                }
                //ContentType URLEncodeの場合、Queryをエンコードする
                else {

                    // This Content-Type value is sent as written, trailing semicolon included, and
                    // the body below matches it.
                    header.put("Content-Type", "application/x-www-form-urlencoded;");

                    //URL encode形式にデータ整形
                    strBufSb = new StringBuffer();
                    for (NameValuePair nvPair : parameterList) {

                        // Names and values are encoded as UTF-8 with space as +, and each pair is
                        // followed by &. For a=1&b=x y the body becomes a=1&b=x+y once the last &
                        // is removed below.
                        String nameEnc = URLEncoder.encode(nvPair.getName(), "UTF-8");
                        String valueEnc = URLEncoder.encode(nvPair.getValue(), "UTF-8");

                        strBufSb.append(nameEnc);
                        strBufSb.append("=");
                        strBufSb.append(valueEnc);
                        strBufSb.append("&");
                    }

                    // An empty pair list leaves an empty body, which is still a non-null array, so
                    // sendPostData opens the output stream and writes zero bytes.
                    if (0 != strBufSb.length()) {
                        strBufSb.delete(strBufSb.length() - 1, strBufSb.length());
                    }

                    encodedString = strBufSb.toString();
                    byteAry = encodedString.getBytes();
                }

                //通信が実施しているか否かのチェック。
                if (true == connectionFlg_) {
                    paishhttpResponse.returnCode = -1;
                    //通信ができる状態ではない。
                    header = null;
                    return (paishhttpResponse);
                }

                //httpクライアントの作成
                http = getClient(url, METHOD_POST);

                //うまくクライアントが生成できなかった。
                if (null == http) {
                    paishhttpResponse.returnCode = -1;
                    header = null;
                    return (paishhttpResponse);
                }

                //Http認証情報の設定
                setBasicAuth(user, pass, hostStr, portNo, header);

                //通信ステータス更新
                cancelFlg_ = false;
                // As in get, cancelFlg_ is reset and the connection is published before the lock
                // is dropped so cancel() can reach it.
                connectionFlg_ = true;
                postConnection_ = http;

                //ヘッダーの設定
                Set<String> keys = header.keySet();
                Iterator<String> iterator = keys.iterator();
                String key = "";
                while (iterator.hasNext()) {
                    key = iterator.next();
                    http.setRequestProperty(key, header.get(key));
                }
                header = null;
                keys = null;
                iterator = null;
                key = "";


                // Same timeouts as get: 3000 ms to connect, the caller's seconds times 1000 for
                // reads.
                http.setConnectTimeout(CONNECT_TIMEOUT_SEC * DIVISION_MILLIISEC_TO_SEC);
                http.setReadTimeout(timeout * DIVISION_MILLIISEC_TO_SEC);
            }


            //接続（cancelできるようにロック外で実施）
            try {
                http.connect();
            } catch (Throwable t) {
                synchronized (this) {
                    // On connect failure the code is set and the state reset under the lock, and
                    // nothing is sent.
                    setConnectErrorCode(http, paishhttpResponse, t);
                    return (paishhttpResponse);
                }
            }

            //データを送信する
            sendPostData(http, byteAry, paishhttpResponse);

            //通信結果の取得
            setResultData(http, paishhttpResponse);

            // sendPostData and setResultData ran without the lock; a send failure marks the
            // response, yet the read still follows. The state is reset here for the next request.
            synchronized (this) {
                //通信終了したため、初期化
                abortConnection();

                // Any cancel during connect, send or read turns the result into -1 with no headers
                // or body.
                if (cancelFlg_ == true) {
                    paishhttpResponse.returnCode = -1;
                    paishhttpResponse.responseHeader = null;
                    paishhttpResponse.responseHeaderString = null;
                    paishhttpResponse.responseBody = null;
                }

                return (paishhttpResponse);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Exceptions not handled above, such as from uri.toURL or URLEncoder, end here and
            // give null instead of a response object.
            return (null);
        }

    }



}
