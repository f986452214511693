/*
 * Implements the RequestStages steps on top of HttpURLConnection, so that HttpRequestExecutor can
 * drive one request through them. openConnection creates the connection that the later steps use,
 * so it must run first. The send and read steps cache the status, message, headers and body in
 * fields, and toResponse copies those fields into an HttpResponse2. Failures in most steps are
 * logged and swallowed, which leaves the matching field at its default. Each instance serves a
 * single request, because its fields and connection are never reset.
 */
package http;

import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import app.util3.AdLogger;
import app.util3.TextMasker;

public class HttpUrlConnectionRequest implements RequestStages {

    /**
     * In configure, 1 selects GET and 2 selects POST; any other value leaves the connection's
     * default method, GET.
     */
    private int method = 0;

    private String url = null;

    private Map<String, String> requestHeaders = null;

    private String requestBody = null;

    /**
     * Holds -1 until getResponseCode succeeds; toResponse passes it on unchanged.
     */
    private int statusCode = -1;

    private String responseMessage = null;

    private Map<String, String> responseHeaders = null;

    private String responseBody = null;

    /**
     * Null until openConnection runs; the header, configure, body, send and read steps use it
     * directly.
     */
    private HttpURLConnection connection = null;

    public HttpUrlConnectionRequest( int method, String url, Map<String, String> headers, String body) {

        this.method = method;
        this.url = url;
        requestHeaders = headers;
        requestBody = body;
    }

    @Override
    public void logStart() {
        AdLogger.debug("HTTP Request with : HttpURLConnection");
    }

    @Override
    public String openConnection() {

        // A null URL returns null, which stops the executor before any other step.
        if (this.url == null) {
            return null;
        }

        URL url;
        try {
            url = new URL(this.url);

        } catch (MalformedURLException e) {
            AdLogger.error("Invalid request URL : " + this.url);
            AdLogger.error(e.toString());
            return null;
        }

        try {
            // Both branches yield an HttpURLConnection; an HTTPS URL gets the HttpsURLConnection
            // subtype.
            if (URLUtil.isHttpsUrl(this.url)) {
                connection = (HttpsURLConnection)url.openConnection();
            } else {
                connection = (HttpURLConnection)url.openConnection();
            }

        } catch (IOException e) {
            AdLogger.error("Failed to create connect instance");
            AdLogger.error(e.toString());
        }

        // The URL string itself is returned as the success signal that the executor checks and
        // logs.
        return this.url;
    }

    @Override
    public void setRequestHeaders() {

        if (requestHeaders == null) {
            return;
        }

        Set<Map.Entry<String, String>> set = requestHeaders.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();

        while(iterator.hasNext()) {

            Map.Entry<String, String> e = iterator.next();

            try {
                // Errors are caught for each header separately, so one rejected key or value is
                // logged and the remaining headers are still set.
                addHeader(e.getKey(), e.getValue());

            } catch (IllegalArgumentException ex) {
                AdLogger.error("Failed to set request header parameter");
                AdLogger.error(e.getKey() + " : " + e.getValue());
            }
        }
    }

    private void addHeader(String key, String value) {

        connection.setRequestProperty(key, value);

        // The real value is already set on the connection. Only the logged copy of an
        // Authorization header is masked, with 15 (KEY_OFFSET 7 plus 8) passed to TextMasker.
        if (key.equals("Authorization")) {
            value = TextMasker.maskText(value,KEY_OFFSET + 8);
        }

        AdLogger.debug(key + " : " + (value == null ? "null" : value));
    }

    @Override
    public void configure() {

        try {
            // 1: GET, 2: POST
            switch (method) {
                case 1:
                    connection.setRequestMethod("GET");
                    break;

                case 2:
                    connection.setRequestMethod("POST");
                    break;

                default:
                    // An unsupported method code is logged as a warning and the connection keeps
                    // GET. The timeouts below are still applied.
                    throw new ProtocolException("Invalid method");
            }

        } catch (ProtocolException e) {
            AdLogger.warn("Failed to init");
            AdLogger.warn(e.toString());
        }

        // Allows 20000 ms each for connecting and for reading.
        connection.setConnectTimeout(1000 * 20);
        connection.setReadTimeout(1000 * 20);
    }

    @Override
    public void writeBody() {

        if (requestBody == null) {
            return;
        }

        try {
            // Output must be enabled before getOutputStream, and getOutputStream itself connects,
            // so the body goes out before request() runs. The writer uses the platform default
            // charset.
            connection.setDoOutput(true);
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(requestBody);
            out.flush();
            out.close();
            AdLogger.debug("body : " + requestBody);

        } catch (IOException e) {
            AdLogger.error("Failed to set request body");
        }
    }

    @Override
    public void request() {

        try {
            // If writeBody has already connected, this call is ignored.
            connection.connect();

        } catch (IOException e) {
            AdLogger.warn("Failed to connect");
            AdLogger.warn(e.toString());
        }
    }

    @Override
    public int getResponseCode() {

        if (connection == null) {
            return -1;
        }

        try {
            // Caching the code here is what lets toResponse report it.
            statusCode = connection.getResponseCode();
            return statusCode;

        } catch (IOException e) {
            AdLogger.warn("Failed to get status code");
            AdLogger.warn(e.toString());
            return -1;
        }
    }

    @Override
    public String getResponseMessage() {

        if (connection == null) {
            return null;
        }

        try {
            responseMessage = connection.getResponseMessage();
            return responseMessage;

        } catch (IOException e) {
            AdLogger.warn("Failed to get message");
            AdLogger.warn(e.toString());
            return null;
        }
    }

    @Override
    public void readHeaders() {

        // The field gets an empty map first, so after this call toResponse never receives null
        // headers, even when the connection returns no header map.
        responseHeaders = new HashMap<>();

        Map<String, List<String>> map = connection.getHeaderFields();
        if (map == null) {
            return;
        }

        Set<String> keys = map.keySet();

        for (String key : keys) {

            // getHeaderField returns only the last value for a name, so repeated headers collapse
            // into one entry.
            String value = connection.getHeaderField(key);
            responseHeaders.put(key, value);
        }
    }

    @Override
    public String readBody() {

        BufferedReader reader = null;

        try {

            StringBuilder buffer = new StringBuilder();
            String result;

            // For error status codes HttpURLConnection throws IOException here. The body then
            // stays null and only a warning is logged.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // readLine strips line breaks, so the lines are joined with no separator: a body with
            // the lines a and b becomes ab.
            while ((result = reader.readLine()) != null) {
                buffer.append(result);
            }

            responseBody = buffer.toString();

        } catch (IOException e) {
            AdLogger.warn("Invalid Response Body");
            AdLogger.warn(e.toString());

        } finally {
            if (reader != null) {
                try {
                    reader.close();

                } catch (IOException e) {
                    AdLogger.warn("Failed to close reader");
                    AdLogger.warn(e.toString());
                }
            }
        }

        // Returns the cached body, or null when reading failed.
        return responseBody;
    }

    @Override
    public void closeConnection() {
        // 切断処理は行いません
    }

    @Override
    public HttpResponse2 toResponse() {

        HttpResponse2 response = new HttpResponse2();

        response.setStatusCode(statusCode);
        // The message is passed along, but HttpResponse2 keeps none of it.
        response.setMessage(responseMessage);
        response.setHeaders(responseHeaders);
        response.setBody(responseBody);

        return response;
    }
}
