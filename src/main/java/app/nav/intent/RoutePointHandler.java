/*
 * Turns a route-request URI, or an intent carrying coordinate extras, into a goal and via points
 * on the main activity. Entry is resolveUidAndStart: for each "uid," point not yet in the
 * locations cache it sends a search request and returns. onCallbackAjax caches the name and
 * coordinate, then calls resolveUidAndStart again, so uids resolve one round trip at a time. When
 * none remain, handleIntentUri sets condition and time, builds parallel lat/lon/name/marker lists,
 * makes the first entry the goal and the rest via points, and runs the callback. The activity,
 * uri, intent and callback fields carry the arguments across each asynchronous hop.
 */
package app.nav.intent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.customlog.CustomLogPvRequest;

import org.json.JSONObject;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import beacon2.LogHelper;
import app.navi.history.NaviController;

/**
 * 経由地のUIDを解決するコールバック
 */
class RoutePointHandler implements JsonCallback {
    /**
     * Spinner shown while uid lookups are pending; it is dismissed when handleIntentUri starts or
     * when a lookup response cannot be read.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Cache of resolved uids, mapping to display name and coordinate; it lives as long as this
     * instance and entries are never removed, so a uid is requested at most once per instance.
     */
    private HashMap<String, Pair<String, LatLng>> locations = new HashMap<>();

