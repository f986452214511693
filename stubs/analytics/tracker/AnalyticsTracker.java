package analytics.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the analytics SDK that AnalyticsLogger drives (no SDK is served here). It keeps the
 * page views and events it is given, each with the app id, service and platform set at init, and
 * writes them to the log instead of sending them.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final List<Map<String, Object>> sent = new ArrayList<>();
    private static String appId;
    private static String service = "";
    private static String platform = "";

    private AnalyticsTracker() {
    }

    public static synchronized void init(Context context, String id, Map<String, Object> options) {
        appId = id;
    }

    public static synchronized void setService(String name) {
        service = name;
    }

    public static synchronized void setPlatform(String name) {
        platform = name;
    }

    public static synchronized void sendPageView(Map<String, Object> params, String spaceId) {
        record("pageview", params).put("space_id", spaceId);
    }

    public static synchronized void sendEvent(Map<String, Object> params) {
        record("event", params);
    }

    /** What has been sent since the process started, oldest first. */
    public static synchronized List<Map<String, Object>> getSent() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }

    private static Map<String, Object> record(String kind, Map<String, Object> params) {
        if (appId == null) {
            throw new IllegalStateException("AnalyticsTracker.init has not run");
        }
        Map<String, Object> entry = new HashMap<>(params);
        entry.put("kind", kind);
        entry.put("app_id", appId);
        entry.put("service", service);
        entry.put("platform", platform);
        sent.add(entry);
        Log.d(TAG, entry.toString());
        return entry;
    }
}
