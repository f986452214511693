/*
 * Runs the map screen shown while driving. onCreateView logs the page view and builds an action
 * logger. It then registers this fragment with the map, NaviStateHub, the beacon status observable
 * and EventBus, inflates the layout and wires the app bar; onDestroyView removes those
 * registrations. Taps, drags and long presses on the map, and the app-bar actions, switch to other
 * screens through MainActivity.changeFragment. update() receives guidance snapshots, position
 * changes and beacon status, and from them redraws the lane layout, feeds the voice guide or shows
 * a snackbar. The nested EvnoNixListener maps numbered external actions to map panning, zooming,
 * search and routing, and reaches the view through getRootView.
 */
package jp.co.weltalin.android.apps.navi.ui.normalDrive;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mapbox.geojson.Feature;

import analytics.AdDataEvent;
import analytics.PageViewLogger;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import app.beacon4.BeaconCallbackDispatcher;

import tellano.EvnoNixState;

import navi.settings2.DebugBuildChecker;

import org.greenrobot.eventbus.EventBus;

import app.map.MapUtilsKt;

import app.navi.history.NaviController;

import navi.model.CongestionInfo;

import app.navi.NaviStateHub;

import notifications.NotificationListener;

import app.observable.ObjectObservable;
import app.observable.PositionObservable;

import orbis.OrbisVoiceGuide;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.LocationPermissionKt;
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
import jp.co.weltalin.android.apps.navi.ui.components.SimpleSnackBar;
import jp.co.weltalin.android.apps.navi.ui.dialog.DebugLogDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.MapFeatureResolver;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.MapControllerGroup;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import static jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType.KEYWORD_SELECT;
import static jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType.LOCATION_SEARCH;
import static jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType.NORMAL_READ_MAP;
import static jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType.ROUTE_SELECT;

/**
 * Acts as notification, map gesture and click listener. As an observer, its update override is the
 * entry point for NaviStateHub and beacon notifications.
 */
