/*
 * Builds and reads deep-link URLs that carry a JSON payload in the `mdl` query parameter.
 * `addQueryStringToDeepLinkUrl` decodes the existing query with `getQueryMap`, merges the caller's
 * extras and a fresh `mdl` JSON from `buildApproachQueryString`, re-encodes it with `buildQuery`,
 * and rebuilds the URL. `extractApproachQueryParams` and `parseApproachQueryString` turn that JSON
 * back into a flat string map. `stripLoginToken` and `extendMdlParam` rewrite the query of an
 * existing Uri.
 */
package jp.co.weltalin.approach.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.weltalin.approach.ApproachLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class URLUtil {
    private static final String TAG = "URLUtil";

    /**
     * The URL is rebuilt from scheme, host and path only, so port, user info and fragment are not
     * carried over.
     */
    public static String addQueryStringToDeepLinkUrl(Uri deeplinkUri, String src, Map<String, String> extras, String done, String referer, int history, String identifier) {
        String scheme = deeplinkUri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            throw new IllegalArgumentException("deeplink is invalid.");
        }
        String host = deeplinkUri.getHost();
        String path = deeplinkUri.getPath();

        Map<String, String> queryData = new HashMap<>();
        // Merge order gives precedence: existing query first, then extras overwrite same-named
        // keys, then `mdl` always overwrites.
        queryData.putAll(getQueryMap(deeplinkUri));

        //extraをqueryDataにマージ
        if (extras != null) {
            queryData.putAll(extras);
        }

        String approachQueryString = buildApproachQueryString(src, done, referer, history, identifier);
        queryData.put("mdl", approachQueryString);
        String queryString = buildQuery(queryData);
        StringBuilder builder = new StringBuilder();
        builder.append(scheme);
        builder.append("://");
        builder.append(host);
        builder.append(path);
        builder.append("?");
        builder.append(queryString);

        return builder.toString();
    }

    public static String buildApproachQueryString(String src, String done, String referer, int history, String identifier) {
        JSONObject json = new JSONObject();
        try {
            // Null or empty identifier, src and done are stored as "", so these keys are always
            // present.
            if (!TextUtils.isEmpty(identifier)) {
                json.put("identifier", identifier);
            } else {
                json.put("identifier", "");
            }

            if (!TextUtils.isEmpty(src)) {
                json.put("src", src);
            } else {
                json.put("src", "");
            }

            if (!TextUtils.isEmpty(done)) {
                json.put("done", done);
            } else {
                json.put("done", "");
            }
            json.put("history", history);

            json.put("referer", referer);
            // A new random `dlid` is generated on each call, so two calls with equal inputs give
            // different JSON.
            json.put("dlid", getUUID());

        } catch (JSONException e) {
            ApproachLogger.e(TAG, "Error creating JSON!", e);
        }
        return json.toString();
    }

    /**
     * Pairs are joined in HashMap iteration order, not insertion order. URLEncoder turns spaces
     * into `+`, so {"a":"x y"} gives `a=x+y`.
     */
    public static final String buildQuery(Map<String, String> queryMap) {
        StringBuilder strBuilder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = queryMap.entrySet();
        Iterator<Map.Entry<String, String>> ite = entrySet.iterator();
        while (ite.hasNext()) {
            Map.Entry<String, String> entry = ite.next();
            String key = "";
            String value = "";
            try {
                key = URLEncoder.encode(entry.getKey(), "utf-8");
                // A null value makes `encode` throw. The key has already been encoded and the
                // value stays "", so the entry is written as `key=`.
                value = URLEncoder.encode(entry.getValue(), "utf-8");
            }
            catch (Exception e) {
                ApproachLogger.e(TAG, "param encode failed.", e);
            }

            if (strBuilder.length() > 0){
                strBuilder.append('&');
            }
            strBuilder.append(key);
            strBuilder.append("=");
            strBuilder.append(value);
        }
        return strBuilder.toString();
    }

    /**
     * Adds or replaces one query key and keeps the rest. Unlike `buildQuery`, null values are
     * written as a bare key without `=`.
     */
    public static Uri extendMdlParam(Uri uri, String key, String value) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        // Scheme, host and path are reused as is, so the fragment and port are dropped here as
        // well.
        Map<String, String> queryMap = getQueryMap(uri);
        queryMap.put(key, value);
        StringBuilder builder = new StringBuilder();
        for(Map.Entry<String, String> element : queryMap.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            try {
                builder.append(URLEncoder.encode(element.getKey(), "UTF-8"));
                if (element.getValue() != null) {
                    builder.append("=");
                    builder.append(URLEncoder.encode(element.getValue(), "UTF-8"));
                }
            } catch(UnsupportedEncodingException e) {
                ApproachLogger.e(TAG, "Error parsing query!", e);
            }
        }
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(scheme);
        resultBuilder.append("://");
        resultBuilder.append(host);
        resultBuilder.append(path);
        resultBuilder.append("?");
        resultBuilder.append(builder.toString());

        return Uri.parse(resultBuilder.toString());
    }

    /**
     * Returns an empty map when there is no `mdl` or its JSON does not parse.
     */
    public static Map<String, String> extractApproachQueryParams(Uri uri) {
        Map<String, String> result = new HashMap<>();
        if(uri != null && uri.getQueryParameter("mdl") != null) {
            String mdlLL = uri.getQueryParameter("mdl");
            result = parseApproachQueryString(mdlLL);
        }
        return result;
    }

    public static Map<String, String> extractApproachQueryParams(Bundle bundle) {
        Map<String, String> result = new HashMap<>();
        if(bundle != null && bundle.getString("mdl") != null) {
            String mdlLL = bundle.getString("mdl");
            result = parseApproachQueryString(mdlLL);
        }
        return result;
    }

    /**
     * Splits the encoded query on `&` and on the first `=`. For example, `a=1&b&c=x%20y=z` gives
     * a→"1", b→null and c→"x y=z". Bare keys are stored undecoded with a null value.
     */
    public static final Map<String, String> getQueryMap(Uri uri) {
        Map<String, String> queryMap = new HashMap<String, String>();
        String query = uri.getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return queryMap;
        }

        String[] params = query.split("&");
        for (String param : params) {
            String[] temp = param.split("=", 2);

            if (temp.length == 1) {
                queryMap.put(temp[0], null);
            } else {
                try {
                    String key = URLDecoder.decode(temp[0], "UTF-8");
                    // URLDecoder also turns `+` into a space, matching how `buildQuery` encodes.
                    String value = URLDecoder.decode(temp[1], "UTF-8");
                    queryMap.put(key, value);
                } catch(UnsupportedEncodingException e) {
                    ApproachLogger.e(TAG, "Error parsing query!", e);
                }

            }
        }
        return queryMap;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * A null `uri` throws inside `uriToJSONObject` and is caught, so the result is false.
     */
    public static boolean hasMdlData(Uri uri) {
        boolean hasMdl = false;
        try {
            JSONObject jsonObject = uriToJSONObject(uri);
            if (jsonObject != null) {
                hasMdl = true;
            }
        } catch (Exception exception) {
            // Do nothing.
        }
        return hasMdl;
    }

    public static boolean isValidURLString(String url) {
        try {
            // `Uri.parse(null)` throws NullPointerException, which yields false. Any string with a
            // scheme is accepted, whatever follows it.
            Uri uri = Uri.parse(url);
            if (uri.getScheme() != null) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /**
     * Only subdomains match, so the bare host "weltalin.co.jp" returns false.
     */
    public static final boolean isYahooDomain(URL url) {
        String host = url.getHost();
        // Suffix check that includes the leading dot, so `a.weltalin.co.jp` matches.
        if (host.endsWith(".weltalin.co.jp")) {
            return true;
        }
        return false;
    }

    private static Map<String, String> parseApproachQueryString(String queryString) {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject json = new JSONObject(queryString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // `getString` coerces numbers to text, so `history` 1 becomes "1". If parsing
                // stops with an error, the entries read so far are still returned.
                String val = json.getString(key);
                result.put(key, val);
            }
        } catch (JSONException e) {
            ApproachLogger.e(TAG, "Error parsing JSON!", e);
        }
        return result;
    }

    public static Uri stripLoginToken(Uri uri) {
        // Runs only when `dltoken` is present, so a lone `snonce` is kept. Each remaining name is
        // re-added with only its first value.
        if (uri.getQueryParameter("dltoken") != null) {
            Uri.Builder builder = uri.buildUpon();
            builder.clearQuery();
            for (String key : uri.getQueryParameterNames()) {
                if (!key.equals("dltoken") && !key.equals("snonce")) {
                    builder.appendQueryParameter(key, uri.getQueryParameter(key));
                }
            }
            uri = builder.build();
        }
        return uri;
    }

    public static JSONObject uriToJSONObject(Uri deeplinkingUri){
        // Returns null when `mdl` is absent, empty or not valid JSON.
        String jsonString = deeplinkingUri.getQueryParameter("mdl");

        JSONObject jsonObject = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                ApproachLogger.d(TAG,"json parse failed.");
            }
            return jsonObject;
        } else {
            return null;
        }
    }
}
