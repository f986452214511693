/*
 * Plain holder for the status code, header map and body of a finished HTTP exchange; any message
 * passed to it is dropped.
 */
package http;

import java.util.Map;

public class HttpResponse2 {

    /**
     * Stays -1 when no status code could be read.
     */
    private int statusCode = -1;

    private Map<String, String> headers = null;

    private String body = null;

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setMessage(String message) {
        // メッセージは保持しません
    }
}
