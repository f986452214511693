/*
 * Entry point for HTTP calls. The two shorter overloads fill in null for the body and then for the
 * listener, and all calls end in sendRequest. sendRequest checks the INTERNET permission and hands
 * an HttpUrlConnectionRequest to HttpRequestExecutor.
 */
package http;

import android.content.Context;

import java.util.Map;

import app.util3.AdLogger;
import app.util3.PermissionUtil;
import listener.RequestListener;

public final class HttpSender {
// CHECKSTYLE:OFF

    public static HttpResponse2 send(Context context, int method, String url, Map<String, String> headers) {
        return sendWithBody(context, method, url, headers, null);
    }

    public static HttpResponse2 sendWithBody(Context context, int method, String url, Map<String, String> headers, String body) {
        return sendRequest(context, method, url, headers, body, null);
    }

    public static HttpResponse2 sendRequest(Context context, int method, String url, Map<String, String> headers, String body, RequestListener listener) {

        // Without the permission nothing is sent and the caller gets null, the same result as a
        // null URL.
        if (!PermissionUtil.hasInternetPermission(context)) {
            AdLogger.warn("Failed to request." );
            AdLogger.warn("Missing permission: INTERNET" );
            return null;
        }

        HttpRequestExecutor executor = new HttpRequestExecutor(
                new HttpUrlConnectionRequest(method, url, headers, body),
                listener
        );
        return executor.execute();
    }
}
