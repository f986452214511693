/*
 * Describes one request for HttpClient: the URL, method and timeouts are fixed at construction,
 * while headers and body can be set afterwards.
 */
package jp.co.lorrara.networkreachability.throughput.utils;

import java.util.HashMap;
import java.util.Map;

import jp.co.lorrara.networkreachability.task.TaskUtils;

public final class HttpRequest2 {
    
    public final String url;
    public final boolean isGet;
    public final boolean isPost;
    public final int connectionTimeout;
    public final int readTimeout;
    public Map<String, String> headers = null;
    public byte[] body = null;
    
    /**
     * The method is matched ignoring case; anything other than GET or POST throws
     * IllegalArgumentException.
     */
    public HttpRequest2(final String url, final String method, int connectionTimeout, int readTimeout) {
        this.url = url;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        if (TaskUtils.equalsIgnoreCaseSafe(method, "GET")) {
            isGet = true;
            isPost = false;
        } else if (TaskUtils.equalsIgnoreCaseSafe(method, "POST")){
            isGet = false;
            isPost = true;
        } else {
            throw new IllegalArgumentException("invalid mathod");
        }
    }
    
    /**
     * throw null raises a NullPointerException for a key that TaskUtils.isBlank rejects. The map
     * is created on first use, and a repeated key replaces the earlier value.
     */
    public void addHeader(String key, String value) {
        if (TaskUtils.isBlank(key)) {
            throw null;
        }
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }
}
