package app.emg.auth;

import jp.co.weltalin.yconnect.core.api.ApiClientException;

/**
 * The answer to one {@link ApiRequestTask}: the HTTP status (0 when no answer came), the body
 * ("" when there is none) and the error of a failed call (null when the call succeeded).
 */
public class ApiResponse {
    private final int statusCode;
    private final String body;
    private final ApiClientException exception;

    public ApiResponse(int statusCode, String body, ApiClientException exception) {
        this.statusCode = statusCode;
        this.body = body != null ? body : "";
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public ApiClientException getException() {
        return exception;
    }
}
