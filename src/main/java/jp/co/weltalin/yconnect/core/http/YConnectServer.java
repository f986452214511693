package jp.co.weltalin.yconnect.core.http;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The setting that points the sign-in SDK at its server. The SDK's URLs name the production
 * hosts; when the system property "yconnect.server" (or {@link #setBaseUrl}) gives a base URL such
 * as http://127.0.0.1:8089, every request to a sign-in host goes there instead, path and query
 * kept.
 */
public final class YConnectServer {

    public static final String PROPERTY = "yconnect.server";
    private static volatile String baseUrl;

    private YConnectServer() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : System.getProperty(PROPERTY);
    }

    /** The URL to send a request for url to. */
    public static String resolve(String url) {
        String base = getBaseUrl();
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null || !(host.endsWith("weltalin.co.jp") || host.endsWith("yahooapis.jp"))) {
                return url;
            }
            URI target = new URI(base);
            return new URI(target.getScheme(), null, target.getHost(), target.getPort(),
                    null, null, null).toString() + uri.getRawPath()
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")
                    + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : "");
        } catch (URISyntaxException e) {
            return url;
        }
    }
}
