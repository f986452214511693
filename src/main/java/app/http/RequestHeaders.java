/*
 * Builds the header map for one HTTP request. The constructor decides once, from the target URL,
 * whether a Cookie header may be sent, and builds the User-Agent from the uid and app version.
 * getHeaders then reads that stored state and assembles a new map on every call.
 */
package app.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.util3.LogTagBuilder;
import app.util3.UrlChecker;

/**
 * 向け先のチェックを行い、CookieおよびUser-Agentのヘッダーを構築する。
 *
 * 向け先によりCookieの付加可否を判定する。
 */
public class RequestHeaders {

    private String cookie = null;
    /**
     * Set only in the constructor from UrlChecker.isOwnDomainUrl, so a Cookie header can never be
     * added for a URL that check rejects.
     */
    private boolean cookieAllowed = false;
    private String userAgent = null;

    public RequestHeaders(String url, String appVersion, String uid) {
        this.cookieAllowed = hasContent(url);

        // Both values must be non-null; if either is missing, userAgent stays null and getHeaders
        // leaves out User-Agent.
        if (null != appVersion && null != uid) {
            this.userAgent = LogTagBuilder.buildTag(uid, appVersion);
        }
    }

    private StringBuilder appendCookie(StringBuilder sb, String value) {
        return appendPair(sb, "A", value);
    }

    /**
     * Writes "key=value; " with a trailing separator, so a cookie value "x" yields "A=x; ". A null
     * builder is passed through as null instead of throwing.
     */
    private StringBuilder appendPair(StringBuilder sb, String key, String value) {
        if (null == sb) {
            return null;
        }
        return sb.append(key).append("=").append(value).append("; ");
    }

    private static boolean hasContent(String url) {
        return UrlChecker.isOwnDomainUrl(url);
    }

    private String buildCookieHeader() {
        StringBuilder sb = new StringBuilder();
        if (null != this.cookie) {
            sb = appendCookie(sb, this.cookie);
        }
        return sb.toString();
    }

    /**
     * Cookie, User-Agent の付加を行い、Headerを取得する。
     * Cookieは向け先が付加可能と判定された場合のみ付加する。
     *
     * @return 各種必要なHeader
     */
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        // Both the URL check and a stored cookie are required. The empty check then guards against
        // an empty built string.
        if (cookieAllowed && null != this.cookie) {
            String headerValue = buildCookieHeader();
            if (!TextUtils.isEmpty(headerValue)) {
                header.put("Cookie", headerValue);
            }
        }

        // An empty User-Agent is treated like a missing one and omitted.
        if (!TextUtils.isEmpty(this.userAgent)) {
            header.put("User-Agent", this.userAgent);
        }

        return header;
    }

}
