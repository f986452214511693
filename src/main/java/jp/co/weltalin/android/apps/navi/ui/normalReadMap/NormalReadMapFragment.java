/*
 * Shows the map in its normal browsing state and sends map gestures, app-bar taps and numbered
 * remote actions on to other screens through MainActivity.switchFragment. onCreateView registers
 * the fragment with MapFacade and the activity, inflates the layout, wires the floating input bar
 * and logs page views. If the activity is no longer on NORMAL_READ_MAP, it hands off to
 * NORMAL_DRIVE at once. The nested handler maps numbered actions to map moves and screen changes,
 * and onResume installs it. The fragment starts observing beacon status at the end of
 * onCreateView, stops in onDestroyView, and shows a snackbar on each beacon change.
 */
package jp.co.weltalin.android.apps.navi.ui.normalReadMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Toast;

import com.mapbox.geojson.Feature;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import app.beacon4.BeaconCallbackDispatcher;
import app.map.MapUtilsKt;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import tellano.EvnoNixState;
import navi.model.CongestionInfo;
import navi.settings2.DebugBuildChecker;
import notifications.NotificationListener;
import analytics.PageViewLogger;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.map.figures.RegisterLocationFigures;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.BaseNormalFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.FloatingInputBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleSnackBar;
import jp.co.weltalin.android.apps.navi.ui.dialog.DebugLogDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.MapFeatureResolver;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.MapControllerGroup;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils;

import org.json.JSONObject;

public class NormalReadMapFragment extends BaseNormalFragment implements MapGestureListener, NotificationListener {
    /**
     * Passed to LogHelper.logTopEventParams by both the search-box and voice-icon listeners; the
     * third argument tells the two taps apart.
     */
    private static final String EVENT_NAME = "SearchPop";
    private static final String KEY_NAME = "close";
    /**
     * Null until onCreateView inflates the layout; getFragmentView, checkOrientation and update
     * all read it from here.
     */
    private View mView = null;
    private RelativeLayout mMapControllerView = null;
    /**
     * Built once per onCreateView and passed to setEvnoNixHandler on every onResume.
     */
    private EvnoNixActionHandler mEvnoNixHandler;

    /**
     * A static nested class, so it holds the fragment only through the reference given to the base
     * constructor and not through an outer-instance link.
     */
    private static class MapEvnoNixHandler extends EvnoNixActionHandler {
        MapEvnoNixHandler(MainActivity mainActivity, AbstractUIFragment fragment) {
            super(mainActivity, fragment);
        }

        /**
         * The cast holds because onCreateView is the only place shown that builds this handler,
         * and it passes this fragment.
         */
        NormalReadMapFragment getReadMapFragment() {
            return (NormalReadMapFragment) getFragment();
        }

        /**
         * Actions 66, 67, 68 and 65 each move the map one step up, right, down and left through
         * MapFacade; they do not check the activity or the compact mode.
         */
        @Override
        public void handleAction66() {
            MapFacade.moveOnetimeUp();
        }

        @Override
        public void handleAction67() {
            MapFacade.moveOnetimeRight();
        }

        @Override
        public void handleAction68() {
            MapFacade.moveOnetimeDown();
        }

        @Override
        public void handleAction65() {
            MapFacade.moveOnetimeLeft();
        }

        /**
         * Actions 70 and 71 zoom the map in and out by delegating to MapFacade.
         */
        @Override
        public void handleAction70() {
            MapFacade.zoomIn();
        }

        @Override
        public void handleAction71() {
            MapFacade.zoomOut();
        }

