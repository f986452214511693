/*
 * Holds one deeplink mapping read from a JSON object: text fields, an integer priority, and a
 * key-to-pattern map built by the inner WebRegexQuery from a JSON array. Instances come from a
 * JSON string, a JSONObject, or by copying another instance together with a concrete Uri. equals
 * and hashCode cover every field, including that Uri and the pattern map, so two mappings
 * differing only in their Uri are unequal.
 */
package jp.co.weltalin.approach.data;

import android.net.Uri;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deeplinkマップクラス
 */
public class DeeplinkMapData {

    /**
     * JSON field names read by the JSONObject constructor; each absent text field becomes null and
     * an absent priority becomes 0.
     */
    static public final String KEY_MAP_ID = "map_id";
    static public final String KEY_DOMAIN = "domain";
    static public final String KEY_IDENTIFIER = "identifier";
    static public final String KEY_STORE_URL = "store_url";
    static public final String KEY_WEB_REGEX = "web_regex";
    static public final String KEY_WEB_REGEX_QUERY = "web_regex_query";
    static public final String KEY_APP_REGEX = "app_regex";
    static public final String KEY_CLIENT_ID = "client_id";
    static public final String KEY_ACTION = "action";
    static public final String KEY_ICON_URL = "icon_url";
    static public final String KEY_LAUNCH = "launch";
    static public final String KEY_NAME = "name";
    static public final String KEY_TAG = "tag";
    static public final String KEY_PRIORITY = "priority";

    private static final String TAG = "DeeplinkMapData";
    private static final long serialVersionUID = 3105547464456295271L;

    private String mMapId;
    private String mDomain;
    private String mIdentifier;
    /**
     * Stays null for instances built from JSON; only the Uri-taking copy constructor sets it.
     */
    private Uri mDeeplink = null;
    private String mStoreUrl;
    private String mWebRegex;
    /**
     * Never null after either public constructor; empty when the JSON has no web_regex_query
     * array.
     */
    private HashMap<String, String> mWebRegexQuery;
    private String mAppRegex;
    private String mAction;
    private String mClientId;
    private String mIconUrl;
    private String mLaunch;
    private String mName;
    private String mTag;
    private int mPriority;

    private DeeplinkMapData() {
        // do nothing.
    }

    /**
     * Parses the string first, so a malformed string surfaces as IllegalArgumentException rather
     * than JSONException. Errors inside the parsed object are also converted by the JSONObject
     * constructor.
     */
    public static DeeplinkMapData createUsingJsonString(String jsonString) {
        JSONObject json;

        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new IllegalArgumentException("json string was broken.");
        }

