/*
 * Blocking HTTP client over HttpURLConnection offering GET and form-encoded POST, each with an
 * optional bearer token. Both build a connection through createURLConnection, record the headers
 * and status, then read the whole body into an HttpResponse, falling back to the error stream when
 * the input stream reports FileNotFoundException. GET returns a 404 as a normal response, while
 * POST rethrows every failure after logging it. Both disconnect and close their streams in
 * finally.
 */
package jp.co.weltalin.approach.request;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.co.weltalin.approach.ApproachLogger;
import jp.co.weltalin.approach.util.URLUtil;

public class HttpRequest {
    private static final String TAG = "HttpRequest";
    // ConnectTimeoutとReadTimeoutの値
    private static final int TIMEOUT = 3000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * Every request starts here; with redirects not followed, a 3xx comes back to the caller as
     * its own status and body rather than the target page.
     */
    protected static HttpURLConnection createURLConnection(String urlStr) throws IOException {
        HttpURLConnection con = null;
        /*  リクエストを投げるURL  */
        URL url;
        url = new URL(urlStr);
        con = (HttpURLConnection) url.openConnection();
        // リダイレクト自動追従しない
        con.setInstanceFollowRedirects(false);
        // キャッシュを無効化
        con.setUseCaches(false);
        // タイムアウトを設定
        con.setReadTimeout(TIMEOUT);
        con.setConnectTimeout(TIMEOUT);

        return con;
    }

    public static HttpResponse request(String urlStr) throws IOException {
        return request(urlStr, null);
    }

    public static HttpResponse requestPost(String urlStr,
                                    Map<String, String> params) throws IOException {
        return requestPost(urlStr, params, null);
    }

    /**
     * Sends urlStr exactly as given, so callers append any query themselves. Headers and status
     * are captured before the body is read because reading can throw for error statuses.
     */
    public static HttpResponse request(String urlStr, String accessToken) throws IOException {
        HttpURLConnection con = null;
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        HttpResponse httpResponse = null;

        con = createURLConnection(urlStr);
        con.setRequestMethod("GET");

        if (accessToken != null) {
            con.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        con.connect();

        httpResponse = new HttpResponse();
        httpResponse.setHeaders(con.getHeaderFields());
        // レスポンスの取得 HTTPステータス等
        int httpStatus = con.getResponseCode();
        httpResponse.setStatus(httpStatus);
        try {
            try {
                // Reads in 8 KB chunks until read returns -1, keeping the full body in memory.
                inputStream = new BufferedInputStream(con.getInputStream());
                outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                httpResponse.setBody(outputStream.toByteArray());
                con.getInputStream().close();
            } catch (FileNotFoundException e) {
                inputStream = new BufferedInputStream(con.getErrorStream());
                outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                httpResponse.setBody(outputStream.toByteArray());
                ApproachLogger.e(TAG, "GET Request failed. Status:" + httpStatus);
                ApproachLogger.d(TAG, "Header:" + httpResponse.getmHeaders().toString()
                        + " Body: " + httpResponse.getBodyString());
                con.getErrorStream().close();
                // Only a 404 is returned as a normal response carrying its error body; any other
                // status that lands here is rethrown after its body is logged.
                if (httpStatus != 404) {
                    throw e;
                }
            } catch (IOException e) {
                ApproachLogger.e(TAG, "GET Request failed.", e);
                if (con.getErrorStream() != null) {
                    con.getErrorStream().close();
                }
                throw e;
            }
            return httpResponse;
        } finally {
            /*  接続解除  */
            if (con != null) {
                // The body bytes have already been copied into httpResponse, so disconnecting and
                // closing here cannot change the returned result.
                con.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Encodes params with URLUtil.buildQuery and sends them as the request body. The body is
     * written and its stream closed before the status is read, because the response only exists
     * once the request has been sent.
     */
    public static HttpResponse requestPost(String urlStr,
                                    Map<String, String> params, String accessToken)
            throws IOException {
        HttpURLConnection con = null;
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        HttpResponse httpResponse = null;

        String entity = URLUtil.buildQuery(params);
        con = createURLConnection(urlStr);

        // setDoOutput has to be set before getOutputStream, which HttpURLConnection refuses to
        // provide otherwise.
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("charset","utf-8");
        con.setRequestProperty("Content-Length", "" + Integer.toString(entity.getBytes().length));
        if (accessToken != null) {
            con.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        OutputStream op = null;
        BufferedWriter bw = null;
        try {
            op = con.getOutputStream();
            bw = new BufferedWriter(new OutputStreamWriter(op, "UTF-8"));
            bw.write(entity);
        } finally {
            if (bw != null) {
                bw.flush();
            }
            if (bw != null) {
                bw.close();
            }
            if (op != null) {
                op.close();
            }
        }
        // getOutputStream has already opened the connection, so this connect call has no further
        // effect.
        con.connect();

        httpResponse = new HttpResponse();
        httpResponse.setHeaders(con.getHeaderFields());
        // レスポンスの取得 HTTPステータス等
        int httpStatus = con.getResponseCode();
        httpResponse.setStatus(httpStatus);
        try {
            inputStream = new BufferedInputStream(con.getInputStream());
            outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            httpResponse.setBody(outputStream.toByteArray());
            con.getInputStream().close();
        } catch (FileNotFoundException e) {
            inputStream = new BufferedInputStream(con.getErrorStream());
            outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            httpResponse.setBody(outputStream.toByteArray());
            ApproachLogger.e(TAG, "POST Request failed. (" + httpStatus + ")");
            ApproachLogger.d(TAG, "Header:" + httpResponse.getmHeaders().toString()
                    + " Body: " + httpResponse.getBodyString());
            con.getErrorStream().close();
            throw e;
        } catch (IOException e) {
            ApproachLogger.e(TAG, "POST Request failed. (" + httpStatus + ")");
            if (con.getErrorStream() != null) {
                con.getErrorStream().close();
            }
            throw e;
        } finally {
            /*  接続解除  */
            if (con != null) {
                con.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return httpResponse;
    }
}
