/*
 * Handles navigation URL-scheme intents. handle stops guidance and clears the route, then acts by
 * path. /select resolves route points and opens route selection, first waiting for a usable
 * location when the destination or a via point is missing or means the present location.
 * /routesetting opens via-point settings, waiting for a session update when lat or point is given
 * and no location is known. /home opens the saved home route or the home menu. The /select wait
 * polls every 500 ms and gives up after six retries with a message that leads to via-point
 * settings.
 */
package app.nav.intent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import beacon2.LogHelper;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ad.NaviStartFromParamManager;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.GuideLocationModel;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

class NavigationIntentHandler extends UrlSchemeHandler {
    /**
     * One spinner shared across all paths; hideProgressDialog closes whichever one is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Only retryLocationCheck changes it, adding one per 500 ms retry.
     */
    private int retryCount = 0;
    /**
     * Set at the start of handle; the /routesetting observer reads it and stops if the activity is
     * gone.
     */
    private WeakReference<MainActivity> activityRef;
    /**
     * Reset to false when the /select wait starts and set to true by the first session update
     * after it; checkLocationReady keeps retrying until it is true.
     */
    private boolean waitingForLocation = false;

    NavigationIntentHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        String path = this.getPath();
        if (activity.isNaviRunning()) {
            activity.stopNavi();
        }
        activity.clearRouteState();
        if (path == null) {
            return;
        }
        switch (path) {
            case "":
            default:
                break;
            case "/":
                break;
            case "/select":
            case "/select/":
                (new RoutePointHandler()).resolveUidAndStart(activity, this.getUri(), activity.getIntent(), new Runnable() {
                    // emptyPoint is true when the destination is null or means the present
                    // location, or when any via point is null or does. For example, a set
                    // destination with via points [A, present] gives true.
                    public void run() {
                        // 目的地・経由地のいずれかが未設定または現在地の場合は現在地の取得を待つ
                        boolean emptyPoint = activity.getDestination() == null || activity.getDestination().getIsMeanPresentLocation();
                        if (!emptyPoint) {
                            for (LocationModel viaPoint : activity.getViaPoints()) {
                                if (viaPoint == null || viaPoint.getIsMeanPresentLocation()) {
                                    emptyPoint = true;
                                    break;
                                }
                            }
                        }

                        // The steps here match showRouteSelect.
                        if (!emptyPoint) {
                            LogHelper.logTopEventParams(activity.getApplicationContext(), "urlscheme", "open", "navisel", "client", getClientParam());
                            activity.setRoutePointChangeMode(RoutePointChangeMode.NONE);
                            activity.setRouteChanged(true);
                            NaviController.instance.setDriveMode(DriveMode.NORMAL);
                            activity.dismissOverlays();
                            activity.closeDrawer();
                            activity.showFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                        } else {
                            // waitingForLocation is cleared before the first check, so that check
                            // always schedules a retry; routing goes on only after the observer
                            // below has seen a session update.
                            showProgressDialog(activity);
                            waitingForLocation = false;
                            checkLocationReady(activity);

                            // One-shot observer that only marks that a session update arrived; the
                            // polling loop does the routing.
                            NaviStateHub.getInstance().addNaviSessionObserver(new Observer() {
                                public void update(Observable o, Object arg) {
                                    waitingForLocation = true;
                                    NaviStateHub.getInstance().removeNaviSessionObserver(this);
                                }
                            });
                        }
                    }
                });
                break;
            case "/routesetting/":
            case "/routesetting":
                // lat or point makes the handler resolve route points first; otherwise via-point
                // settings open at once with the activity's current points.
                if (this.getQueryParameterNames().contains("lat") || this.getQueryParameterNames().contains("point")) {
                    (new RoutePointHandler()).resolveUidAndStart(activity, this.getUri(), activity.getIntent(), new Runnable() {
                        public void run() {
                            // With a location already known, via-point settings open directly;
                            // otherwise the spinner is shown and the first session update opens
                            // them.
                            if (NaviStateHub.getInstance().getNaviMap() != null) {
                                showViaConfig(activity);
                            } else {
                                showProgressDialog(activity);
                                NaviStateHub.getInstance().addNaviSessionObserver(new Observer() {
                                    public void update(Observable o, Object argc) {
                                        // Removed on the first update; nothing else happens if the
                                        // activity is gone by then.
                                        NaviStateHub.getInstance().removeNaviSessionObserver(this);
                                        if( activityRef == null ) {
                                            return ;
                                        }
                                        MainActivity act = activityRef.get();
                                        if( act == null ) {
                                            return ;
                                        }
                                        hideProgressDialog();
                                        showViaConfig(act);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    this.showViaConfig(activity);
                }
                break;
            case "/home":
            case "/home/":
                this.openHomeOrRoute(activity);
        }

    }

    private void checkLocationReady(MainActivity activity) {
        if (activity == null) {
            hideProgressDialog();
            return;
        }
        // リトライ上限に達した場合はダイアログを表示して経由地設定へ進む
        if (retryCount >= 6) {
            // The limit is reached after six 500 ms retries, about three seconds after the first
            // check; the spinner is closed before the alert is shown.
            hideProgressDialog();
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.retry_message)
                    .setPositiveButton("OK", (dialogInterface, i) -> {
                        onRetryConfirmed(activity, dialogInterface, i);
                    })
                    .create()
                    .show();
            return;
        }

        // getNaviMap supplies the current location for this check.
        LatLng latLng = NaviStateHub.getInstance().getNaviMap();

        // 位置情報が取得不可能
        if (latLng == null || !waitingForLocation || activity.isBlockedLocation(latLng)) {
            // 500ms後にリトライ
            new Handler().postDelayed(() -> retryLocationCheck(activity), 500L);
            // A retry is scheduled when the location is null, no session update has arrived yet,
            // or the activity reports the location as blocked.
            return;
        }

        // 位置情報が取得できたのでルート選択にきります
        hideProgressDialog();
        // All three conditions passed, so route selection opens.
        showRouteSelect(activity);
    }

    /**
     * Pressing OK moves on to via-point settings in place of route selection.
     */
    private void onRetryConfirmed(MainActivity activity, DialogInterface dialogInterface, int i) {
        showViaConfig(activity);
    }

    /**
     * The counter rises before each recheck, so the limit counts retries, not checks.
     */
    private void retryLocationCheck(MainActivity activity) {
        retryCount++;
        checkLocationReady(activity);
    }

    /**
     * A spinner already showing is kept; otherwise a new one replaces the field.
     */
    private void showProgressDialog(MainActivity activity) {
        if (activity == null) {
            return;
        }
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("現在地取得中...");

        this.progressDialog.show();
    }


    /**
     * Logs navisel, resets the route-point change mode, marks the route changed, sets the normal
     * drive mode, closes overlays and the drawer, then shows route selection.
     */
    private void showRouteSelect(MainActivity activity){
        LogHelper.logTopEventParams(activity.getApplicationContext(), "urlscheme", "open", "navisel", "client", getClientParam());
        activity.setRoutePointChangeMode(RoutePointChangeMode.NONE);
        activity.setRouteChanged(true);
        NaviController.instance.setDriveMode(DriveMode.NORMAL);
        activity.dismissOverlays();
        activity.closeDrawer();
        activity.showFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
    }

    /**
     * Same steps as showRouteSelect, but it logs navirtst and shows via-point settings.
     */
    private void showViaConfig(MainActivity activity){
        LogHelper.logTopEventParams(activity.getApplicationContext(), "urlscheme", "open", "navirtst", "client", getClientParam());
        activity.setRoutePointChangeMode(RoutePointChangeMode.NONE);
        activity.setRouteChanged(true);
        NaviController.instance.setDriveMode(DriveMode.NORMAL);
        activity.dismissOverlays();
        activity.closeDrawer();
        activity.showFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
    }

    private void openHomeOrRoute(MainActivity activity) {
        if (activity == null) {
            return;
        }
        // A saved home route is set as the guide route and route selection opens with the start
        // source recorded as HOME; without one, the home menu opens.
        GuideLocationModel routeRecord = NaviController.instance.getDomicile();
        if (routeRecord != null) {
            activity.setGuideRoute(routeRecord, false);
            activity.showFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
            NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.HOME);
        } else {
            activity.showFragment(UIFragmentManager.UIFragmentType.DOMICILE_MENU);
        }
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
