/*
 * Null-tolerant JSON readers: each one treats a missing key or a JSON null as absent and returns a
 * fallback (false, -1, null or StringConstants.defaultString), while a value of the wrong type
 * still throws JSONException from the strict get call.
 */
package app.util3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static boolean optBoolean(JSONObject json, String key) throws JSONException {
        return !json.isNull(key) && json.getBoolean(key);
    }

    public static double optDouble(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getDouble(key);
        }
        // A stored -1 looks the same as an absent key, so this fallback cannot mark absence where
        // negative values are valid.
        return -1.0d;
    }

    public static int optInt(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getInt(key);
        }
        return -1;
    }

    public static JSONArray optJSONArray(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getJSONArray(key);
        }
        return null;
    }

    public static JSONObject optJSONObject(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getJSONObject(key);
        }
        return null;
    }

    public static String optString(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getString(key);
        }
        // defaultString is null, so a missing key yields null here.
        return StringConstants.defaultString;
    }
}