    /**
     * Dismisses only a dialog that is actually showing, so calling this with no dialog, or twice,
     * does nothing.
     */
    private void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * No dialog is attached to a missing or finishing activity, and a new one is created only when
     * none is showing, so chained lookups keep a single spinner on screen.
     */
    private void showProgress(MainActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = new ProgressDialog(activity);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setMessage("検索中...");
                this.progressDialog.show();
            }
        }
    }

    /**
     * Arguments saved by resolveUidAndStart so onCallbackAjax can resume the same request after
     * each response.
     */
    private MainActivity activity;
    private Uri uri;
    private Intent intent;
    private Runnable callback;

    @Override
    public void onCallbackAjax(JSONObject response, Exception error, AjaxConfig ajaxConfig) {
        // Any failure here, such as a null response, a missing key or an empty Feature array, is
        // logged and the spinner is dismissed; the flow then stops and the callback never runs.
        try {
            JSONObject firstFeature = response.getJSONArray("Feature").getJSONObject(0);
            String name = firstFeature.getString("Name");
            // Coordinates come as "longitude,latitude": for "139.7,35.6" index 1 gives latitude
            // 35.6 and index 0 gives longitude 139.7.
            String coordinates = firstFeature.getJSONObject("Geometry").getString("Coordinates");
            String uid = firstFeature.getJSONObject("Property").getString("Uid");
            locations.put(uid, new Pair<>(name,
                    new LatLng(Double.parseDouble(coordinates.split(",")[1]),
                            Double.parseDouble(coordinates.split(",")[0]))));
            // The uid just stored is now cached, so this call either requests the next unresolved
            // uid or goes on to handleIntentUri.
            resolveUidAndStart(this.activity, this.uri, this.intent, this.callback);
        } catch (Exception e) {
            DebugLog.logException(e);
            dismissProgress();
        }
    }

    @Override
    public void onCancelledAjax(AjaxConfig ajaxConfig) {
    }

    /**
     * Expects every "uid," point to be in the locations cache already; an unresolved one makes
     * locations.get return null, and the resulting NullPointerException is caught at the end, so
     * no route is set and the callback does not run.
     */
    void handleIntentUri(final MainActivity activity, Uri uri, Intent intent, Runnable callback) {
        if (activity == null) return;

        dismissProgress();

        try {
            // Earlier route state is cleared first, so even an early return below leaves no old
            // goal or via points behind.
            activity.clearRouteState();
            List<String> pointList = uri.getQueryParameters("point");
            List<String> latList = uri.getQueryParameters("lat");
            List<String> lonList = uri.getQueryParameters("lon");
            List<String> nameList = uri.getQueryParameters("name");
            // Fixed-size list of nulls sized like the lat list; a null entry means "use the parsed
            // coordinates", so plain lat/lon parameters are never treated as present location.
            List<String> uidList = Arrays.asList(new String[latList.size()]);
            //条件/時間（出発/到着予定時刻）
            String cond = uri.getQueryParameter("cond");
            String timeString = uri.getQueryParameter("time");
            String demandHome = uri.getQueryParameter("homesc");

            // The cond value is mapped to a condition tab, saved through the controller, and the
            // saved result is applied to the activity.
            activity.setCondition(NaviController.instance.saveConditionTab(ConditionTab.tab(cond)));

            // homesc=true only records a log event and does not change routing.
            if ("true".equals(demandHome)) {
                LogHelper.logTopEventParams(
                        activity.getApplicationContext(),
                        "urlscheme",
                        "homesc", "gohome"
                );
            }

            // Stays true unless a recognised start/goal type is set and a time parses; when true,
            // the time type falls back to CURRENT.
            boolean shouldSetDepartureTime = true;
            if (timeString != null) {
                String[] timeParams = timeString.split(",");
                // A time value without a comma, or with only one part, is ignored entirely.
                if (timeParams.length >= 2) {
                    String timeType = timeParams[0];
                    String uri_param_time = timeParams[1];
                    // For "goal,<12 or 14 digits>" the type is GOAL and the parsed instant becomes
                    // the route time; an unknown type still stores the time but leaves the flag
                    // true, so CURRENT is used.
                    if ("start".equals(timeType)) {
                        activity.setRouteTimeType(RouteTimeType.START);
                        shouldSetDepartureTime = false;
                    } else if ("goal".equals(timeType)) {
                        activity.setRouteTimeType(RouteTimeType.GOAL);
                        shouldSetDepartureTime = false;
                    }

                    //YYYYMMDDHHmmSS
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        long millis = sdf.parse(uri_param_time).getTime();
                        activity.setRouteTimeMillis(millis);
                    } catch (ParseException e) {
                        //YYYYMMDDHHmm
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmm");
                        try {
                            long millis1 = sdf1.parse(uri_param_time).getTime();
                            activity.setRouteTimeMillis(millis1);
                        } catch (ParseException e1) {
                            // If neither format parses, even a recognised start or goal type is
                            // overridden with CURRENT.
                            shouldSetDepartureTime = true;
                        }
                    }
                }
            }
            if (shouldSetDepartureTime) {
                activity.setRouteTimeType(RouteTimeType.CURRENT);
            }

            // Intent extras win over query parameters, but only when all three of lat, lon and
            // name are present; the marker list is then reset to nulls.
            if (intent != null &&
                    intent.hasExtra("lat") &&
                    intent.hasExtra("lon") &&
                    intent.hasExtra("name")) {
                latList = intent.getStringArrayListExtra("lat");
                lonList = intent.getStringArrayListExtra("lon");
                nameList = intent.getStringArrayListExtra("name");
                uidList = Arrays.asList(new String[latList.size()]);
            } else if (pointList.size() > 0) {
                latList = new ArrayList<>();
                lonList = new ArrayList<>();
                nameList = new ArrayList<>();
                uidList = new ArrayList<>();
                for (String point : pointList) {
                    // "current" stores null coordinates and a non-null marker; a non-null marker
                    // later means "use present location", so this list holds markers, not uids.
                    if (point.equals("current")) {
                        latList.add(null);
                        lonList.add(null);
                        nameList.add(null);
                        uidList.add(point);
                    } else if (point.length() > 4 && point.substring(0, 4).equals("uid,")) {
                        String uid = point.substring(4);
                        latList.add(locations.get(uid).second.latitude + "");
                        lonList.add(locations.get(uid).second.longitude + "");
                        nameList.add(locations.get(uid).first);
                        uidList.add(null);
                    } else if (point.equals("home")) {
                        LocationModel locationModel = NaviController.instance.getDomicile();

                        if (locationModel != null) {
                            latList.add(String.valueOf(locationModel.getGuideLat()));
                            lonList.add(String.valueOf(locationModel.getGuideLng()));
                            nameList.add(locationModel.getName());
                            uidList.add(null);
                        } else {
                            Toast.makeText(activity, R.string.error_msg_no_stored_domicile, Toast.LENGTH_LONG).show();
                            activity.showFragment(UIFragmentManager.UIFragmentType.DOMICILE_MENU);
                            return;
                        }
                    } else {
                        // A limit of 3 lets the name keep commas: "35.6,139.7,Shop, North" gives
                        // lat "35.6", lon "139.7" and name "Shop, North".
                        String[] s = point.split(",", 3);
                        if (s.length >= 2) {
                            latList.add(s[0]);
                            lonList.add(s[1]);
                            if (s.length == 3) {
                                nameList.add(s[2]);
                            } else {
                                nameList.add(null);
                            }
                            uidList.add(null);
                        } else {
                            // A point with no comma falls back to the present location, and its
                            // strings are parsed back to numbers below.
                            LatLng presentLatLng = MapFacade.getPresentLatLng();
                            latList.add(presentLatLng.latitude + "");
                            lonList.add(presentLatLng.longitude + "");
                            nameList.add(null);
                            uidList.add(null);
                        }
                    }
                }
            }
            // With no coordinates there is nothing to route, so the method returns before
            // navigation is stopped and without running the callback.
            if (latList.size() == 0 || lonList.size() == 0) {
                return;
            }
            // Any running navigation is stopped before its route is replaced.
            if (activity.isNaviRunning()) {
                activity.stopNavi();
            }
            // If the lists differ in length, or the intent gave no name list, nothing is set but
            // the callback below still runs.
            if (nameList != null && latList.size() == lonList.size() && latList.size() == nameList.size()) {
                // A single point becomes the goal directly, with no via list set.
                if (latList.size() == 1) {
                    LocationModel goal;
                    // A null marker means the entry's own coordinates; a non-null one ("current")
                    // means the present location.
                    if (uidList.get(0) == null) {
                        double lat;
                        double lon;
                        try {
                            lat = Double.parseDouble(latList.get(0));
                            lon = Double.parseDouble(lonList.get(0));
                        } catch (NumberFormatException e) {
                            LatLng presentLatLng = MapFacade.getPresentLatLng();
                            lat = presentLatLng.latitude;
                            lon = presentLatLng.longitude;
                        }
                        goal = new LocationModel(
                                lat, lon,
                                nameList.get(0), null, null,
                                null, LocationType.INTENT, null);
                    } else {
                        LatLng presentLatLng = MapFacade.getPresentLatLng();
                        // 現在地案内ポイント
                        GuidePoint guidePoint = new GuidePoint(presentLatLng, 0);
                        goal = new LocationModel(guidePoint,
                                "現在地",
                                null, null, null, LocationType.INTENT, null);
                        goal.setIsMeanPresentLocation(true);
                    }

                    activity.setGoalLocation(goal, true);
                } else {
                    // Index 0 is the goal and indexes 1 to n-1 become via points in order:
                    // point=A&point=B&point=C gives goal A and via points B then C.
                    ArrayList<LocationModel> viaList = new ArrayList<>();
                    for (int i = 1; i < latList.size(); i++) {
                        LocationModel via;
                        if (uidList.get(i) == null) {
                            double lat;
                            double lon;
                            try {
                                lat = Double.parseDouble(latList.get(i));
                                lon = Double.parseDouble(lonList.get(i));
                            } catch (NumberFormatException e) {
                                LatLng presentLatLng = MapFacade.getPresentLatLng();
                                lat = presentLatLng.latitude;
                                lon = presentLatLng.longitude;
                            }
                            via = new LocationModel(
                                    lat, lon,
                                    nameList.get(i), null, null,
                                    null, LocationType.INTENT, null);
                        } else {
                            LatLng presentLatLng = MapFacade.getPresentLatLng();
                            // 現在地案内ポイント
                            GuidePoint guidePoint = new GuidePoint(presentLatLng, 0);
                            via = new LocationModel(guidePoint,
                                    "現在地",
                                    null, null, null, LocationType.INTENT, null);
                            via.setIsMeanPresentLocation(true);
                        }
                        viaList.add(via);
                    }
                    // Each via point is passed to the route setting one by one, in list order,
                    // when a route setting exists.
                    if (activity.getRouteSetting() != null) {
                        for (int i = 0; i < viaList.size(); i++) {
                            activity.getRouteSetting().setDestination(viaList.get(i));
                        }
                    }

                    // Via points are applied before the goal for multi-point routes.
                    activity.setViaLocations(viaList, true);

                    LocationModel goal;
                    if (uidList.get(0) == null) {
                        double lat;
                        double lon;
                        try {
                            lat = Double.parseDouble(latList.get(0));
                            lon = Double.parseDouble(lonList.get(0));
                        } catch (NumberFormatException e) {
                            LatLng presentLatLng = MapFacade.getPresentLatLng();
                            lat = presentLatLng.latitude;
                            lon = presentLatLng.longitude;
                        }
                        goal = new LocationModel(
                                lat, lon,
                                nameList.get(0), null, null,
                                null, LocationType.INTENT, null);
                    } else {
                        LatLng presentLatLng = MapFacade.getPresentLatLng();
                        // 現在地案内ポイント
                        GuidePoint guidePoint = new GuidePoint(presentLatLng, 0);
                        goal = new LocationModel(guidePoint,
                                "現在地",
                                null, null, null, LocationType.INTENT, null);
                        goal.setIsMeanPresentLocation(true);
                    }
                    activity.setGoalLocation(goal, true);
                }
            }

            // Runs only when the method reaches this point; every early return above skips it.
            callback.run();
        } catch (NumberFormatException | UnsupportedOperationException | NullPointerException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 渡されたuriに含まれる経由地のUID解決
     * 解決後handleIntentUriに処理を引き継く
     *
     * @param callback コールバック
     */
    void resolveUidAndStart(MainActivity activity, Uri uri, Intent intent, Runnable callback) {
        // Arguments are saved before a request goes out, because the response handler reads them
        // to resume.
        showProgress(activity);
        this.activity = activity;
        this.uri = uri;
        this.intent = intent;
        this.callback = callback;

        CustomLogPvRequest customLogPvRequest = new CustomLogPvRequest(activity);

        // Only the first uncached uid is requested, then the method returns; three unresolved uids
        // mean three sequential requests before handleIntentUri runs.
        for (String point : uri.getQueryParameters("point")) {
            if (point.length() > 4 && point.substring(0, 4).equals("uid,")) {
                if (!locations.containsKey(point.substring(4))) {
                    // One plain JSON result is requested, looked up by the uid placed inside the
                    // ls JSON value, with the equipment-id cookie sent as a header.
                    AjaxConfig gc = APISearch.API.createDefaultSetting();
                    gc.addQueryParam("results", "1");
                    gc.addQueryParam("service", "carnavi");
                    gc.addQueryParam("output", "json");
                    gc.addQueryParam("ls", "{\"uid\":\"" + point.substring(4) + "\"}");
                    gc.addQueryParam("type", "PLAIN_LS");
                    gc.addHeader("X-Z-equipmentid", customLogPvRequest.getEICookie());
                    AjaxRequests.execJson(activity, gc, this);
                    return;
                }
            }
        }
        // Reached when no uid points exist or all are already cached.
        handleIntentUri(activity, uri, intent, callback);
    }
}