public class NormalDriveFragment extends BaseNormalFragment implements NotificationListener,
                                                                       MapGestureListener,
                                                                       View.OnClickListener {

    /**
     * Root view inflated in onCreateView and null before it. setLaneLayout, the beacon branch of
     * update and EvnoNixListener (through getRootView) all read it.
     */
    private View mView = null;
    /**
     * The control_group layout, restyled by MapControllerStyles on every resume and every
     * configuration change.
     */
    private RelativeLayout mMapControllerView = null;
    /** CarKitのイベントの受信 */
    private EvnoNixActionHandler mEvnoNixHandler;

    /**
     * The process-wide default bus. This fragment registers at the end of onCreateView and
     * unregisters in onDestroyView, so it receives events only between those calls.
     */
    private EventBus mEventBus = EventBus.getDefault();

    /**
     * Makes onResume post the AdDataEvent only on this instance's first resume; later resumes,
     * such as after returning from another screen, skip it.
     */
    private boolean mFirstResume = true;

    /* 検索ポップ */
    private final static String EVENT_NAME = "SearchPop";
    /**
     * EVENT_NAME and KEY_NAME go to LogHelper.logTopEventParams from the search-box and voice-icon
     * listeners whenever restoreLastLocation returns false.
     */
    private final static String KEY_NAME = "close";

    /**
     * Order matters here: setListener needs mAppbar, which is read from the inflated layout just
     * before it. updateGuidanceInfo needs mView for setLaneLayout, so it runs after inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PageViewLogger.logPageView(getMainActivity(), "");
        if (getMainActivity() != null) {
            JSONObject logParams = getMainActivity().getLogParams();
            if (logParams != null) {
                // A new ActionLogger built from the activity's log parameters is stored on the
                // activity. Later getActionLogger calls, such as in onLongPress and setListener,
                // return this logger.
                ActionLogger logger = LogHelper.newLogger(getMainActivity(), "", logParams);
                if (logger != null) {
                    getMainActivity().setActionLogger(logger);

                    logger.sendViewWithData("", LogHelper.createLinkHolder("", logParams),
                            LogHelper.buildPageParams("", getMainActivity().isPageFromMap()));
                }
            }
        }
        // Created here but installed only in onResume through setEvnoNixHandler, so it is
        // reinstalled after every resume.
        mEvnoNixHandler = new EvnoNixListener(getMainActivity(), this);

        checkOrientation();

        if (getMainActivity() != null) {
            // When route guidance is available, the parking position held by NaviController is
            // shown as a marker before the map is prepared.
            if (NaviController.instance.isRouteGuidanceAvailable()) {
                CongestionInfo congesInfo = NaviController.instance.getParkingInfo();
                LatLng latLng = new LatLng(congesInfo.getLatitude(), congesInfo.getLongitude());
                MapFacade.showSelectedParkingMarker(latLng);
            }
        }

        if (getMainActivity() != null) {
            // Registers this fragment for map gestures; MapFacade.removeMapViewListener in
            // onDestroyView undoes it.
            getMainActivity().prepareMap();
            MapFacade.addMapViewListener(this);
            getMainActivity().registerFragment(this);
        }

        mView = inflater.inflate(R.layout.fragment_normal_drive, container, false);

        mMapControllerView = mView.findViewById(R.id.control_group);

        // 常時位置取得OFFボタン
        mLocationOffButton = mView.findViewById(R.id.location_off_button);
        // Only the listener is set here; onResume decides the button's visibility from the
        // fine-location permission state.
        mLocationOffButton.setOnClickListener(this);

        if (getMainActivity() != null) {
            View evnonixRegion = mView.findViewById(R.id.evnonix_region);
            // The evnonix region is collapsed to GONE when the activity reports that its sub bar
            // is not visible.
            if (!getMainActivity().isSubBarVisible()) {
                evnonixRegion.setVisibility(View.GONE);
            }
            SystemBarUtils.clearStatusBarColor(getMainActivity().getWindow());
        }

        // mAppbar must be assigned before setListener, which attaches every app-bar handler to it.
        mAppbar = mView.findViewById(R.id.app_bar);
        setListener();

        // Route status and alert notifications arrive in update(). These two observers and the
        // beacon observer are removed again in onDestroyView.
        NaviStateHub.getInstance().addRouteStatusObserver(this);
        NaviStateHub.getInstance().addAlertObserver(this);

        BeaconCallbackDispatcher.BeaconStatusObservable.INSTANCE.getInstance().addObserver(this);

        // When navigation is not running, the hub's last route result goes through
        // updateGuidanceInfo once at creation. This sets the lane layout and feeds the voice guide
        // before any notification arrives.
        if (getMainActivity() != null
                && !getMainActivity().isNaviRunning()) {
            updateGuidanceInfo(NaviStateHub.getInstance().getRouteResult());
        }

        if (getMainActivity() != null) {
            changeAppBar(getMainActivity().isFullScreen());
        }

        // Paired with mEventBus.unregister in onDestroyView.
        mEventBus.register(this);
        return mView;
    }

    /**
     * Static accessor, so it returns whatever app bar the most recent onCreateView assigned to
     * mAppbar.
     */
    public static View getAppBar() {
        return mAppbar;
    }

    /**
     * FragmentLifeCycle - onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mFirstResume) {
            final AdDataEvent adDataEvent = new AdDataEvent(true);
            mEventBus.post(adDataEvent);
            mFirstResume = false;
        }

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // The activity's route result is cleared on every resume; the next PositionObservable
            // notification in update() sets it again.
            mainActivity.setRouteResult(null);
            mainActivity.closeDrawer();

            // Re-evaluated on every resume, so the button follows permission changes made while
            // the fragment was paused. It is hidden when fine location is not needed.
            if (LocationPermissionKt.isFineLocationNotNeeded(mainActivity)) {
                mLocationOffButton.setVisibility(View.GONE);
            } else {
                mLocationOffButton.setVisibility(View.VISIBLE);
            }
        }

        // The handler built in onCreateView is reinstalled on each resume.
        setEvnoNixHandler(mEvnoNixHandler);

        // Controller colors, the floating bar's day/night look and the status bar text color are
        // all reapplied on each resume.
        MapControllerStyles.applyDefaultColorScheme();
        MapControllerStyles.styleControllers(mMapControllerView);
        applyDayNightModeFloatingBar();
        changeStatusBarStringColorFromPreference();
    }

    /**
     * FragmentLifeCycle - onDestroyView
     */
    @Override
    public void onDestroyView() {
        // Mirrors the registrations made in onCreateView, but runs only while an activity is
        // attached.
        if (getMainActivity() != null) {
            MapFacade.removeMapViewListener(this);
            NaviStateHub.getInstance().removeRouteStatusObserver(this);
            NaviStateHub.getInstance().removeAlertObserver(this);

            BeaconCallbackDispatcher.BeaconStatusObservable.INSTANCE.getInstance().deleteObserver(this);
        }
        // Posts the same AdDataEvent(true) as the first onResume, then stops receiving bus events.
        final AdDataEvent adDataEvent = new AdDataEvent(true);
        mEventBus.post(adDataEvent);
        mEventBus.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onAdDataResult(AdDataEvent event) {
    }

    /**
     * NotificationListener#onNotificationUpdate
     */
    @Override
    public void onNotificationUpdate() {
        updateUnreadNotificationIcon();
    }

    /**
     * MapGestureListener#onLongPress
     */
    @Override
    public void onLongPress(LatLng latlng) {

        // Logs the map-area click first. When the activity or the map is missing, that log is all
        // that happens.
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            ActionLogger actionLogger = getMainActivity().getActionLogger();
            if (actionLogger != null) {
                actionLogger.sendClickWithLabel("", "top", "map_area", "2");
            }
        }

        if (mainActivity == null || MapFacade.getMapboxMap() == null) {
            return;
        }

        // resolveLocation can return null. Either way the condition is labelled with the
        // registered-location type from getRegisterLocationType and LOCATION_SEARCH opens; the
        // fallback condition carries only the pressed coordinates.
        SearchCondition searchCondition = MapFeatureResolver.resolveLocation(MapFacade.getMapboxMap(), latlng);
        if (searchCondition != null) {
            searchCondition.setLabel(getRegisterLocationType(mainActivity, latlng));

            mainActivity.setSearchCondition(searchCondition);
            mainActivity.changeFragment(LOCATION_SEARCH);
        } else {
            searchCondition = new SearchCondition(latlng);
            searchCondition.setLabel(getRegisterLocationType(mainActivity, latlng));

            mainActivity.setSearchCondition(searchCondition);
            mainActivity.changeFragment(LOCATION_SEARCH);
        }
    }

    /**
     * MapGestureListener#onSingleTap
     */
    @Override
    public void onSingleTap(LatLng latlng) {
        // A single tap always leaves this screen for NORMAL_READ_MAP; onTouch and onTouchMove do
        // the same after checking the activity.
        getMainActivity().changeFragment(NORMAL_READ_MAP);
    }

    /**
     * MapGestureListener#onTouch
     */
    @Override
    public void onTouch() {

        if (getMainActivity() != null) {
            getMainActivity().changeFragment(NORMAL_READ_MAP);
        }
    }

    /**
     * MapGestureListener#onZoomChange
     */
    @Override
    public void onZoomChange(double zoom) {
    }

    @Override
    public void onRotate(double azimuth) {
    }

    /**
     * MapGestureListener#onTilted
     */
    @Override
    public void onTilted(double degree) {

    }

    /**
     * A drag switches to NORMAL_READ_MAP; the position, zoom and angle arguments are not used.
     */
    @Override
    public void onTouchMove(LatLng latLng, double nextZoom, double degree2, double pickDegree) {

        if (getMainActivity() != null) {
            getMainActivity().changeFragment(NORMAL_READ_MAP);
        }
    }

    /**
     * Observer#update
     */
    @Override
    public void update(Observable observable, Object data) {
        // The base class handles every notification first. The observable's type then picks one of
        // three branches; any other observable gets only the super call.
        super.update(observable, data);

        if (observable instanceof ObjectObservable) {
            // The ObjectObservable's value is passed on as the guidance snapshot.
            updateGuidanceInfo(((ObjectObservable) observable).getValue());

        } else if (observable instanceof PositionObservable) {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                // Position updates copy NaviStateHub's current route result onto the activity,
                // restoring what onResume cleared.
                mainActivity.setRouteResult(NaviStateHub.getInstance().getRouteResult());
            }
        } else if (observable instanceof BeaconCallbackDispatcher.BeaconStatusObservable) {
            // Observable.notifyObservers calls observers on the notifying thread, so show() is
            // posted to the UI thread. Tapping the snackbar hides it.
            SimpleSnackBar snackBar = mView.findViewById(R.id.snackbar);
            MainActivity mainActivity = getMainActivity();

            if (mainActivity != null) {
                snackBar.setOnClickListener(v -> snackBar.setVisibility(View.GONE));
                mainActivity.runOnUiThread(() -> snackBar.show(mainActivity));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Does nothing while the fragment is not added. Otherwise it re-logs the orientation, then
        // restyles the controllers and floating bar for the new configuration.
        if (isAdded()) {
            checkOrientation();
            MapControllerStyles.styleControllers(mMapControllerView);
            applyDayNightModeFloatingBar();
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. Only when the drawer is closed is the task moved to
        // the background, which keeps the activity alive instead of finishing it.
        if (getMainActivity() != null
                && !getMainActivity().isDrawerClosed()) {

            getMainActivity().closeDrawer();

        } else if (getActivity() != null) {

            getActivity().moveTaskToBack(false);
        }
    }

    @Override
    public void onClick(View view) {

        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.getActionLogger();

        // Only the location-off button is handled; it opens the fine-location permission dialog.
        switch (view.getId()) {

            case R.id.location_off_button:
                LocationPermissionKt.showFineLocationPermissionDialog(mainActivity);
                break;

            default:
                break;
        }
    }

    /**
     * Returns without wiring anything when no activity is attached. The ActionLogger is read once
     * and captured by the lambdas, so a logger set on the activity later is not seen by these
     * handlers; a null logger only skips the log calls.
     */
    private void setListener() {

        if (getMainActivity() == null) {
            return;
        }

        MainActivity mainActivity = getMainActivity();
        ActionLogger actionLogger = mainActivity.getActionLogger();

        mAppbar.setMenuAndBackClickListener(v -> onMenuButtonClick());

        // The long press opens the debug log dialog only when the build has a debug signature;
        // otherwise false leaves the press unconsumed. commitAllowingStateLoss lets the
        // transaction commit even after the activity state has been saved.
        mAppbar.setMenuAndBackLongClickListener(v -> {
            if (!DebugBuildChecker.hasDebugSignature(mainActivity)) {
                return false;
            }

            mainActivity.getSupportFragmentManager().beginTransaction().add(new DebugLogDialogFragment(), "debug_log_dialog_fragment").commitAllowingStateLoss();
            return true;
        });

        // The search box creates a SearchCondition at the current map center before opening
        // KEYWORD_SELECT.
        mAppbar.setInputTextClickListener(v -> {
            if (actionLogger != null) {

                actionLogger.sendClickWithLabel("", "top", "search_box", "");
            }

            mainActivity.setSearchCondition(new SearchCondition(MapFacade.getCenterLatLng()));
            mainActivity.changeFragment(KEYWORD_SELECT);

            if (!NaviController.instance.restoreLastLocation()) {
                LogHelper.logTopEventParams(mainActivity.getApplicationContext(), EVENT_NAME, KEY_NAME, "");
            }
        });

        // The voice icon sets SearchOptions(true, false) and, unlike the search box, sets no new
        // SearchCondition. Its fallback log passes the value "voiceTap".
        mAppbar.setVoiceIconClickListener(v -> {
            if (actionLogger != null) {

                actionLogger.sendClickWithLabel("", "top", "search_voice", "");
            }

            mainActivity.setSearchOptions(new SearchOptions(true, false));
            mainActivity.changeFragment(KEYWORD_SELECT);

            if (!NaviController.instance.restoreLastLocation()) {
                LogHelper.logTopEventParams(mainActivity.getApplicationContext(), EVENT_NAME, KEY_NAME, "voiceTap");
            }
        });
    }

    /**
     * Sends a page view tagged screen=normal in portrait or screen=horizontal in landscape, and
     * nothing for other orientation values. It runs at creation and on every configuration change,
     * so each rotation logs again.
     */
    private void checkOrientation() {
        if (getActivity() == null) {
            return;
        }
        ActionLogger actionLogger;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionLogger = LogHelper.newLoggerWithPageData(getActivity(), "", "screen=normal");
            if (actionLogger != null) {
                actionLogger.sendView("");
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionLogger = LogHelper.newLoggerWithPageData(getActivity(), "", "screen=horizontal");
            if (actionLogger != null) {
                actionLogger.sendView("");
            }
        }
    }

    /**
     * Does nothing for a null snapshot or a detached fragment. The lane layout is always updated.
     * The activity's guidance display updates only when OrbisVoiceGuide reports guidance enabled,
     * Orbis points are checked only when voice can play, and onGuidanceUpdate receives every
     * snapshot.
     */
    private void updateGuidanceInfo(YNNaviWrapper.GuidanceSnapshot snapshot) {

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null && snapshot != null) {

                setLaneLayout(snapshot);

                if (OrbisVoiceGuide.isGuidanceEnabled()) {
                    mainActivity.updateGuidance(snapshot);
                }
                if (OrbisVoiceGuide.canPlayVoice()) {
                    OrbisVoiceGuide.checkOrbisPoints();
                }
                OrbisVoiceGuide.onGuidanceUpdate(snapshot);
        }
    }

    /**
     * Anchors control_group below fragment_route or below evnonix_region, depending on the current
     * point's guidance id: the threshold is 7 in landscape and 4 in portrait. For example, id 5
     * goes below evnonix_region in landscape but below fragment_route in portrait. A missing point
     * or guidance leaves the layout as it is.
     */
    private void setLaneLayout(YNNaviWrapper.GuidanceSnapshot snapshot) {
        YNNaviWrapper.GuidePoint2 gp =snapshot.currentPoint;
        if(gp != null) {
            YNNaviWrapper.GuidanceInfo guide = gp.guidance;
            if (guide != null) {
                int id = guide.id;
                // 横
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (id >= 7) {
                        RelativeLayout layout = mView.findViewById(R.id.control_group);
                        if(layout != null) {
                            RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                            // addRule with BELOW replaces any earlier BELOW anchor, so successive
                            // snapshots only switch between the two targets. setLayoutParams makes
                            // the change take effect.
                            rlParam.addRule(RelativeLayout.BELOW, R.id.fragment_route);
                            layout.setLayoutParams(rlParam);
                        }
                    } else {
                        RelativeLayout layout = mView.findViewById(R.id.control_group);
                        if(layout != null) {
                            RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                            rlParam.addRule(RelativeLayout.BELOW, R.id.evnonix_region);
                            layout.setLayoutParams(rlParam);
                        }
                    }
                // 縦
                } else {
                    if (id >= 4) {
                        RelativeLayout layout = mView.findViewById(R.id.control_group);
                        if(layout != null) {
                            RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                            rlParam.addRule(RelativeLayout.BELOW, R.id.fragment_route);
                            layout.setLayoutParams(rlParam);
                        }
                    } else {
                        RelativeLayout layout = mView.findViewById(R.id.control_group);
                        if(layout != null) {
                            RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                            rlParam.addRule(RelativeLayout.BELOW, R.id.evnonix_region);
                            layout.setLayoutParams(rlParam);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queries the rendered features of registered_location_layer at the point and maps each
     * markerType to the home or work string. Every feature is checked and the last match wins: a
     * point over both markers gets the label of whichever comes later. With no match the result is
     * the empty string.
     */
    private String getRegisterLocationType(MainActivity mainActivity, LatLng latlng) {

        String type = "";

        List<Feature> features = MapUtilsKt.queryRenderedFeaturesAtPoint(MapFacade.getMapboxMap(), latlng.toPoint(), Collections.singletonList("registered_location_layer"));

        if (!features.isEmpty()) {
            for (int i = 0; i < features.size(); i++) {

                Feature feature = features.get(i);
                String markerType = feature.getStringProperty("markerType");

                if (RegisterLocationFigures.PersonalLocationMarkerType.DOMICILE_REGISTER_MARKER.name().equals(markerType)) {
                    type = mainActivity.getString(R.string.register_home);
                } else if (RegisterLocationFigures.PersonalLocationMarkerType.WORKPLACE_REGISTER_MARKER.name().equals(markerType)) {
                    type = mainActivity.getString(R.string.register_work);
                }
            }
        }
        return type;
    }

    /**
     * Gives the static nested EvnoNixListener, which has no outer instance, package-level access
     * to mView. Returns null before onCreateView.
     */
    static View getRootView(NormalDriveFragment fragment) {
        return fragment.mView;
    }

    /**
     * 常時位置取得OFFボタン
     */
    ImageButton mLocationOffButton;


    /**
     * CarKitのイベントListener
     */
    private static class EvnoNixListener extends EvnoNixActionHandler {

        /**
         * A static class, so it keeps no implicit outer reference. The fragment passed in is
         * stored by the base handler and read back through getFragment.
         */
        EvnoNixListener(MainActivity ui, AbstractUIFragment fragment) {
            super(ui, fragment);
        }

        /**
         * Casts the base handler's fragment back to this type; it relies on the constructor having
         * received a NormalDriveFragment.
         */
        NormalDriveFragment getDriveFragment() {
            return (NormalDriveFragment) getFragment();
        }

        /**
         * handleAction65 through handleAction68 each switch to NORMAL_READ_MAP and then pan the
         * map one step left, up, right or down respectively.
         */
        @Override
        public void handleAction65() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.changeFragment(NORMAL_READ_MAP);
                MapFacade.moveOnetimeLeft();
            }
        }

        @Override
        public void handleAction66() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.changeFragment(NORMAL_READ_MAP);
                MapFacade.moveOnetimeUp();
            }
        }

        @Override
        public void handleAction67() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.changeFragment(NORMAL_READ_MAP);
                MapFacade.moveOnetimeRight();
            }
        }

        @Override
        public void handleAction68() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.changeFragment(NORMAL_READ_MAP);
                MapFacade.moveOnetimeDown();
            }
        }

        /**
         * The zoom actions act on the map directly, without changing screen or checking the
         * activity.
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
         * Refreshes the map mode button in control_group, but only while the activity is full
         * screen and the root view exists.
         */
        @Override
        public void handleAction72() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null && mainActivity.isFullScreen()) {
                if (NormalDriveFragment.getRootView(getDriveFragment()) != null) {
                    MapControllerGroup group =
                        NormalDriveFragment.getRootView(getDriveFragment()).findViewById(R.id.control_group);
                    if (group != null) {
                        group.refreshMapModeButton();
                    }
                }
            }
        }

        /**
         * Refreshes the dimension switch button whenever the fragment, activity and root view
         * exist, whatever the full-screen state.
         */
        @Override
        public void handleAction73() {
            if (getDriveFragment() == null) {
                return;
            }

            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                if (NormalDriveFragment.getRootView(getDriveFragment()) != null) {
                    MapControllerGroup group =
                        NormalDriveFragment.getRootView(getDriveFragment()).findViewById(R.id.control_group);
                    if (group != null) {
                        group.refreshSwitchDimensionButton();
                    }
                }
            }
        }

        /**
         * Opens KEYWORD_SELECT with SearchOptions(true, false) and a condition at the map center;
         * handleAction106 does the same with SearchOptions(false, false).
         */
        @Override
        public void handleAction74() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.setSearchOptions(new SearchOptions(true, false));
                mainActivity.setSearchCondition(new SearchCondition(MapFacade.getCenterLatLng()));
                mainActivity.changeFragment(KEYWORD_SELECT);
            }
        }

        /**
         * Opens roadway info only when the activity is not full screen.
         */
        @Override
        public void handleAction105() {
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null && !mainActivity.isFullScreen()) {
                mainActivity.openRoadwayInfo();
            }
        }

        /**
         * Outside full screen, requests a route to the registered domicile and moves to
         * ROUTE_SELECT, flagging the request on both the activity and EvnoNixState. Without a
         * domicile, a short centered toast is shown instead.
         */
        @Override
        public void handleAction102() {
            if (getDriveFragment() == null) {
                return;
            }

            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null && !mainActivity.isFullScreen()) {
                if (NaviController.instance.getDomicile() != null) {
                    mainActivity.showRoute(NaviController.instance.getDomicile(), false);
                    mainActivity.setRouteRequested(true);
                    EvnoNixState.routeSelectRequested = true;
                    mainActivity.changeFragment(ROUTE_SELECT);
                } else {
                    Toast toast =
                        Toast.makeText(mainActivity, getDriveFragment().getString(R.string.notice_route_select_at_top_could_not_start), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }

        @Override
        public void handleAction106() {

            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                mainActivity.setSearchOptions(new SearchOptions(false, false));
                mainActivity.setSearchCondition(new SearchCondition(MapFacade.getCenterLatLng()));
                mainActivity.changeFragment(KEYWORD_SELECT);
            }
        }
    }
}
