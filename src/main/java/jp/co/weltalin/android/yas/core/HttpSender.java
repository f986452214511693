package jp.co.weltalin.android.yas.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a log payload and returns the HTTP status, or -1 when no answer came. The system property
 * "yas.endpoint" (scheme and host, e.g. http://localhost:8080) replaces the scheme and host of
 * the URL, so the logs can go to a log server on this machine.
 */
class HttpSender {
    static final String ENDPOINT_PROPERTY = "yas.endpoint";
    private static final int TIMEOUT_MILLIS = 10000;

    static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    static boolean isClientError(int status) {
        return status >= 400 && status < 500;
    }

    int send(String url, Map<String, String> headers, String payload) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream body = isSuccess(status) ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                body.close();
            }
            return status;
        } catch (IOException e) {
            Logger.logError("ログの送信に失敗しました。");
            Logger.logStackTrace(e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String resolve(String url) {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return endpoint + (path < 0 ? "" : url.substring(path));
    }
}
