/*
 * Reads back-navigation data from an incoming intent and turns it into an intent that returns the
 * user to where they came from. The constructor parses the intent once through IntentUtil and
 * fills the fields. The other methods only read those fields, except clearHistoryBackIntentData,
 * which rewrites the stored intent's data or extras. A history value of zero picks a back target
 * from "done" or "referer", and that target is either a package name or a URL. Any other history
 * value records only "src".
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import jp.co.weltalin.approach.util.IntentUtil;
import jp.co.weltalin.approach.util.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages a history intent to go back to the last Activity.
 */
public class ApproachHistory {
    private static final String TAG = "ApproachHistory";
    private Context mContext = null;

    // The intent the history was read from
    private Intent mHistoryIntent = null;

    // Stored last Activity's url
    private String mHistorySrcURLStr = null;

    // Stored last Activity's done or referer url
    private String mHistoryBackURLStr = null;

    // Stored last Activity's package name
    private String mHistoryBackPackage = null;

    // Stored last Activity's identifier
    private String mHistoryBackIdentifier = null;

    // Stored last Activity's dlid
    private String mHistoryBackDlid = null;

    public ApproachHistory(Context context, Intent intent) {
        try {
            JSONObject jsonObject = IntentUtil.intentToJSONObject(intent);
            // With no JSON the constructor returns early and every field stays null, including
            // mContext, so getHistoryBackIntent, getDlid and getIdentifier all return null.
            if (jsonObject == null) {
                return;
            }

            // Missing keys default to 0 or the empty string, so getIdentifier and getDlid return
            // "" rather than null once JSON was read. A "history" value that getInt cannot convert
            // throws JSONException and lands in the catch.
            int history = jsonObject.has("history") ? jsonObject.getInt("history") : 0;
            String src = jsonObject.has("src") ? jsonObject.getString("src") : "";
            String done = jsonObject.has("done") ? jsonObject.getString("done") : "";
            String referer = jsonObject.has("referer") ? jsonObject.getString("referer") : "";
            String identifier = jsonObject.has("identifier") ? jsonObject.getString("identifier") : "";
            String dlid = jsonObject.has("dlid") ? jsonObject.getString("dlid") : "";
            mHistoryBackIdentifier = identifier;
            mHistoryBackDlid = dlid;

            mContext = context;
            mHistoryIntent = intent;
            // "done" takes priority over "referer", and the two are tested in opposite order. done
            // counts as a package only if that package is installed, otherwise as a URL. referer
            // counts as a URL only if URLUtil accepts it, otherwise as a package.
            if (history == 0) {
                if (!TextUtils.isEmpty(done)) {
                    if (IntentUtil.isInstalledPackageName(mContext, done)) {
                        mHistoryBackPackage = done;
                    } else {
                        mHistoryBackURLStr = done;
                    }
                } else if (!TextUtils.isEmpty(referer)) {
                    if (URLUtil.isValidURLString(referer)) {
                        mHistoryBackURLStr = referer;
                    } else {
                        mHistoryBackPackage = referer;
                    }
                }
            } else {
                // A non-zero history keeps only src and sets no back target, so
                // getHistoryBackIntent returns null.
                if (!TextUtils.isEmpty(src)) {
                    mHistorySrcURLStr = src;
                }
            }
        } catch (JSONException e) {
            // Every field is reset so that a failed parse looks the same as an intent carrying no
            // history.
            mHistoryIntent = null;
            mHistoryBackPackage = null;
            mHistoryBackURLStr = null;
            mHistorySrcURLStr = null;
            mHistoryBackIdentifier = null;
            mHistoryBackDlid = null;
            ApproachLogger.e(TAG, "Error parsing JSON!", e);
        }
    }

    private boolean isBrowserBackHistory() {
        if (mHistoryBackURLStr == null) {
            return false;
        }

        // The scheme comparison is case-sensitive, so only lowercase http or https counts as a
        // browser target. A relative string has a null scheme and also gives false.
        String scheme = Uri.parse(mHistoryBackURLStr).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the "mdl" parameter from the history intent.
     */
    public void clearHistoryBackIntentData() {
        if (mHistoryIntent == null) {
            return;
        }

        // With no data URI the parameter can only be in the extras, so it is removed there.
        Uri uri = mHistoryIntent.getData();
        if (uri == null) {
            mHistoryIntent.removeExtra("mdl");
            return;
        }

        try {
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String param : uri.getQueryParameterNames()) {
                if (!param.equals("mdl")) {
                    for (String value : uri.getQueryParameters(param)) {
                        builder.appendQueryParameter(param, value);
                    }
                }
            }
            // The round trip through java.net.URI throws for a string it cannot parse. In that
            // case the catch only logs through Log.d, outside ApproachLogger's switches, and the
            // intent keeps mdl.
            URI targetURI = new URI(builder.build().toString());
            mHistoryIntent.setData(Uri.parse(targetURI.toString()));
        } catch (URISyntaxException e) {
            Log.d(TAG, "Invalid uri: " + uri.toString(), e);
        }
    }

    /**
     * Returns dlid from last launched activity.
     *
     * @return dlid
     */
    public String getDlid() {
        return mHistoryBackDlid;
    }

    /**
     * Returns the intent to launch the last activity.
     *
     * @param customItems items added to the query of a non-browser back URL
     * @return Intent or null if no back URL
     */
    public Intent getHistoryBackIntent(Map<String, String> customItems) {
        Intent intent = null;
        // Only a URL target produces an intent; a package target or no target returns null.
        if (!TextUtils.isEmpty(mHistoryBackURLStr)) {
            String historyBackURLStr = mHistoryBackURLStr;
            // Browser URLs are opened unchanged; any other URL first gets customItems and the
            // app's referer added through URLUtil.
            if (!isBrowserBackHistory()) {
                Uri targetURI = Uri.parse(mHistoryBackURLStr);
                historyBackURLStr = URLUtil.addQueryStringToDeepLinkUrl(
                        targetURI,
                        null,
                        customItems,
                        null,
                        IntentUtil.getReferer(mContext),
                        1,
                        IntentUtil.getReferer(mContext));
            }
            intent = new Intent();
            intent.setData(Uri.parse(historyBackURLStr));
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the caller start the intent from a non-Activity context, and CLEAR_TOP
            // removes activities above an existing instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return intent;
    }

    /**
     * Returns the identifier from last launched activity.
     *
     * @return identifier
     */
    public String getIdentifier() {
        return mHistoryBackIdentifier;
    }
}
