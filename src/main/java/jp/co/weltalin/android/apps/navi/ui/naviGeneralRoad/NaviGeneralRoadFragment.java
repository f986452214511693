/*
 * A navigation guidance screen that inflates one of three layouts depending on orientation and
 * display mode, binds its buttons and guide-point list, and then follows the navigation state.
 * onCreateView subscribes to four NaviStateHub observables and to map gestures, starts navigation
 * if it is not already running, and applies the current guidance snapshot; onDestroyView removes
 * those same subscriptions. Incoming notifications arrive in update, which dispatches on the
 * observable's type: guidance snapshots flow through updateGuidanceInfo to the destination text,
 * route list and lane layout, while a true boolean switches to the arrival screen. The nested
 * handler maps numbered external actions onto the same buttons, screen changes and map moves.
 */
package jp.co.weltalin.android.apps.navi.ui.naviGeneralRoad;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import orbis.OrbisVoiceGuide;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.DestinationInfoType;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoImage;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoSwitchableText;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.GuideIllustrationImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchMapDimensionImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchRoadTypeImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.LaneInfoGroup;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;

import app.navi.history.NaviController;

import org.json.JSONObject;

import app.navi.NaviStateHub;
import app.navi.NaviEngineManager;

import app.observable.ObjectObservable;
import app.observable.BooleanObservable;
import app.observable.LocationObservable;
import app.observable.PositionObservable;

import analytics.PageViewLogger;

/**
 * Acts as its own click, scroll, map-gesture and observer listener, so every callback below shares
 * the view references captured in onCreateView; those references stay null until the view is
 * created.
 */
public class NaviGeneralRoadFragment extends AbstractUIFragment implements MapGestureListener, Observer, View.OnClickListener, AbsListView.OnScrollListener {
    private StopNaviImageButton mStopNaviButton = null;
    private DestinationInfoSwitchableText mDestinationInfoText = null;
    private DestinationInfoImage mDestinationInfoImage = null;
    private HeaderLinearLayout mDestinationStartInfoLayout = null;
    /**
     * Destination and departure are copied from the activity in onCreateView and passed once to
     * the guide-point list.
     */
    private ArrayList<LocationModel> mDestinations = null;
    private LocationModel mDeparture = null;
    private Button mConfirmRouteButton;
    private SwitchRoadTypeImageButton mSwitchRoadTypeButton;
    private ActionLogger mBeaconer = null;

    /**
     * Resolved by scanning the hub's routes for the one whose routeName equals the current
     * selection's conditionName. If nothing matches, the previous value is kept, so the list can
     * keep showing an older route.
     */
    private YNNaviWrapper.RouteData mRouteInfo = null;/*現在選択されてるルート情報(名前、線、経路案内のリストなど)*/

    private GuidePointListView mGuidePointListView = null;
    private LaneInfoGroup mLaneInfoGroup = null;
    private Button mDownButton;
    private View mDownButtonShadow;
    private View mView = null;
    private SwitchMapDimensionImageButton mSwitchMapDimensionImageButton;
    private GuideIllustrationImageButton mGuideIllustrationImageButton;
    private EvnoNixActionHandler mEvnoNixHandler;

    private RelativeLayout mMapControllerView = null;