        /**
         * Does something only in compact mode and only once mView exists; then it refreshes the
         * map-mode button inside the inflated control group.
         */
        @Override
        public void handleAction72() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null && mainActivity.isCompactMode() && NormalReadMapFragment.getFragmentView(getReadMapFragment()) != null) {
                MapControllerGroup mapControllerGroup = (MapControllerGroup) NormalReadMapFragment.getFragmentView(getReadMapFragment()).findViewById(R.id.map_control_group);
                if (mapControllerGroup != null) {
                    mapControllerGroup.refreshMapModeButton();
                }
            }
        }

        /**
         * Opens keyword search centred on the current map centre. It differs from handleAction74
         * only in the first SearchOptions flag, false here and true there.
         */
        @Override
        public void handleAction106() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.setSearchOptions(new SearchOptions(false, false));
                mainActivity.setSearchCondition(new SearchCondition(MapFacade.getCenterLatLng()));
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }

        /**
         * Works only outside compact mode. If a domicile is recorded, it shows its route record
         * and enters route select with EvnoNixState.routeSelectRequested set. Otherwise it shows a
         * centred toast instead.
         */
        @Override
        public void handleAction102() {
            if (getReadMapFragment() == null) {
                return;
            }
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null && !mainActivity.isCompactMode()) {
                if (NaviController.instance.getDomicile() != null) {
                    mainActivity.showRouteRecord(NaviController.instance.getDomicile(), false);
                    mainActivity.setRouteSelectMode(true);
                    EvnoNixState.routeSelectRequested = true;
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                    return;
                }
                Toast toast = Toast.makeText(mainActivity, getReadMapFragment().getString(R.string.evnonix_toast_no_record), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        /**
         * Opens roadway info, but not in compact mode.
         */
        @Override
        public void handleAction105() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null && !mainActivity.isCompactMode()) {
                mainActivity.openRoadwayInfo();
            }
        }

        /**
         * Stores the map centre as the search condition before switching, so location search
         * starts from the point currently shown.
         */
        @Override
        public void handleAction103() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.setSearchCondition(new SearchCondition(MapFacade.getCenterLatLng()));
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
            }
        }

        /**
         * Leaves the read-map screen for the normal drive screen.
         */
        @Override
        public void handleAction104() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
            }
        }

        @Override
        public void handleAction74() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.setSearchOptions(new SearchOptions(true, false));
                mainActivity.setSearchCondition(new SearchCondition(MapFacade.getCenterLatLng()));
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
            }
        }
    }

    /**
     * Static accessor that lets MapEvnoNixHandler reach mView; it returns null before onCreateView
     * has run.
     */
    static View getFragmentView(NormalReadMapFragment fragment) {
        return fragment.mView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = getMainActivity();
        // The page view is logged even when the activity is null.
        PageViewLogger.logPageView(mainActivity, "");
        if (mainActivity != null) {
            // The map listener and gesture listener are registered only when an activity exists;
            // onDestroyView removes the map view listener.
            MapFacade.addMapViewListener(this);
            mainActivity.initMapView();
            mainActivity.addMapGestureListener(this);
            // Resets the location-search vertical offset to zero at the present position for this
            // screen.
            MapFacade.setLocationSearchOffsetY(MapFacade.getPresentLatLng(), 0.0f, false);
        }
        // The handler is built even with a null activity; its actions then do nothing except the
        // MapFacade pans and zooms.
        this.mEvnoNixHandler = new MapEvnoNixHandler(mainActivity, this);
        this.mView = inflater.inflate(R.layout.fragment_normal_read_map, container, false);
        this.mMapControllerView = (RelativeLayout) this.mView.findViewById(R.id.map_control_group);
        // mAppbar is an inherited field and must be set before setListener runs, because every
        // listener is attached to it.
        this.mAppbar = (FloatingInputBar) this.mView.findViewById(R.id.normal_appbar);
        if (mainActivity != null) {
            View statusBarView = this.mView.findViewById(R.id.status_bar_black_bg);
            // The black status-bar backing view is hidden when the activity reports the toolbar
            // disabled.
            if (!mainActivity.isToolbarEnabled()) {
                statusBarView.setVisibility(View.GONE);
            }
            SystemBarUtils.clearStatusBarColor(mainActivity.getWindow());
        }
        setListener();
        JSONObject intentPayload = null;
        if (mainActivity != null) {
            intentPayload = mainActivity.getIntentPayload();
        }
        // An intent payload, when present, replaces the activity's ActionLogger and sends a view
        // event that carries the payload's link data.
        if (intentPayload != null) {
            ActionLogger newLogger = LogHelper.newLogger(mainActivity, "", intentPayload);
            if (newLogger != null) {
                mainActivity.setActionLogger(newLogger);
                newLogger.sendViewWithData("", LogHelper.createLinkHolder("", intentPayload), LogHelper.buildPageParams("", mainActivity.isLoggedIn()));
                AppLogger.writeDebug("koyoshid", "normal_read_map " + newLogger);
            }
        }
        // If the activity's current type is not NORMAL_READ_MAP, it switches to NORMAL_DRIVE and
        // returns early. Orientation logging, the parking marker, the app-bar mode and the beacon
        // observer are then skipped.
        if (mainActivity != null && mainActivity.getCurrentFragmentType() != UIFragmentManager.UIFragmentType.NORMAL_READ_MAP) {
            mainActivity.switchFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
            return mView;
        }
        checkOrientation();
        // When route guidance is available, the parking position from NaviController is marked on
        // the map.
        if (mainActivity != null && NaviController.instance.isRouteGuidanceAvailable()) {
            CongestionInfo route = NaviController.instance.getParkingInfo();
            MapFacade.showSelectedParkingMarker(new LatLng(route.getLatitude(), route.getLongitude()));
        }
        if (mainActivity != null) {
            changeAppBar(mainActivity.isCompactMode());
        }
        addObserverForBeacon();
        return this.mView;
    }

    /**
     * Beacon関連処理：ステータスの変化でバナーを表示するよう指示
     */
    private void addObserverForBeacon() {
        // Registers with a java.util.Observable, so status changes arrive in update below;
        // onDestroyView deletes this registration.
        BeaconCallbackDispatcher
                .BeaconStatusObservable
                .INSTANCE
                .getInstance()
                .addObserver(this);
    }

    @Override
    public void onDestroyView() {
        // The map view listener is removed before super.onDestroyView. Deleting the beacon
        // observer is harmless when onCreateView returned early and never added it.
        MapFacade.removeMapViewListener(this);
        // オブザーバー削除
        BeaconCallbackDispatcher
                .BeaconStatusObservable
                .INSTANCE
                .getInstance()
                .deleteObserver(this);
        super.onDestroyView();
    }

    /**
     * The MapGestureListener callbacks for zoom, tilt, rotate and touch are left empty because
     * this screen reacts only to long presses.
     */
    @Override
    public void onZoomChange(double v) {

    }

    @Override
    public void onTilted(double v) {

    }

    @Override
    public void onRotate(double v) {

    }

    @Override
    public void onTouch() {

    }

    /**
     * A long press logs a map-area click, then opens location search at the pressed point either
     * way.
     */
    @Override
    public void onLongPress(LatLng latLng) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            ActionLogger actionLogger = mainActivity.getActionLogger();
            if (actionLogger != null) {
                actionLogger.sendClickWithLabel("", "top", "map_area", "2");
            }
        }
        if (mainActivity != null && MapFacade.getMapboxMap() != null) {
            // Prefers a condition resolved from map features at the point; if none resolves, a
            // plain condition built from the coordinates is used instead.
            SearchCondition condition = MapFeatureResolver.resolveLocation(MapFacade.getMapboxMap(), latLng);
            if (condition != null) {
                condition.setLabel(getRegisterLocationType(mainActivity, latLng));
                mainActivity.setSearchCondition(condition);
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
                return;
            }

            SearchCondition condition2 = new SearchCondition(latLng);
            condition2.setLabel(getRegisterLocationType(mainActivity, latLng));
            mainActivity.setSearchCondition(condition2);
            mainActivity.switchFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);
        }
    }

    /**
     * Single taps and touch moves are ignored on this screen.
     */
    @Override
    public void onSingleTap(LatLng latLng) {

    }

    @Override
    public void onTouchMove(LatLng latLng, double v, double v1, double v2) {

    }

    /**
     * Returns the home or company label when a registered-location marker is rendered at the
     * point, and an empty string otherwise.
     */
    private String getRegisterLocationType(MainActivity mainActivity, LatLng latLng) {
        String locationTypeTxt = "";
        List<Feature> features = MapUtilsKt.queryRenderedFeaturesAtPoint(MapFacade.getMapboxMap(),
                latLng.toPoint(),
                Collections.singletonList("registered_location_layer"));

        // The loop never breaks, so the last matching feature wins; for features ordered
        // [domicile, workplace] the result is the company string.
        if (!features.isEmpty()) {
            for (int i = 0; i < features.size(); i++) {
                String markerType = features.get(i).getStringProperty("markerType");
                if (RegisterLocationFigures.PersonalLocationMarkerType.DOMICILE_REGISTER_MARKER.name().equals(markerType)) {
                    locationTypeTxt = mainActivity.getString(R.string.base_home);
                } else if (RegisterLocationFigures.PersonalLocationMarkerType.WORKPLACE_REGISTER_MARKER.name().equals(markerType)) {
                    locationTypeTxt = mainActivity.getString(R.string.base_company);
                }
            }
        }
        return locationTypeTxt;
    }

    /**
     * Without an activity no listener is attached, and the app bar stays inert.
     */
    private void setListener() {
        if (this.getMainActivity() == null) {
            return;
        }
        final MainActivity mainActivity = this.getMainActivity();
        final ActionLogger actionLogger = mainActivity.getActionLogger();
        mAppbar.setMenuAndBackClickListener(view -> onMenuButtonClick());
        // A long press on the menu/back button opens the debug log dialog only for debug-signed
        // builds. It returns false otherwise, so the long click is not consumed.
        mAppbar.setMenuAndBackLongClickListener(view -> {
            if (DebugBuildChecker.hasDebugSignature(mainActivity)) {
                mainActivity.getSupportFragmentManager().beginTransaction().add(new DebugLogDialogFragment(), "debug_log_dialog_fragment").commit();
                return true;
            }
            return false;
        });
        mAppbar.setInputTextClickListener(view -> {
            if (actionLogger != null) {
                actionLogger.sendClickWithLabel("", "top", "search_box", "");
            }
            // The search box stores the map centre as the condition, while the voice icon keeps
            // whatever condition the activity already holds.
            mainActivity.setSearchCondition(new SearchCondition(MapFacade.getCenterLatLng()));
            mainActivity.switchFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);

            // The top-screen event is logged only while guidance is inactive, with an empty label
            // for the search box and "voiceTap" for the voice icon.
            if (!NaviStateHub.getInstance().isGuidanceActive()) {
                LogHelper.logTopEventParams(mainActivity.getApplicationContext(), EVENT_NAME, KEY_NAME, "");
            }
        });
        mAppbar.setVoiceIconClickListener(view -> {
            if (actionLogger != null) {
                actionLogger.sendClickWithLabel("", "top", "search_voice", "");
            }
            mainActivity.setSearchOptions(new SearchOptions(true, false));
            mainActivity.switchFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);

            if (!NaviStateHub.getInstance().isGuidanceActive()) {
                LogHelper.logTopEventParams(mainActivity.getApplicationContext(), EVENT_NAME, KEY_NAME, "voiceTap");
            }
        });
    }

    /**
     * Sends a view event tagged with the current orientation. Any orientation other than portrait
     * or landscape sends nothing.
     */
    private void checkOrientation() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActionLogger logger = LogHelper.newLoggerWithPageData(getActivity(), "", "screen=normal");
            if (logger != null) {
                logger.sendView("");
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActionLogger logger = LogHelper.newLoggerWithPageData(getActivity(), "", "screen=horizontal");
            if (logger != null) {
                logger.sendView("");
            }
            // In landscape the spacer is hidden in compact mode and shown otherwise; it is left
            // untouched before inflation or without an activity.
            View view = this.mView;
            if (view != null) {
                Space space = view.findViewById(R.id.space);
                if (getMainActivity() != null && space != null) {
                    if (getMainActivity().isCompactMode()) {
                        space.setVisibility(View.GONE);
                    } else {
                        space.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * When the activity cannot pop a fragment, back only closes the drawer. Otherwise the whole
     * task goes to the background instead of leaving this screen.
     */
    @Override
    public void onBackPressed() {
        if (this.getMainActivity() != null && !this.getMainActivity().canPopFragment()) {
            this.getMainActivity().closeDrawer();
        } else if (this.getActivity() != null) {
            this.getActivity().moveTaskToBack(false);
        }
    }

    /**
     * Refreshes the unread-notification icon whenever NotificationListener reports an update.
     */
    @Override
    public void onNotificationUpdate() {
        updateUnreadNotificationIcon();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Everything is skipped, including the super call, while the fragment is not attached,
        // because the styling and orientation checks need the activity and resources.
        if (isAdded()) {
            checkOrientation();
            MapControllerStyles.styleControllers(mMapControllerView);
            applyDayNightModeFloatingBar();
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onResume() {
        // Each resume closes the drawer and reapplies the default controller colours, the
        // day/night bar style and the status-bar text colour.
        super.onResume();
        if (this.getMainActivity() != null) {
            this.getMainActivity().closeDrawer();
            MapControllerStyles.applyDefaultColorScheme();
            MapControllerStyles.styleControllers(mMapControllerView);
            applyDayNightModeFloatingBar();
            changeStatusBarStringColorFromPreference();
        }
        // Reinstalls the action handler on every resume, so numbered actions reach this screen
        // again after another screen was shown.
        setEvnoNixHandler(mEvnoNixHandler);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Base-class observation runs first; beacon changes are then handled here.
        super.update(observable, arg);
        // Beaconに関するstatusが変化
        if (observable instanceof BeaconCallbackDispatcher.BeaconStatusObservable) {
            // mView is set before the observer is registered, so the snackbar lookup runs against
            // the inflated layout.
            SimpleSnackBar snackBar = mView.findViewById(R.id.beacon_status_bar);
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                snackBar.setOnClickListener(view -> snackBar.setVisibility(View.GONE));
                // The show call is posted through runOnUiThread, so it runs on the main thread
                // whichever thread notified; tapping the bar hides it.
                mainActivity.runOnUiThread(() -> snackBar.show(mainActivity));
            }
        }
    }
}
