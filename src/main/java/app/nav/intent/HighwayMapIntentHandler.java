/*
 * Opens the in-app highway traffic web page for a URL-scheme intent. handle logs the open and a
 * trimmed copy of the query. Then it either builds the page URL at once or, for an empty or "/"
 * path with no latlon parameter, shows a spinner and waits for the first navi-session update; a
 * five-second timer shows a location error instead. The observer and the timer share the locating
 * flag, so only whichever runs first acts. The activity is held weakly, so delayed steps do
 * nothing once it is gone.
 */
package app.nav.intent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.navi.NaviStateHub;
import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.dialog.LocationErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.approach.Approach;

class HighwayMapIntentHandler extends UrlSchemeHandler {

    /**
     * Set by whichever of the session observer or the timeout runs first; the later one sees true
     * and returns.
     */
    private boolean locating = false;
    /**
     * Set at the start of handle and read by buildAndOpenRoadwayUrl and the timeout, so pending
     * callbacks do not hold the activity strongly.
     */
    private WeakReference<MainActivity> activityRef;

    HighwayMapIntentHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
        String pageData = "intent=highwaymap";

        ActionLogger logger = LogHelper.newLoggerWithPageData(activity.getApplicationContext(), "YOUR_SPACE_ID", pageData);
        if (logger != null) {
            DebugLog.writeDebug("navidev", pageData);
            logger.sendView("");
        }
        LogHelper.logTopEventParams(
                activity.getApplicationContext(),
                "urlscheme",
                "open",
                "hwymap",
                "client", this.getClientParam());

