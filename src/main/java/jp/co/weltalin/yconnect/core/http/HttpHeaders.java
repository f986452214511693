package jp.co.weltalin.yconnect.core.http;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Request or response headers (one value a name).
 */
public class HttpHeaders extends LinkedHashMap<String, String> {

    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    /** max-age of Cache-Control in seconds, or null when the response gives none. */
    public Integer getCacheControlMaxAge() {
        String cacheControl = null;
        for (java.util.Map.Entry<String, String> e : entrySet()) {
            if ("Cache-Control".equalsIgnoreCase(e.getKey())) {
                cacheControl = e.getValue();
            }
        }
        if (cacheControl == null) {
            return null;
        }
        Matcher m = MAX_AGE.matcher(cacheControl);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }
}