        return new DeeplinkMapData(json);
    }

    /**
     * Compares priority first, then each nullable field, treating two nulls as equal. The pattern
     * maps are compared by entries only, so a WebRegexQuery and the plain HashMap made by the copy
     * constructor still match when their pairs agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DeeplinkMapData that = (DeeplinkMapData) o;

        if (mPriority != that.mPriority) {
            return false;
        }

        if (mMapId != null ? !mMapId.equals(that.mMapId) : that.mMapId != null) {
            return false;
        }

        if (mDomain != null ? !mDomain.equals(that.mDomain) : that.mDomain != null) {
            return false;
        }

        if (mIdentifier != null ? !mIdentifier.equals(that.mIdentifier) : that.mIdentifier != null) {
            return false;
        }

        if (mDeeplink != null ? !mDeeplink.equals(that.mDeeplink) : that.mDeeplink != null) {
            return false;
        }

        if (mStoreUrl != null ? !mStoreUrl.equals(that.mStoreUrl) : that.mStoreUrl != null) {
            return false;
        }

        if (mWebRegex != null ? !mWebRegex.equals(that.mWebRegex) : that.mWebRegex != null) {
            return false;
        }

        if (mWebRegexQuery != null ? !mWebRegexQuery.equals(that.mWebRegexQuery) : that.mWebRegexQuery != null) {
            return false;
        }

        if (mAppRegex != null ? !mAppRegex.equals(that.mAppRegex) : that.mAppRegex != null) {
            return false;
        }

        if (mAction != null ? !mAction.equals(that.mAction) : that.mAction != null) {
            return false;
        }

        if (mClientId != null ? !mClientId.equals(that.mClientId) : that.mClientId != null) {
            return false;
        }

        if (mIconUrl != null ? !mIconUrl.equals(that.mIconUrl) : that.mIconUrl != null) {
            return false;
        }

        if (mLaunch != null ? !mLaunch.equals(that.mLaunch) : that.mLaunch != null) {
            return false;
        }

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }

        return mTag != null ? mTag.equals(that.mTag) : that.mTag == null;

    }

    public String getAction() {
        return mAction;
    }

    public String getAppRegex() {
        return mAppRegex;
    }

    public String getClientId() {
        return mClientId;
    }

    public Uri getDeeplink() {
        return mDeeplink;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getLaunch() {
        return mLaunch;
    }

    public String getMapId() {
        return mMapId;
    }

    public String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getStoreUrl() {
        return mStoreUrl;
    }

    public String getTag() {
        return mTag;
    }

    public String getWebRegex() {
        return mWebRegex;
    }

    /**
     * Returns the live map, not a copy, so callers that change it also change this object's equals
     * and hashCode results.
     */
    public HashMap<String, String> getWebRegexQuery() {
        return mWebRegexQuery;
    }

    /**
     * Combines every field that equals compares with the usual multiply-by-31 chain, counting a
     * null field as 0, so objects that are equal get the same value.
     */
    @Override
    public int hashCode() {
        int result = mMapId != null ? mMapId.hashCode() : 0;
        result = 31 * result + (mDomain != null ? mDomain.hashCode() : 0);
        result = 31 * result + (mIdentifier != null ? mIdentifier.hashCode() : 0);
        result = 31 * result + (mDeeplink != null ? mDeeplink.hashCode() : 0);
        result = 31 * result + (mStoreUrl != null ? mStoreUrl.hashCode() : 0);
        result = 31 * result + (mWebRegex != null ? mWebRegex.hashCode() : 0);
        result = 31 * result + (mWebRegexQuery != null ? mWebRegexQuery.hashCode() : 0);
        result = 31 * result + (mAppRegex != null ? mAppRegex.hashCode() : 0);
        result = 31 * result + (mAction != null ? mAction.hashCode() : 0);
        result = 31 * result + (mClientId != null ? mClientId.hashCode() : 0);
        result = 31 * result + (mIconUrl != null ? mIconUrl.hashCode() : 0);
        result = 31 * result + (mLaunch != null ? mLaunch.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mTag != null ? mTag.hashCode() : 0);
        // Priority is added last as its raw int value.
        result = 31 * result + mPriority;
        return result;
    }

    /**
     * Reads each field with a fallback instead of requiring it. A JSONException can only come from
     * WebRegexQuery parsing a bad array element, and it is rethrown unchecked.
     */
    public DeeplinkMapData(JSONObject jsonObject) {
        try {
            mMapId = jsonObject.optString(KEY_MAP_ID, null);
            mDomain = jsonObject.optString(KEY_DOMAIN, null);
            mIdentifier = jsonObject.optString(KEY_IDENTIFIER, null);
            mStoreUrl = jsonObject.optString(KEY_STORE_URL, null);
            mWebRegex = jsonObject.optString(KEY_WEB_REGEX, null);
            // Passing null from optJSONArray yields an empty map rather than a null field.
            mWebRegexQuery = new WebRegexQuery(jsonObject.optJSONArray(KEY_WEB_REGEX_QUERY));
            mAppRegex = jsonObject.optString(KEY_APP_REGEX, null);
            mAction = jsonObject.optString(KEY_ACTION, null);
            mClientId = jsonObject.optString(KEY_CLIENT_ID, null);
            mIconUrl = jsonObject.optString(KEY_ICON_URL, null);
            mLaunch = jsonObject.optString(KEY_LAUNCH, null);
            mName = jsonObject.optString(KEY_NAME, null);
            mTag = jsonObject.optString(KEY_TAG, null);
            // A missing priority, or one that cannot be read as a number, gives 0.
            mPriority = jsonObject.optInt(KEY_PRIORITY, 0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Copies every field of deeplinkMapData and sets the concrete deeplink. A null source throws
     * NullPointerException on the first getter call.
     */
    public DeeplinkMapData(Uri uri, DeeplinkMapData deeplinkMapData) {
        mDeeplink = uri;
        mMapId = deeplinkMapData.getMapId();
        mDomain = deeplinkMapData.getDomain();
        mIdentifier = deeplinkMapData.getIdentifier();
        mStoreUrl = deeplinkMapData.getStoreUrl();
        mWebRegex = deeplinkMapData.getWebRegex();
        // Copies the pattern map so later changes to either object's map do not affect the other.
        // Both public constructors leave the source map non-null.
        mWebRegexQuery = new HashMap<String, String>(deeplinkMapData.getWebRegexQuery());
        mAppRegex = deeplinkMapData.getAppRegex();
        mAction = deeplinkMapData.getAction();
        mClientId = deeplinkMapData.getClientId();
        mIconUrl = deeplinkMapData.getIconUrl();
        mLaunch = deeplinkMapData.getLaunch();
        mName = deeplinkMapData.getName();
        mTag = deeplinkMapData.getTag();
        mPriority = deeplinkMapData.getPriority();
    }

    /**
     * Non-static inner class, so it needs an enclosing DeeplinkMapData; the JSONObject constructor
     * supplies it implicitly.
     */
    public class WebRegexQuery extends HashMap<String, String> {
        static public final String KEY_KEY = "key";
        static public final String KEY_PATTERN = "pattern";

        /**
         * Each array element must be an object with string "key" and "pattern" members, otherwise
         * getJSONObject or getString throws JSONException. For example,
         * [{"key":"id","pattern":"\\d+"}] gives {id=\d+}. A repeated key keeps the pattern that
         * appears last.
         */
        public WebRegexQuery(JSONArray jsonArray) throws JSONException {
            super();

            if (jsonArray == null) {
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject webRegexQueryObject = jsonArray.getJSONObject(i);

                this.put(webRegexQueryObject.getString(KEY_KEY), webRegexQueryObject.getString(KEY_PATTERN));
            }
        }
    }
}
