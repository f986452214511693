package common;

import java.util.Map;

/**
 * A response of the push framework's subscription API: the HTTP status, the push error code
 * (the HTTP status when the body names none), the body and the headers.
 */
public class SubscriptionResponse {
    public final int statusCode;
    public final int code;
    public final String body;
    public final Map<String, String> headers;

    public SubscriptionResponse(int statusCode, String body, Map<String, String> headers) {
        this(statusCode, statusCode, body, headers);
    }

    public SubscriptionResponse(int statusCode, int code, String body, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.code = code;
        this.body = body;
        this.headers = headers;
    }
}