        // Flat key/value list for the OpnByScm event. Empty keys are skipped. dltoken adds the
        // pair deeplgn,1 instead of its value, homesc=true logs a separate homesc event, and
        // snonce is dropped. Any other key is cut to 8 characters and its value to 300; for
        // example, "campaign_id=x" is logged as "campaign", "x".
        List<String> opnByScmParams = new ArrayList<>();
        for (String queryKey : getQueryParameterNames()) {
            if (queryKey == null || "".equals(queryKey)) {
                continue;
            }
            if ("dltoken".equals(queryKey) || "snonce".equals(queryKey) || "homesc".equals(queryKey)) {
                if ("dltoken".equals(queryKey)) {
                    opnByScmParams.add("deeplgn");
                    opnByScmParams.add("1");
                } else if ("homesc".equals(queryKey) && "true".equals(this.getQueryParameter(queryKey))){
                    LogHelper.logTopEventParams(
                            activity.getApplicationContext(),
                            "urlscheme",
                            "homesc", "hwymap");
                }
                continue;
            } else {
                String value = this.getQueryParameter(queryKey);
                if (queryKey.length() > 8) {
                    queryKey = queryKey.substring(0, 8);
                }

                opnByScmParams.add(queryKey);
                if (value.length() > 300) {
                    value = value.substring(0, 300);
                }
                opnByScmParams.add(value);
            }
        }
        // The OpnByScm event is sent only when at least one pair was collected.
        if (opnByScmParams.size() > 0) {
            LogHelper.logTopEventParams(
                    activity.getApplicationContext(),
                    "OpnByScm", opnByScmParams.toArray(new String[0]));
        }
        // Only an empty or "/" path without latlon needs the current location; any other intent
        // builds the URL at once.
        if ((this.getPath().equals("") || this.getPath().equals("/")) && !getQueryParameterNames().contains("latlon")) {
            // 現在地が取得できるまで待ち、5秒以内に取得できなければエラーを表示する
            final Handler handler = new Handler();
            // One-shot observer. It acts only if the timeout has not yet set locating, and it
            // unregisters itself so later session updates do not open the page again.
            final Observer observer = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (!locating) {
                        locating = true;
                    } else {
                        return;
                    }
                    NaviStateHub.getInstance().removeNaviSessionObserver(this);

                    buildAndOpenRoadwayUrl();
                    hideProgressDialog();
                }
            };
            // new Handler() binds to the calling thread's looper, so handle must run on a looper
            // thread. After 5000 ms without a session update, this drops the observer and the
            // spinner. It then adds the error dialog fragment if the activity still exists. A
            // commit refused after the activity saved its state throws IllegalStateException,
            // which is logged.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locating) {
                        return;
                    } else {
                        locating = true;
                    }
                    NaviStateHub.getInstance().removeNaviSessionObserver(observer);
                    hideProgressDialog();
                    MainActivity activity = activityRef.get();
                    if (activity != null) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        try {
                            Fragment dialogFragment = new LocationErrorDialogFragment();
                            Bundle args = new Bundle();
                            args.putString(LocationErrorDialogFragment.MESSAGE,
                                    "現在地付近の道路交通情報を表示することができません。\n"
                                            + "位置情報が取得できる場所に移動して再度お試しください。");
                            dialogFragment.setArguments(args);

                            fragmentManager.beginTransaction()
                                    .add(dialogFragment, LocationErrorDialogFragment.TAG)
                                    .commit();
                        } catch (IllegalStateException e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            }, 5000);

            NaviStateHub.getInstance().addNaviSessionObserver(observer);

            this.showProgressDialog(activity);
        } else {
            this.buildAndOpenRoadwayUrl();
        }
    }

    /**
     * Does nothing until handle has stored an activity that still exists. Otherwise it resets
     * route state, rounds latlon, and builds the roadway URL from the base, the path and the
     * re-encoded query. It adds the map center when no latlon pair was given, applies referer
     * handling, and opens the page.
     */
    private void buildAndOpenRoadwayUrl() {
        if( activityRef == null ) {
            return ;
        }
        MainActivity activity = activityRef.get();
        if( activity == null ) {
            return ;
        }

        // Records the approach from the activity's current intent and parses its query parameters,
        // which feed the referer lookup below.
        Approach.getInstance(activity).setApproach(activity.getIntent());
        Map<String, String> approachQueryParams = Approach.parseApproachQueryParams(activity.getIntent());
        if (activity.isNaviRunning()) {
            activity.stopNavi();
        }
        activity.clearRouteState();
        activity.setRoutePointChangeMode(RoutePointChangeMode.NONE);
        activity.setRouteChanged(true);
        activity.closeDrawer();
        activity.dismissOverlays();
        // True when latlon has at least two comma-separated parts; this stops the map center from
        // being appended. For example, latlon=35.681236,139.767125 is replaced by
        // "35.681,139.767". If parsing fails, the error is logged and the flag still stays true.
        boolean expiredLatLng = false;
        if (this.getQuery() != null && this.getQueryParameter("latlon") != null) {
            String[] latLonList = this.getQueryParameter("latlon").split(",");
            if (latLonList.length > 1) {
                expiredLatLng = true;
                try {
                    replaceQueryParameter("latlon", String.format("%.3f,%.3f", Double.valueOf(latLonList[0]), Double.valueOf(latLonList[1])));
                } catch (NumberFormatException e) {
                    DebugLog.logException(e);
                }
            }
        }

        // The fixed base is used only when AppInfo has no "roadway" URL.
        String url = AppInfo.API.getUrl("roadway");
        if (url == null) {
            url = "https://roadway.example";
        }
        // isEmptyPath is true for a null, "" or "/" path, and only then can the map center be
        // added. A non-null path is appended as is.
        boolean isEmptyPath = false;
        if (this.getPath() != null) {
            url = url + this.getPath();
            if (this.getPath().equals("/") || this.getPath().isEmpty()) {
                isEmptyPath = true;
            }
        } else {
            isEmptyPath = true;
        }
        // Rebuilds the query from the parsed parameters, URL-encoding each value as UTF-8. An
        // exception stops at that key but keeps the pairs already appended.
        if (this.getQuery() != null) {
            try {
                boolean first = true;
                for (String key : this.getQueryParameterNames()) {
                    final String value = this.getQueryParameter(key);
                    url += (first ? "?" : "&") + key + "=" + URLEncoder.encode(value, "UTF-8");
                    first = false;
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        if (isEmptyPath && !expiredLatLng) {
            LatLng latLng = MapFacade.getCenterLatLng();
            if (latLng != null) {
                // The separator depends on whether the intent had a query. With none, the URL ends
                // in "?latlon=35.681,139.767" for a center of 35.6812, 139.7671.
                url += (this.getQuery() != null ? "&" : "?") + String.format("latlon=%.3f,%.3f", new Object[]{Double.valueOf(latLng.latitude), Double.valueOf(latLng.longitude)});
            }
        }

        String referer = null;
        if (approachQueryParams != null && approachQueryParams.get("referer") != null) {
            referer = approachQueryParams.get("referer");
            if (referer.startsWith("yjnews://")) {
                referer = "news";
            }
        }
        if (this.getQueryParameter("referer") != null) {
            referer = this.getQueryParameter("referer");
        }
        if (null != referer) {
            if (referer.equals("news")) {
                final String current = referer;
                activity.setReferer(current);
            }
            activity.setBackToReferer(true, null);
        }
        activity.openWebPage(url);
    }

    /**
     * One spinner per handler, shared by the show and hide methods below.
     */
    private ProgressDialog progressDialog;

    /**
     * Does nothing for a null or finishing activity, or while a spinner is already showing, so
     * repeated calls show a single spinner.
     */
    private void showProgressDialog(MainActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        } else {
            this.progressDialog = new ProgressDialog(activity);
        }
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("現在地取得中...");
        this.progressDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is no longer showing.
     */
    private void hideProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}