    /**
     * 車線情報の座標を都度移動
     */
    private void setLaneLayout(YNNaviWrapper.GuidanceSnapshot information) {
        // Any missing piece of guidance data makes the method return without touching the layout.
        // The id comes from the current point when the lane group is the secondary guide, and from
        // the end info otherwise.
        if (null == mLaneInfoGroup) {
            return;
        }

        int id = 0;
        if (mLaneInfoGroup.isSecondaryGuide) { // 次の交差点の案内
            if (null != information.currentPoint) {
                if(null == information.currentPoint.guidance) {
                    return;
                }
                id = information.currentPoint.guidance.id;
            } else {
                return;
            }
        } else { // 最終交差点の案内
            if (null != information.endInfo) {
                if(null == information.endInfo.guidance) {
                    return;
                }
                id = information.endInfo.guidance.id;
            } else {
                return;
            }
        }

        // In landscape the map controller container is pushed below the lane group when the id is
        // 5 or more, and the rule is cleared otherwise. In portrait the square map layout goes
        // below the lane group from id 4 upward, and below the destination info otherwise. For
        // example, id 4 clears the rule in landscape but moves the map below the lanes in
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横の場合
            if (getMainActivity() != null && MapFacade.getDisplayMode() != DisplayMode.SMARTPHONE) {
                // エクステンディッドモードとタブレットは考慮しない。
                return;
            }
            if (id >= 5) {
                // インターチェンジ以上の場合は現在地ボタンをずらす
                RelativeLayout currentLocationLayout =
                        (RelativeLayout) mView.findViewById(R.id.map_controller_cotainer);
                if (currentLocationLayout != null) {
                    RelativeLayout.LayoutParams llp =
                            (RelativeLayout.LayoutParams) currentLocationLayout.getLayoutParams();
                    llp.addRule(RelativeLayout.BELOW, R.id.lane_group);
                    currentLocationLayout.setLayoutParams(llp);
                }
            }
            else {
                RelativeLayout currentLocationLayout =
                        (RelativeLayout) mView.findViewById(R.id.map_controller_cotainer);
                if (currentLocationLayout != null) {
                    RelativeLayout.LayoutParams llp =
                            (RelativeLayout.LayoutParams) currentLocationLayout.getLayoutParams();
                    // Removing the BELOW rule lets the container fall back to its position from
                    // the layout XML instead of staying pinned under a lane group that has shrunk.
                    llp.removeRule(RelativeLayout.BELOW);
                    currentLocationLayout.setLayoutParams(llp);
                }
            }
        }
        else {
            // 縦の場合
            if (id >= 4) {
                // インターチェンジ以上の場合は現在地ボタンをずらす
                RelativeLayout currentLocationLayout =
                        (RelativeLayout) mView.findViewById(R.id.naviSquareMapLayout);
                if (currentLocationLayout != null) {
                    RelativeLayout.LayoutParams llp =
                            (RelativeLayout.LayoutParams) currentLocationLayout.getLayoutParams();
                    llp.addRule(RelativeLayout.BELOW, R.id.lane_group);
                    currentLocationLayout.setLayoutParams(llp);
                }
            } else {
                RelativeLayout currentLocationLayout =
                        (RelativeLayout) mView.findViewById(R.id.naviSquareMapLayout);
                if (currentLocationLayout != null) {
                    RelativeLayout.LayoutParams llp =
                            (RelativeLayout.LayoutParams) currentLocationLayout.getLayoutParams();
                    // In portrait the rule is replaced rather than removed, so the map always sits
                    // under one of the two anchors.
                    llp.addRule(RelativeLayout.BELOW, R.id.destinationInfoContainer);
                    currentLocationLayout.setLayoutParams(llp);
                }
            }
        }
    }

    /**
     * Central refresh used both at creation and for every ObjectObservable notification. The steps
     * run in order: activity state, destination text, hiding the start info, resolving the
     * selected route, the guide list, the saved direction, the lane layout, and finally the orbis
     * voice check.
     */
    private void updateGuidanceInfo(YNNaviWrapper.GuidanceSnapshot info) {
        if (info == null || getMainActivity() == null) return;

        // A snapshot that carries groups is not rendered here. The activity is asked to re-show
        // its current fragment type, and the rest of the refresh is skipped.
        if (info.groups != null) {
            getMainActivity().changeUiFragment(getMainActivity().getCurrentUiFragmentType());
            return;
        }

        if (getMainActivity() != null) {
            getMainActivity().updateGuidanceState(info);
        }

        //目的地情報の更新
        if (mDestinationInfoText != null && getMainActivity() != null) {
            //route
            DestinationInfoType destinationInfoType = NaviController.instance.getDestinationInfoType();
            mDestinationInfoText.updateRouteInfo(info, destinationInfoType);
            //image
            mDestinationInfoImage.updateIndicator(info);

        }
        //出発地情報の更新
        if (mDestinationStartInfoLayout != null) {
            mDestinationStartInfoLayout.setVisibility(View.GONE);
        }

        if (getMainActivity() != null) {
            // Repeats the same route lookup as onCreateView, so a route change during guidance is
            // picked up on the next snapshot.
            ArrayList<YNNaviWrapper.RouteData> routes = NaviStateHub.getInstance().getRoutes();

            if (routes != null) {
                String currentRouteId = NaviController.instance.getRouteSelection().conditionName;
                for (YNNaviWrapper.RouteData r : routes) {
                    if (r != null && r.routeName.equals(currentRouteId)) {
                        mRouteInfo = r;
                    }
                }
            }
        }
        //経路の更新
        if (mGuidePointListView != null && mRouteInfo != null) {
            mGuidePointListView.updateGuidance(info, mRouteInfo);
        }

        if (info.currentPoint != null) {
            // The current point's cross index is stored so the direction can be restored later.
            saveNaviDirection(info.currentPoint.crossIndex);
        }

        setLaneLayout(info);
        // The orbis points are checked only while voice playback is allowed.
        if (OrbisVoiceGuide.canPlayVoice()) {
            OrbisVoiceGuide.checkOrbisPoints();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never pops the screen directly. It only opens the stop-navigation dialog, and does
        // nothing if the button was absent from the layout.
        if (mStopNaviButton != null) {
            mStopNaviButton.showStopDialog();
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity a = getMainActivity();
        // Clicks are routed by view id. The confirm-route and destination-info taps each send a
        // click log with their own label before acting, while the down button only scrolls the
        // list.
        if (mConfirmRouteButton != null && v.getId() == mConfirmRouteButton.getId()) {
            if (mBeaconer != null) {
                AppLogger.writeDebug("dev_user", "navi_general_road:send " + mBeaconer);
                mBeaconer.sendClickWithLabel("", "route_guide_maps", "route_info_btn", "");
            }
            if (a != null) {
                a.changeUiFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
            }
        } else if (mDestinationInfoText != null && v.getId() == mDestinationInfoText.getId()) {
            if (mBeaconer != null) {
                AppLogger.writeDebug("dev_user", "navi_general_road:send " + mBeaconer);
                mBeaconer.sendClickWithLabel("", "route_guide_maps", "arrival_info_area", "");
            }
            if (a != null) {
                // The type is switched first and then re-read, so the text is refreshed with the
                // new type rather than the old one.
                NaviController.instance.switchDestinationInfoType();
                mDestinationInfoText.refreshText(NaviController.instance.getDestinationInfoType());
            }
        } else if (mDownButton != null && v.getId() == mDownButton.getId()) {
            if (mGuidePointListView != null) {
                mGuidePointListView.scrollToBottom();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Restyling and the super call are both skipped when the fragment is not attached to an
        // activity.
        if (isAdded()) {
            MapControllerStyles.styleControllers(mMapControllerView);
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view logger is created only when the activity supplies page parameters. It is also
        // registered on the activity, so later clicks in onClick can be logged.
        PageViewLogger.logPageView(getMainActivity(), "");
        if (getMainActivity() != null) {
            JSONObject pageParams = getMainActivity().getPageParams();
            if(pageParams != null) {
                mBeaconer = LogHelper.newLogger(getMainActivity(), "", pageParams);
                if (mBeaconer != null) {
                    getMainActivity().setActionLogger(mBeaconer);
                    mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", pageParams), LogHelper.buildPageParams("", getMainActivity().isLogEnabled()));
                    AppLogger.writeDebug("dev_user", "navi_general_road " + mBeaconer);
                }
            }
        }

        // Created before the layout is inflated. onResume installs it on every resume.
        mEvnoNixHandler = new NaviEvnoNixHandler(getMainActivity(), this);
        // Landscape uses the extended-mode layout on SMARTPHONE display mode and the extended
        // layout otherwise; portrait always uses the base layout. Later view lookups therefore
        // tolerate ids that a given layout may lack.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getMainActivity() != null && MapFacade.getDisplayMode() == DisplayMode.SMARTPHONE) {
                mView = inflater.inflate(R.layout.navi_general_road_extended_mode_fragment, container, false);
            } else {
                mView = inflater.inflate(R.layout.navi_general_road_extended_fragment, container, false);
            }
        } else {
            mView = inflater.inflate(R.layout.navi_general_road_fragment, container, false);
        }

        mMapControllerView = (RelativeLayout) mView.findViewById(R.id.map_controller_view);
        View slidableFrame = mView.findViewById(R.id.slidable_frame);
        // The stop, confirm and destination views are looked up inside the slidable frame rather
        // than the root view.
        mStopNaviButton = (StopNaviImageButton) slidableFrame.findViewById(R.id.naviStopButton);
        mConfirmRouteButton = (Button) slidableFrame.findViewById(R.id.confirmRoute);
        mDestinationInfoText = (DestinationInfoSwitchableText) slidableFrame.findViewById(R.id.destinationInfo);
        mDestinationInfoImage = (DestinationInfoImage) slidableFrame.findViewById(R.id.destinationInfoImage);
        mDestinationStartInfoLayout = (HeaderLinearLayout) mView.findViewById(R.id.destinationStartInfoLayout);
        mDownButton = (Button) mView.findViewById(R.id.downButton);
        mDownButtonShadow = mView.findViewById(R.id.downButtonShadow);
        mSwitchRoadTypeButton = (SwitchRoadTypeImageButton) mView.findViewById(R.id.switchRoadTypeButton);
        if (mDownButton != null) {
            mDownButton.setOnClickListener(this);
        }


        //リスト
        mGuidePointListView = (GuidePointListView) mView.findViewById(R.id.naviGuidePointList);
        if (getMainActivity() != null) {
            if (mGuidePointListView != null) {
                // The list reports scrolling back here so onScroll can toggle the down button. Its
                // tunnel and night flags are seeded from the current state and later refreshed in
                // update.
                mGuidePointListView.setOnScrollListener(this);

                mGuidePointListView.setIsTunnelMode(getMainActivity().isTunnelMode());
                mGuidePointListView.setIsNightMap(MapFacade.isNightMap());
            }
        }

        mSwitchMapDimensionImageButton = (SwitchMapDimensionImageButton) mView.findViewById(R.id.switchMapDimensionButton);
        mLaneInfoGroup = (LaneInfoGroup) mView.findViewById(R.id.lane_group);//車線
        mGuideIllustrationImageButton = (GuideIllustrationImageButton) mView.findViewById(R.id.guideIllustrationButton);

        mConfirmRouteButton.setOnClickListener(this);
        mDestinationInfoText.setOnClickListener(this);

        if (getMainActivity() != null) {
            ArrayList<YNNaviWrapper.RouteData> routes = NaviStateHub.getInstance().getRoutes();
            if (routes != null) {
                String currentRouteId = NaviController.instance.getRouteSelection().conditionName;
                for (YNNaviWrapper.RouteData r : routes) {
                    if (r != null && r.routeName.equals(currentRouteId)) {
                        mRouteInfo = r;
                    }
                }
            }
        }

        if (getMainActivity() != null) {
            // The list receives the activity's destinations and departure once here and is not
            // given them again in later updates.
            mDestinations = getMainActivity().getDestinations();
            mDeparture = getMainActivity().getDeparture();

            if (mGuidePointListView != null) {
                mGuidePointListView.setLocationData(mDestinations, mDeparture);
            }
        }

        if (getMainActivity() != null) {
            // Every subscription added here has a matching removal in onDestroyView.
            MapFacade.addMapViewListener(this);
            NaviStateHub.getInstance().addNaviSessionObserver(this);
            NaviStateHub.getInstance().addRouteStatusObserver(this);
            NaviStateHub.getInstance().addActiveObserver(this);
            NaviStateHub.getInstance().addAlertObserver(this);
            //not running and failed to start
            if (!getMainActivity().isNaviRunning() && !getMainActivity().startNavigation()) {
                Toast.makeText(getActivity(), "ナビ開始失敗", Toast.LENGTH_SHORT).show();
                getMainActivity().popFragment();
            }//running
            else if (getMainActivity().isNaviRunning()) {
                // When navigation is already running, the hub's latest snapshot is applied
                // immediately, so the screen does not stay blank until the next notification.
                YNNaviWrapper.GuidanceSnapshot r = NaviStateHub.getInstance().getRouteResult();
                updateGuidanceInfo(r);
                // A non-negative remaining distance is halved and truncated into a zoom level, for
                // example 301.0 becomes 150. It is then reset to -1 so the zoom is applied only
                // once.
                if (getMainActivity().getRemainingDistance() >= 0.) {
                    NaviEngineManager.getMapMatchLogger().setZoomLevel(getMainActivity(), (int) (getMainActivity().getRemainingDistance() / 2));
                    getMainActivity().setRemainingDistance(-1.);
                }
            }
        }

        //既に終了していた場合
        if (NaviController.instance.isEnableSuspendNavi()) {
            getMainActivity().changeUiFragment(UIFragmentType.NAVI_SUSPEND);
        }
        getMainActivity().setRouteSelection(NaviController.instance.getRouteSelection());
        // Marks the navigation route as not shown while this screen is active.
        NaviFragments.setNaviRouteShownState(false);
        return mView;
    }

    @Override
    public void onDestroyView() {
        //ステータスの購読
        NaviStateHub.getInstance().removeNaviSessionObserver(this);
        // Removal is unconditional, even though registration depended on an activity being
        // present.
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        NaviStateHub.getInstance().removeActiveObserver(this);
        NaviStateHub.getInstance().removeAlertObserver(this);

        //マップイベントの購読
        MapFacade.removeMapViewListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // Navi info is refreshed with null on every resume, and the controller styles are
            // re-applied with the default color scheme.
            mainActivity.updateNaviInfo(null);
            MapControllerStyles.applyDefaultColorScheme();
            MapControllerStyles.styleControllers(mMapControllerView);
        }
        setEvnoNixHandler(mEvnoNixHandler);
    }

    @Override
    public void onTouch() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.changeUiFragment(UIFragmentType.NAVI_READ_MAP);
            NaviFragments.setBottomSheetState(false);
        }
    }

    /**
     * The remaining gesture callbacks are deliberately empty; only onTouch reacts to the map.
     */
    @Override
    public void onSingleTap(LatLng latlng) {

    }

    @Override
    public void onLongPress(LatLng latlng) {

    }

    @Override
    public void onZoomChange(double zoom) {

    }

    @Override
    public void onRotate(double bearing) {

    }

    @Override
    public void onTilted(double pitch) {

    }

    @Override
    public void onTouchMove(LatLng latlng, double eastPixel, double northPixel, double altPixel) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The down button and its shadow show while items remain below the visible window. With 10
        // items, first 3 and 5 visible, 10 > 8 shows them; with first 5 and 5 visible, 10 > 10
        // fails and hides them.
        if (view.getId() == R.id.naviGuidePointList) {
            if (totalItemCount > firstVisibleItem + visibleItemCount) {
                if (mDownButton != null && mDownButtonShadow != null) {
                    mDownButton.setVisibility(View.VISIBLE);
                    mDownButtonShadow.setVisibility(View.VISIBLE);
                }
            } else {
                if (mDownButton != null) {
                    mDownButton.setVisibility(View.GONE);
                    mDownButtonShadow.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void update(Observable observable, Object data) {
        MainActivity mainActivity = getMainActivity();
        if (observable instanceof LocationObservable) {
            if (mainActivity != null) {
                if (mGuidePointListView != null) {
                    mGuidePointListView.updateAdapterState(MapFacade.isNightMap(), mainActivity.isTunnelMode());
                }
            }
        } else if (observable instanceof ObjectObservable) {
            ObjectObservable obj = (ObjectObservable)observable;
            updateGuidanceInfo(obj.getValue());
        } else if (observable instanceof BooleanObservable) {
            BooleanObservable b = (BooleanObservable) observable;
            // Only a true value acts; false notifications are ignored.
            if (b.getValue() && mainActivity != null) {
                mainActivity.changeUiFragment(UIFragmentType.NAVI_ARRIVED);
            }
        } else if (observable instanceof PositionObservable) {
            if (mainActivity != null) {
                mainActivity.updateNaviInfo(NaviStateHub.getInstance().getRouteResult());
            }
        }
    }

    /**
     * Static, so it keeps no implicit reference to the outer instance and instead reaches the
     * fragment through the base class's getFragment. Each numbered action mirrors an on-screen
     * control.
     */
    private static class NaviEvnoNixHandler extends EvnoNixActionHandler {
        NaviEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment) {
            super(activity, fragment);
        }

        NaviGeneralRoadFragment getGeneralRoadFragment() {
            return (NaviGeneralRoadFragment) getFragment();
        }

        @Override
        public void handleAction104() {
            // Actions that touch the fragment's views return early when the fragment is gone.
            if (getGeneralRoadFragment() == null) {
                return;
            }
            if (getGeneralRoadFragment().mStopNaviButton != null) {
                getGeneralRoadFragment().mStopNaviButton.stopNavigation();
            }
        }

        @Override
        public void handleAction105() {
            if (getGeneralRoadFragment() == null) {
                return;
            }
            // The reroute toast is shown only when the road-type button is currently displayed.
            if ((getGeneralRoadFragment().mSwitchRoadTypeButton != null) && getGeneralRoadFragment().mSwitchRoadTypeButton.shown) {
                getGeneralRoadFragment().mSwitchRoadTypeButton.showRerouteToast();
            }
        }

        @Override
        public void handleAction102() {
            // Suspends navigation: it updates the bottom-sheet and pause flags, sends
            // "suspend_navi" to OnNaviService, stores the suspend flag read by onCreateView, and
            // then switches screens.
            MainActivity activity = getMainActivity();

            NaviFragments.setBottomSheetState(true);
            NaviFragments.setNaviPauseState(true);
            Intent intent = new Intent(activity, OnNaviService.class);
            intent.putExtra("send", "suspend_navi");
            activity.startService(intent);
            NaviController.instance.setEnableSuspendNavi(true);
            activity.changeUiFragment(UIFragmentType.NAVI_SUSPEND);
        }

        @Override
        public void handleAction106() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.changeUiFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
            }
        }

        @Override
        public void handleAction66() {
            // The four pan actions each switch to the map-reading screen first and then move the
            // map one step in their direction.
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.changeUiFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeUp();
            }
        }

        @Override
        public void handleAction67() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.changeUiFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeRight();
            }
        }

        @Override
        public void handleAction68() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.changeUiFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeDown();
            }
        }

        @Override
        public void handleAction65() {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.changeUiFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeLeft();
            }
        }

        @Override
        public void handleAction72() {
            if (getGeneralRoadFragment() == null) {
                return;
            }
            if (getGeneralRoadFragment().mGuideIllustrationImageButton != null) {
                // Calls the button's own click handler with itself as the view, so the action
                // behaves exactly like a tap on that button.
                getGeneralRoadFragment().mGuideIllustrationImageButton.onClick(getGeneralRoadFragment().mGuideIllustrationImageButton);
            }
        }

        @Override
        public void handleAction73() {
            if (getGeneralRoadFragment() == null) {
                return;
            }
            MainActivity activity = getMainActivity();
            if ((activity != null) && (getGeneralRoadFragment().mSwitchMapDimensionImageButton != null)) {
                // Requires both an activity and the dimension button before refreshing.
                getGeneralRoadFragment().mSwitchMapDimensionImageButton.refreshDimension();
            }
        }

        @Override
        public void handleAction71() {
            // The zoom actions act on the map directly without changing screens.
            MapFacade.zoomOut();
        }

        @Override
        public void handleAction70() {
            MapFacade.zoomIn();
        }
    }
}
