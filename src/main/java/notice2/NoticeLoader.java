/*
 * Fetches notification entries from the notification API and hands parsed lists to a
 * NoticeListener. fetchAll resets per-category tracking, picks a location and requests category 1
 * with a region derived from it. The response callback records the category and, once every
 * tracked category has arrived, merges them for onFetchData. fetchDetail and fetchUpdates send
 * single requests whose results go straight to the listener, bypassing that tracking. All three
 * share parseNotices.
 */
package notice2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.database.NotificationEntry;
import app.log.VersionInfo;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.connection.specific.APINotification;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.GeoHash;
import jp.co.weltalin.android.apps.navi.utility.HtmlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeLoader {

    /**
     * Maps each category to whether its response has arrived. fetchAll replaces it, so completion
     * is judged only over the categories it registers, currently just 1.
     */
    private HashMap<Integer, Boolean> fetchedCategories = new HashMap<>();
    /**
     * Parsed entries per category, merged in HashMap iteration order, so categories have no
     * guaranteed order in the combined list.
     */
    private HashMap<Integer, ArrayList<NotificationEntry>> entriesByCategory = new HashMap<>();

    /**
     * Kept for the permission check and the blocked-location test; context holds its application
     * context for requests and the controller.
     */
    private MainActivity activity = null;
    private Context context = null;

    private NoticeListener listener = null;

    /**
     * App version name, passed when building the public entry point setting.
     */
    private final String clientId;

    /**
     * Chooses the location for a category request. The domicile point comes first. Next is the
     * current map point, if fine location is granted and that point is present and not blocked;
     * otherwise it waits for the next session update. Without the permission, the request goes out
     * with no region.
     */
    private void fetchForLocation(final int category) {
        NaviController controller = new NaviController(context);

        if (controller.getDomicile() != null) {
            LatLng current = controller.getDomicile().getGuidePoint().getLocation();

            fetchCategory(category, current);
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LatLng current = NaviStateHub.getInstance().getNaviMap();

                if (current != null && !activity.isBlockedLocation(current)) {
                    fetchCategory(category, current);
                } else {
                    // Wait for the next location update, then fetch once
                    NaviStateHub.getInstance().addNaviSessionObserver(new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {
                            LatLng location = NaviStateHub.getInstance().getNaviMap();

                            // A blocked location is dropped to null, so the request still goes
                            // out, just without a region.
                            if (activity.isBlockedLocation(location)) {
                                location = null;
                            }

                            // Removing itself before fetching makes this a one-shot observer, so
                            // later session updates send no further requests.
                            NaviStateHub.getInstance().removeNaviSessionObserver(this);

                            fetchCategory(category, location);
                        }
                    });
                }
            } else {
                fetchCategory(category, null);
            }
        }
    }

    private void fetchCategory(int category, LatLng current) {
        requestCategory(category, current);
    }

    /**
     * Asks for up to 50 entries of one category as JSON; the region parameter is added only when a
     * location is known.
     */
    private void requestCategory(final int category, LatLng current) {
        AjaxConfig config = APINotification.API.createPublicEntryPointSetting(clientId);
        config.addQueryParam("output", "json");
        config.addQueryParam("category", "" + category);
        config.addQueryParam("results", "50");

        if (current != null) {
            char[] buf = new char[10];

            // The location is wrapped as a current-location model so its guide coordinates and
            // point can be fed to the encoder.
            LocationModel model = new LocationModel(new GuidePoint(current, 0),
                    null, null, null, null,
                    LocationType.CURRENT, null);

            GeoHash.encodeGeoHash(model.getGuideLat(), model.getGuideLng(),
                    model.getGuidePoint().getLocation(),
                    model.getGuidePoint().getLocation(), buf);

            // The region is the first five characters of the encoded location
            config.addQueryParam("region", "" + buf[0] + buf[1] + buf[2] + buf[3] + buf[4]);
        }

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject json, Exception e, AjaxConfig config) {
                // A null response leaves the category marked unfetched, so this round never
                // reaches onFetchData.
                if (json != null) {
                    ArrayList<NotificationEntry> data = parseNotices(json);

                    fetchedCategories.put(category, true);
                    entriesByCategory.put(category, data);

                    boolean completed = true;

                    // Completion holds only when no tracked category is still false; with category
                    // 1 alone, its first successful response completes the round.
                    for (Map.Entry<Integer, Boolean> entry : fetchedCategories.entrySet()) {
                        if (!entry.getValue()) {
                            completed = false;
                            break;
                        }
                    }

                    if (completed && listener != null) {
                        ArrayList<NotificationEntry> entries = new ArrayList<>();

                        for (Map.Entry<Integer, ArrayList<NotificationEntry>> categories : entriesByCategory.entrySet()) {
                            entries.addAll(categories.getValue());
                        }

                        listener.onFetchData(entries);
                    }
                }
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {

            }
        };

        AjaxRequests.execJson(context, config, callback);
    }

    /**
     * Reads the "entry" array, and every listed field is required. A missing field throws
     * JSONException, which is logged and ends parsing, returning the entries built so far; a
     * missing array yields an empty list. Entries whose title is empty after whitespace trimming
     * are skipped.
     */
    private ArrayList<NotificationEntry> parseNotices(JSONObject json) {
        ArrayList<NotificationEntry> entries = new ArrayList<>();

        try {
            JSONArray array = json.getJSONArray("entry");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                String title = object.getString("title");

                String id = object.getString("id");

                String updatedTime = object.getString("updated");
                String noticeID = object.getString("notice:notice_id");
                String expireDate = object.getString("notice:expire_date");

                JSONObject category = object.getJSONObject("category");

                String categoryLabel = category.getString("@label");
                String categoryTerm = category.getString("@term");

                String preview = object.getString("content");
                String transition = object.getString("notice:transition");

                if (!HtmlUtils.trimWhitespace(title).equals("")) {
                    NotificationEntry entry = new NotificationEntry(title, id, updatedTime, noticeID, expireDate, categoryLabel, categoryTerm, preview, transition);
                    entries.add(entry);
                }
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }

        return entries;
    }

    /**
     * Fetches one notice by its id and delivers it via onFetchData without touching the category
     * maps; a null response delivers nothing.
     */
    public void fetchDetail(String uuid) {
        AjaxConfig config = APINotification.API.createDetailEntryPointSetting(uuid);
        config.addQueryParam("output", "json");

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject json, Exception e, AjaxConfig config) {
                ArrayList<NotificationEntry> data;

                if (json != null) {
                    data = parseNotices(json);

                    if (listener != null) {
                        listener.onFetchData(data);
                    }
                }
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {

            }
        };

        AjaxRequests.execJson(context, config, callback);
    }

    /**
     * The maps are replaced and category 1 is marked pending before the request starts, so the
     * completion check treats it as outstanding.
     */
    public void fetchAll() {
        fetchedCategories = new HashMap<>();
        fetchedCategories.put(1, false);

        entriesByCategory = new HashMap<>();

        fetchForLocation(1);
    }

    /**
     * Fetches up to 50 category-3 entries without a region or category tracking, and delivers them
     * through onFetchUpdateInfomationData.
     */
    public void fetchUpdates() {
        AjaxConfig config = APINotification.API.createPublicEntryPointSetting(clientId);
        config.addQueryParam("output", "json");
        config.addQueryParam("category", "3");
        config.addQueryParam("results", "50");

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject json, Exception e, AjaxConfig config) {
                ArrayList<NotificationEntry> data;

                if (json != null) {
                    data = parseNotices(json);

                    if (data != null && listener != null) {
                        listener.onFetchUpdateInfomationData(data);
                    }
                }
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {

            }
        };

        AjaxRequests.execJson(context, config, callback);
    }

    /**
     * Read at response time; when it is null, fetchAll results are still stored in the maps but
     * nothing is delivered.
     */
    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the version name once from the application context as clientId for every public
     * request.
     */
    public NoticeLoader(MainActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.clientId = VersionInfo.INSTANCE.getVersionName(context);
    }
}
