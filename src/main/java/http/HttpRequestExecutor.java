/*
 * Runs one HTTP exchange by calling the steps of a RequestStages object in a fixed order. The
 * connection is opened, headers, method, timeouts and body are set, and the request is sent.
 * Status, headers and body are then read before the response is built. An optional listener is
 * called just before sending and again after the connection step.
 */
package http;

import app.util3.AdLogger;
import listener.RequestListener;

public class HttpRequestExecutor {

    /**
     * リクエストライフサイクル
     */

    private RequestStages request;

    private RequestListener listener;

    public HttpRequestExecutor(RequestStages request, RequestListener listener) {

        this.request = request;
        this.listener = listener;
    }

    public HttpResponse2 execute() {

        request.logStart();

        String url = request.openConnection();
        // A null URL ends the exchange before anything is logged or sent, and the caller gets
        // null.
        if (url == null) {
            return null;
        }

        AdLogger.debug("[ START HTTP REQUEST ]");
        AdLogger.debug("Request URL : " + url);

        AdLogger.debug("[ HTTP HEADER ]");
        request.setRequestHeaders();
        request.configure();

        AdLogger.debug("[ HTTP BODY ]");
        request.writeBody();

        if (listener != null) {
            listener.beforeRequest();
        }

        request.request();

        AdLogger.debug("[ HTTP RESPONSE ]");
        // Besides logging, these two calls read and cache the status code and message that
        // toResponse later copies, so the built response needs them.
        AdLogger.debug("HTTP Response Code : " + request.getResponseCode());
        AdLogger.debug("HTTP Response Message : " + request.getResponseMessage());
        request.readHeaders();
        request.readBody();
        request.closeConnection();

        if (listener != null) {
            listener.afterRequest();
        }

        return request.toResponse();
    }
}
