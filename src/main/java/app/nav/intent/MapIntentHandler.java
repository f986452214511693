/*
 * Handles map URL-scheme intents. After stopping guidance and clearing the route, /map opens a map
 * search and /favorite the favourites list; other paths stop there. A map search sets the search
 * condition and moves the map to the given lat/lon or to the current location, then opens location
 * search 250 ms later. With no current location yet, a spinner is shown and a one-shot session
 * observer finishes the job on the next update; cancelling the spinner unregisters it.
 */
package app.nav.intent;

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
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

class MapIntentHandler extends UrlSchemeHandler {
    /**
     * Set only by openSearchMap; the session observer and the delayed runnable stop when it is
     * null or its activity is gone.
     */
    private WeakReference<MainActivity> activityRef;

    MapIntentHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        if (activity.isNaviRunning()) {
            activity.stopNavi();
        }
        activity.clearRouteState();
        String path = this.getPath();
        if (path == null) {
            return;
        }
        // A null path returns before any screen is shown. "", "/" and unknown paths do nothing
        // more, and trailing-slash forms of /map and /favorite are accepted.
        switch (path) {
            case "":
            default:
                break;
            case "/":
                break;
            case "/map/":
            case "/map":
                this.openSearchMap(activity);
                break;
            case "/favorite":
            case "/favorite/":
                this.openFavorites(activity);
        }
    }

    private void openSearchMap(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        LogHelper.logTopEventParams(
                activity.getApplicationContext(),
                "urlscheme",
                "open",
                "searchmp",
                "client", this.getClientParam());
        // The query parameter is passed as the search text even when absent; word, if present,
        // sets the alias.
        SearchCondition searchCondition = new SearchCondition(this.getQueryParameter("query"));
        if (this.getQueryParameterNames().contains("word")) {
            searchCondition.setAlias(this.getQueryParameter("word"));
        }

        activity.setSearchCondition(searchCondition);
        if (this.getQueryParameterNames().contains("lat") && this.getQueryParameterNames().contains("lon")) {
            // Zoom stays 0 when z is missing or not an integer; for example, z=15 gives 15 and
            // z=abc gives 0.
            int zoomLevel = 0;
            if (this.getQueryParameterNames().contains("z")) {
                try {
                    zoomLevel = Integer.parseInt(this.getQueryParameter("z"));
                } catch (Exception ignored) {
                }
            }

            double lat = 0.0F;
            double lon = 0.0F;
            // If either value fails to parse, both are replaced by the present location. For
            // example, lat=35.6&lon=x uses the present latitude too, not 35.6.
            try {
                lat = Double.parseDouble(this.getQueryParameter("lat"));
                lon = Double.parseDouble(this.getQueryParameter("lon"));
            } catch (Exception ignored) {
                LatLng centerLatLng = MapFacade.getPresentLatLng();
                lat = centerLatLng.latitude;
                lon = centerLatLng.longitude;
            }
            MapFacade.showLocationZoomAlt(new LatLng(lat, lon), zoomLevel);
            this.scheduleSearchOpen();
        } else {
            // A known location from the session state moves the map at zoom 0 and opens search
            // without waiting.
            LatLng presentLocation = NaviStateHub.getInstance().getNaviMap();
            if (presentLocation != null) {
                MapFacade.showLocationZoomAlt(presentLocation, 0);
                this.scheduleSearchOpen();
            } else {
                showProgressDialog(activity);
                final Observer sessionObserver = new Observer() {
                    public void update(Observable o, Object arg) {
                        // Removed on the first update, even when the activity is already gone.
                        NaviStateHub.getInstance().removeNaviSessionObserver(this);
                        if( activityRef == null ) {
                            return ;
                        }
                        MainActivity act = activityRef.get();
                        if( act == null ) {
                            return ;
                        }
                        hideProgressDialog();
                        MapFacade.showLocationZoomAlt((LatLng) null, 0);
                        scheduleSearchOpen();
                    }
                };
                NaviStateHub.getInstance().addNaviSessionObserver(sessionObserver);
                // Cancelling the spinner unregisters the observer, so search does not open later
                // by itself.
                if (this.progressDialog != null) {
                    this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            NaviStateHub.getInstance().removeNaviSessionObserver(sessionObserver);
                        }
                    });
                }

            }
        }

    }

    private ProgressDialog progressDialog;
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

    private void hideProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Resets the drive mode and closes overlays and the drawer before showing the favourites
     * screen.
     */
    private void openFavorites(MainActivity activity) {
        if (activity == null) {
            return;
        }
        NaviController.instance.setDriveMode(DriveMode.NORMAL);
        activity.dismissOverlays();
        activity.closeDrawer();
        activity.showFragment(UIFragmentManager.UIFragmentType.FAVORITE_LOCATION);
    }

    /**
     * After 250 ms, resets the drive mode, closes overlays and the drawer, and shows location
     * search; nothing happens if the activity is gone by then. new Handler() uses the calling
     * thread's looper.
     */
    private void scheduleSearchOpen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if( activityRef == null ) {
                    return ;
                }
                MainActivity act = activityRef.get();
                if( act == null ) {
                    return ;
                }
                NaviController.instance.setDriveMode(DriveMode.NORMAL);
                act.dismissOverlays();
                act.closeDrawer();
                act.showFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
            }
        }, 250L);
    }
}
