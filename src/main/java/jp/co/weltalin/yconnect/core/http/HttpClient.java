package jp.co.weltalin.yconnect.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The sign-in SDK's HTTP client: one request at a time, redirects not followed, the status,
 * headers and body of the last response kept. Requests go where {@link YConnectServer} points.
 */
public class HttpClient {

    private static final int TIMEOUT_MS = 30000;

    private int statusCode;
    private final HttpHeaders responseHeaders = new HttpHeaders();
    private String responseBody;

    /** GET url with the parameters as its query. */
    public void request(String url, HttpParameters params, HttpHeaders headers) throws IOException {
        send("GET", withQuery(url, params), headers, null, null);
    }

    /** GET of an authorization URL; the redirect it answers with is kept, not followed. */
    public void sendAuthorization(String url, HttpParameters params, HttpHeaders headers) throws IOException {
        request(url, params, headers);
    }

    /** POST of the parameters as a form to an authorization URL. */
    public void sendSession(String url, HttpParameters params, HttpHeaders headers) throws IOException {
        send("POST", url, headers, params != null ? params.toQueryString() : "",
                "application/x-www-form-urlencoded");
    }

    /** POST of a JSON body. */
    public void sendRequest(String url, String jsonBody, HttpHeaders headers) throws IOException {
        send("POST", url, headers, jsonBody, "application/json");
    }

    /** POST of the parameters as a form. */
    public void post(String url, HttpParameters params, HttpHeaders headers) throws IOException {
        send("POST", url, headers, params != null ? params.toQueryString() : "",
                "application/x-www-form-urlencoded");
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public HttpHeaders responseHeaders() {
        return responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String responseBody() {
        return responseBody;
    }

    private static String withQuery(String url, HttpParameters params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params.toQueryString();
    }

    private void send(String method, String url, HttpHeaders headers, String body, String contentType)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(YConnectServer.resolve(url)).openConnection();
        try {
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            statusCode = connection.getResponseCode();
            responseHeaders.clear();
            for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    responseHeaders.put(e.getKey(), e.getValue().get(0));
                }
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? "" : read(in);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
