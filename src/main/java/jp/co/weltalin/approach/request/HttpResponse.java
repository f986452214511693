/*
 * Mutable holder for one HTTP result filled in by HttpRequest: the raw body bytes, the
 * connection's header map and the status code.
 */
package jp.co.weltalin.approach.request;

import java.util.Map;

public class HttpResponse {

    private byte[] mBody = null;
    private Map mHeaders = null;
    private int mStatus;

    public byte[] getBody() {
        return mBody;
    }

    /**
     * Decodes with the platform default charset; before setBody, mBody is null and this throws
     * NullPointerException.
     */
    public String getBodyString() {
        return new String(mBody);
    }

    public int getStatus() {
        return mStatus;
    }

    public Map getmHeaders() {
        return mHeaders;
    }

    public void setBody(byte[] body) {
        this.mBody = body;
    }

    public void setHeaders(Map headers) {
        this.mHeaders = headers;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }
}
