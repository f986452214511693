/*
 * Sends one UTF-8 request body by HTTP POST and returns the response body as text. post checks its
 * inputs and opens an HttpURLConnection with the configured timeout. It adds the caller's headers
 * and, unless MFN.enableKeepAlive is set, a Connection: close header. Then it writes the body and
 * reads whichever stream fits the status code. Success codes return the body, 400, 403, 404 and
 * 500 return the error body after logging it, and other codes and I/O failures return null.
 */
package jp.co.weltalin.android.mfn;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

final class HttpPoster {
    /**
     * Milliseconds, as HttpURLConnection takes them; zero means no limit.
     */
    private int timeout;

    HttpPoster(int timeout) {
        this.timeout = timeout;
    }

    /**
     * HTTP POSTリクエストを実行します。
     *
     * @param strUrl POSTするURL
     * @param additionalHeaders リクエストヘッダーに付加する文字列(key-value形式)
     * @param content リクエストボディ
     * @return レスポンスボディ
     */
    String post(String strUrl, Map<String, String> additionalHeaders, String content) {
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        String responseText = null;

        if (strUrl == null || strUrl.isEmpty()) {
            DebugLog.warn("リクエストを中止しました。URLが正しくありません: " + strUrl);
            return null;
        }
        DebugLog.info("request url=" + strUrl);

        if (content == null || content.isEmpty()) {
            DebugLog.warn("リクエストを中止しました。リクエストボディが正しくありません。" + content);
            return null;
        }

        OutputStream os = null;
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Uses the UTF-8 byte count, not the character count: a body of "é" is 1 character but
            // 2 bytes, and a mismatch would make the write fail.
            connection.setFixedLengthStreamingMode(content.getBytes("UTF-8").length);
            // Both the connect phase and each read are bounded by this value.
            connection.setConnectTimeout(this.timeout);
            connection.setReadTimeout(this.timeout);

            if (additionalHeaders != null) {
                for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                    DebugLog.info("http header key=" + e.getKey() + ",value=" + e.getValue());
                }
            }
            // Asks the server to close the connection after this exchange instead of keeping it
            // open for reuse.
            if (!MFN.enableKeepAlive) {
                connection.setRequestProperty("Connection", "close");
            }
            connection.connect();
            try {
                DebugLog.info("request body=" + content);
                os = new BufferedOutputStream(connection.getOutputStream());
                os.write(content.getBytes("UTF-8"));
                os.flush();
            } catch (IOException e) {
                DebugLog.warn("リクエストを中止しました。リクエストボディの変換に失敗しました", e);
                // Returning here still runs both finally blocks, closing the stream and then
                // disconnecting.
                return null;
            } finally {
                if (os != null) {
                    // An IOException from close goes to the outer catch, which logs it and returns
                    // null.
                    os.close();
                }
            }
            final int responseCode = connection.getResponseCode();
            DebugLog.info("responseCode=" + responseCode);
            // A code not listed here, such as 401 or 503, leaves responseText null.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_NO_CONTENT:

                    bis = new BufferedInputStream(connection.getInputStream());
                    responseText = readStream(bis);
                    DebugLog.info("リクエスト成功: " + responseText);
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    // The caller gets this error body as a non-null result, so a non-null return
                    // alone does not mean success.
                    bis = new BufferedInputStream(connection.getErrorStream());
                    responseText = readStream(bis);
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            DebugLog.warn("通信に失敗しました。APIサーバから正常なレスポンスが得られませんでした: " + responseText);
                            break;
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            DebugLog.warn("通信に失敗しました。設定したappidに間違いがないか確認してください: " + responseText);
                            break;
                    }
                    break;
            }
        } catch (IOException ioException) {
            DebugLog.warn("通信に失敗しました。", ioException);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ioException) {
                    // no operation
                }
            }
            if (connection != null) {
                // Runs on every path once a connection object exists, including early returns and
                // failures.
                connection.disconnect();
            }
        }
        return responseText;
    }

    /**
     * InputStreamの内容を文字列に変換します。
     *
     * @param is 変換対象のInputStream
     * @return InputStreamを変換した文字列
     */
    private String readStream(final InputStream is) throws IOException {
        final StringBuilder builder = new StringBuilder();
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        for (; ; ) {
            String line = bufferedReader.readLine();
            if (line == null) {
                break;
            }
            // Line terminators are dropped, so a multi-line body comes back as one joined line.
            builder.append(line);
        }
        return builder.toString();

    }
}
