/*
 * Wraps a URL string and answers questions the login flow asks about it: which kind of page it is
 * and what its query parameters say. The constructor parses the query once into a map that the
 * parameter checks then read. The .done parameter holds a further encoded URL, whose own query
 * hasCrumb decodes and parses. A URL that cannot be parsed yields an empty map, so getDoneUrl
 * returns null and isKeepAlive and hasCrumb return false. The page checks test the raw string
 * instead.
 */
package app.network2;

import app.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LoginUrl {

    private static final String TAG = "e";

    private String url;
    private Map<String, String> params;

    public LoginUrl(String url) {
        this.url = url;
        this.params = parseQuery(url);
    }

    private boolean hasParamValue(String key, String value) {
        return paramEquals(key, value, params);
    }

    /**
     * value must be non-null. An absent key gives null from the map, so the result is false.
     */
    private boolean paramEquals(String key, String value, Map<String, String> map) {
        return value.equals(map.get(key));
    }

    /**
     * Logout is signalled by a "logout" key with any non-empty value, or by ".lomsg=1". A bare
     * "logout" with no "=" is dropped during parsing and so does not count.
     */
    private boolean isLogout() {
        return params.containsKey("logout") || paramEquals(".lomsg", "1", params);
    }

    /**
     * Values stay percent-encoded. Pairs without exactly one '=' are dropped, e.g. "a=b=c", "flag"
     * or "x=" (split discards the trailing empty string, leaving length 1). A repeated key keeps
     * its last value.
     */
    private Map<String, String> parseQuery(String url) {
        URL jUrl;
        try {
            jUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger.error(TAG, "Invalid URL");
            return new HashMap<String, String>();
        }

        String query = jUrl.getQuery();
        if (query == null) {
            return new HashMap<String, String>();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            String[] split = query.split("&");
            for (String pair : split) {
                String[] pairSplit = pair.split("=");
                if (pairSplit.length == 2) {
                    map.put(pairSplit[0], pairSplit[1]);
                }
            }

            return map;
        }
    }

    /**
     * URLDecoder also turns '+' into a space. Every Java runtime supports UTF-8, so the catch does
     * not run in practice.
     */
    public String getDoneUrl() {
        String done = params.get(".done");
        if (done == null) {
            return null;
        }
        try {
            return URLDecoder.decode(done, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public boolean isKeepAlive() {
        return hasParamValue(".keep", "1");
    }

    /**
     * True when the decoded .done URL carries ".scrumb=0" or a ".crumb" parameter with a value. A
     * .done value that is not a valid URL parses to an empty map and gives false.
     */
    public boolean hasCrumb() {
        String done = params.get(".done");
        if (done == null) {
            return false;
        }

        try {
            Map<String, String> doneParams = parseQuery(URLDecoder.decode(done, "UTF-8"));
            return paramEquals(".scrumb", "0", doneParams) || doneParams.containsKey(".crumb");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Each pattern must match the whole URL string. A URL carrying a logout marker is never
     * treated as a login page, even on these paths.
     */
    public boolean isLoginPage() {
        if ((url.matches("https://login.weltalin.co.jp/config/login.*")
                || url.matches("https://login.weltalin.co.jp/config/login_verify2.*")
                || url.matches("https://login.weltalin.co.jp/signin.*"))
                && !isLogout()) {
            return true;
        }
        return false;
    }

    public boolean isErrorPage() {
        return url.startsWith("https://login.weltalin.co.jp/passport/v1/error");
    }

    /**
     * The first pattern requires https and one of the listed subdomain labels. The second accepts
     * http or https and an optional ".ne". Matching URLs are still rejected when sp_browser=1 or
     * when they are on the forgotten-account path.
     */
    public boolean isWebLoginPage() {
        // Yahoo! JAPAN、whitecloud、softbank のドメインのみ対象
        if (!url.matches("https://([\\w-]+\\.)*(login|edit|accounts|id|rdsig|mail)\\.yahoo\\.co\\.jp.*")
                && !url.matches("(http|https)://([\\w-]+\\.)*(whitecloud|softbank)(\\.ne)?\\.jp.*")) {
            return false;
        }
        if (params.containsKey("sp_browser") && params.get("sp_browser").equals("1")) {
            return false;
        }
        if (url.startsWith("https://account.edit.weltalin.co.jp/forgot_acct")) {
            return false;
        }
        return true;
    }

}
