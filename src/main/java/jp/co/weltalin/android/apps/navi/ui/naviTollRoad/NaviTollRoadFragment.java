/*
 * Shows the toll-road guidance screen during navigation. onCreateView inflates a portrait or
 * landscape layout, stores the controls it finds in fields, and registers the fragment as a map
 * listener and as an observer on the NaviStateHub singleton. onDestroyView removes those
 * registrations. Between those two calls, observer updates redraw guidance, change the
 * switch-button icon or move to another screen. Map touches and control clicks also switch
 * screens. The nested handler maps numbered actions onto the same buttons and screen switches,
 * reading the fragment's controls through private getters.
 */
package jp.co.weltalin.android.apps.navi.ui.naviTollRoad;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import orbis.OrbisVoiceGuide;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoImage;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoSwitchableText;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.GuideIllustrationImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchMapDimensionImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchRoadTypeImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.TranslucentImageButton;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;

import org.json.JSONObject;

import analytics.PageViewLogger;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.observable.BooleanObservable;
import app.observable.LocationObservable;
import app.observable.ObjectObservable;
import app.observable.PositionObservable;

/**
 * The fragment registers itself as the map gesture listener, the hub observer and the click
 * listener, so one instance gets all three kinds of callbacks.
 */
public class NaviTollRoadFragment extends AbstractUIFragment implements MapGestureListener, Observer, View.OnClickListener {
    /**
     * Assigned in both orientation branches of onCreateView and used by the back key and by action
     * 104, so it is null only before the view is created.
     */
    private StopNaviImageButton mStopNaviButton = null;
    /**
     * Inflated only in the portrait branch. The portrait-only fields below stay null in landscape,
     * and the null checks in onClick and update rely on that.
     */
    View mPortraitView = null;
    private Button mConfirmRouteButtonPortrait = null;
    private DestinationInfoSwitchableText mDestinationInfoTextPortrait = null;
    private DestinationInfoImage mDestinationInfoImagePortrait = null;
    private TranslucentImageButton mSwitchButtonPortrait = null;
    /**
     * Inflated only in the landscape branch. The landscape-only fields below stay null in
     * portrait.
     */
    View mLandscapeView = null;
    private Button mConfirmRouteButtonLandscape = null;
    private DestinationInfoSwitchableText mDestinationInfoTextLandscape = null;
    private DestinationInfoImage mDestinationInfoImageLandscape = null;
    private TranslucentImageButton mSwitchButtonLandscape = null;
    /**
     * Shared by both layouts and read by action 105 through getSwitchRoadTypeButton.
     */
    private SwitchRoadTypeImageButton mSwitchRoadTypeButton = null;
    private GuideIllustrationImageButton mGuideIllustrationImageButton = null;
    /**
     * Stays null when the activity has no log parameters or LogHelper returns no logger, so every
     * send is guarded.
     */
    private ActionLogger mBeaconer = null;
    /**
     * Created again in each onCreateView and installed on the activity in onResume.
     */
    private EvnoNixActionHandler mEvnoNixHandler;
    private SwitchMapDimensionImageButton mSwitchMapDimensionImageButton = null;
    /**
     * Restyled on every configuration change and resume, and set from whichever layout was
     * inflated.
     */
    private RelativeLayout mMapControllerView = null;

    /**
     * Redraws guidance from a snapshot. If the snapshot has no groups, it switches to general-road
     * guidance and returns early, so the voice-point check at the end is skipped only in that
     * case.
     */
    private void updateGuidanceInfo(final YNNaviWrapper.GuidanceSnapshot result) {
        final MainActivity activity = this.getMainActivity();
        if(result != null && activity != null){
            //result.groups == null時は一般道案内に切り替える
            if(result.groups == null) {
                activity.switchFragment(UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD);
                return;
            }
            this.getMainActivity().updateGuidanceDisplay(result);
            // Only one orientation's widgets exist at a time, so each is checked before it is
            // updated.
            if (this.mDestinationInfoTextPortrait != null) {
                mDestinationInfoTextPortrait.updateRouteInfo(result, NaviController.instance.getDestinationInfoType());
            }
            if (this.mDestinationInfoTextLandscape != null) {
                mDestinationInfoTextLandscape.updateRouteInfo(result, NaviController.instance.getDestinationInfoType());
            }
            if (this.mDestinationInfoImagePortrait != null) {
                mDestinationInfoImagePortrait.updateIndicator(result);
            }
            if (this.mDestinationInfoImageLandscape != null) {
                mDestinationInfoImageLandscape.updateIndicator(result);
            }
            // Passes the cross index of the current point to saveNaviDirection after the display
            // has been refreshed.
            saveNaviDirection(result.currentPoint.crossIndex);
        }
        // This runs even when the snapshot or the activity is null.
        if (OrbisVoiceGuide.canPlayVoice()) {
            OrbisVoiceGuide.checkOrbisPoints();
        }
    }

    /**
     * The back key opens the stop dialog instead of leaving the screen. If the button was never
     * found, the key does nothing.
     */
    @Override
    public void onBackPressed() {
        if(this.mStopNaviButton != null){
            this.mStopNaviButton.showStopDialog();
        }
    }

    /**
     * Matches the clicked view's id against each non-null control in turn, and the first match
     * wins. Only the portrait branches send click logs; the landscape branches just switch screens
     * or toggle the info type.
     */
    @Override
    public void onClick(View v) {
        MainActivity activity =  this.getMainActivity();
        if (this.mConfirmRouteButtonPortrait != null && v.getId() == this.mConfirmRouteButtonPortrait.getId()) {
            if (this.mBeaconer != null) {
                DebugLog.writeDebug("devuser", "navi_general_road:send " + this.mBeaconer);
                this.mBeaconer.sendClickWithLabel("", "route_guide_maps", "route_info_btn", "");
            }
            if(activity != null) {
                activity.switchFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
            }
        } else if (this.mSwitchButtonPortrait != null && v.getId() == this.mSwitchButtonPortrait.getId()) {
            if (this.mBeaconer != null) {
                DebugLog.writeDebug("devuser", "navi_general_road:send " + this.mBeaconer);
                this.mBeaconer.sendClickWithLabel("", "route_guide_maps", "highway_mode_change_btn", "");
            }
            if(activity != null) {
                activity.switchFragment(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);
            }
        } else if (this.mDestinationInfoTextPortrait != null && v.getId() == this.mDestinationInfoTextPortrait.getId()) {
            if (this.mBeaconer != null) {
                DebugLog.writeDebug("devuser", "navi_general_road:send " + this.mBeaconer);
                this.mBeaconer.sendClickWithLabel("", "route_guide_maps", "arrival_info_area", "");
            }
            if(activity != null) {
                // Toggles the shared destination-info type first, then redraws the text with the
                // new type, so the text always shows the state just stored.
                NaviController.instance.switchDestinationInfoType();
                mDestinationInfoTextPortrait.refreshText(NaviController.instance.getDestinationInfoType());
            }
        } else if (this.mConfirmRouteButtonLandscape != null && v.getId() == this.mConfirmRouteButtonLandscape.getId()) {
            //経路確認ボタン
            if(activity != null) {
                activity.switchFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
            }
        } else if (this.mSwitchButtonLandscape != null && v.getId() == this.mSwitchButtonLandscape.getId()) {
            //有料道路ボタン
            if(activity != null) {
                activity.switchFragment(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);
            }
        } else if (this.mDestinationInfoTextLandscape != null && v.getId() == this.mDestinationInfoTextLandscape.getId()) {
            //切り替えタップ
            if(activity != null) {
                NaviController.instance.switchDestinationInfoType();
                mDestinationInfoTextLandscape.refreshText(NaviController.instance.getDestinationInfoType());
            }
        }
    }

    /**
     * Restyles the map controls only while the fragment is attached. When it is not attached,
     * super is not called either.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if(this.isAdded()){
            MapControllerStyles.styleControllers(this.mMapControllerView);
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Runs in this order: page-view logging, logger setup, handler creation, a possible switch to
     * the on-skewer screen, layout inflation, listener registration with a navigation start check,
     * and finally an orientation log.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* ログページ */
        PageViewLogger.logPageView(this.getMainActivity(), "");
        /* Beaconer */
        if(this.getMainActivity() != null){
            // The logger is created only when the activity supplies parameters, and is handed to
            // the activity so the activity uses the same logger.
            JSONObject location = this.getMainActivity().getBeaconParams();
            if (location!= null) {
                mBeaconer = LogHelper.newLogger(getMainActivity(), "", location);
                if (mBeaconer != null) {
                    getMainActivity().setBeaconer(mBeaconer);
                    mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", location), LogHelper.buildPageParams("", getMainActivity().getPageData()));
                    DebugLog.writeDebug("devuser", "navi_toll_road " + mBeaconer);
                }
            }
            // A second logger tags the page data with the map state. It is sent only if LogHelper
            // returns one.
            ActionLogger l = LogHelper.newLoggerWithPageData(getMainActivity(), "", "tollroad=map");
            if (l != null) {
                l.sendView("");
            }
        }

        // The handler keeps this fragment so its action methods can reach the buttons through the
        // private getters.
        this.mEvnoNixHandler = new NaviTollRoadEvnoNixHandler(this.getMainActivity(), this);

        //横画面かつスマートフォン表示でなければ串刺し表示に切り替える
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && this.getMainActivity() != null){
            if(MapFacade.getDisplayMode() != DisplayMode.SMARTPHONE){
                this.getMainActivity().switchFragment(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);
            }
        }

        // Any orientation other than portrait takes the else branch and inflates a landscape
        // layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.mPortraitView = inflater.inflate(R.layout.fragment_navi_toll_road_portrait, container, false);
            this.mSwitchButtonPortrait = (TranslucentImageButton) mPortraitView.findViewById(R.id.btn_switch_portrait);
            this.mMapControllerView = (RelativeLayout)this.mPortraitView.findViewById(R.id.map_controller);
            final View informationLayout  = this.mPortraitView.findViewById(R.id.up_information_portrait);
            this.mStopNaviButton = (StopNaviImageButton) informationLayout.findViewById(R.id.btn_stop_navi);
            this.mConfirmRouteButtonPortrait = (Button) informationLayout.findViewById(R.id.btn_confirm_route);
            this.mDestinationInfoTextPortrait = (DestinationInfoSwitchableText) informationLayout.findViewById(R.id.destination_info_text);
            this.mDestinationInfoImagePortrait = (DestinationInfoImage) informationLayout.findViewById(R.id.destination_info_image);
            this.mSwitchRoadTypeButton = (SwitchRoadTypeImageButton) this.mPortraitView.findViewById(R.id.btn_switch_road_type);
            this.mSwitchMapDimensionImageButton = (SwitchMapDimensionImageButton) this.mPortraitView.findViewById(R.id.btn_switch_map_dimension);
            this.mGuideIllustrationImageButton = (GuideIllustrationImageButton) this.mPortraitView.findViewById(R.id.guideIllustrationImageButton);
            // These listeners route clicks to onClick. The casts and calls assume the layout
            // contains every looked-up id.
            this.mConfirmRouteButtonPortrait.setOnClickListener(this);
            this.mSwitchButtonPortrait.setOnClickListener(this);
            this.mDestinationInfoTextPortrait.setOnClickListener(this);
        } else {
            // Smartphone mode uses its own landscape layout. Both landscape layouts are read with
            // the same ids, except for the map-dimension button.
            if(MapFacade.getDisplayMode() == DisplayMode.SMARTPHONE) {
                this.mLandscapeView = inflater.inflate(R.layout.fragment_navi_toll_road_landscape_portrait, container, false);
            } else {
                this.mLandscapeView = inflater.inflate(R.layout.fragment_navi_toll_road_landscape, container, false);
            }
            this.mSwitchButtonLandscape = (TranslucentImageButton) mLandscapeView.findViewById(R.id.btn_switch_landscape);
            this.mMapControllerView = (RelativeLayout)this.mLandscapeView.findViewById(R.id.map_controller);
            final View informationLayout = this.mLandscapeView.findViewById(R.id.up_information_landscape);
            this.mStopNaviButton = (StopNaviImageButton) informationLayout.findViewById(R.id.btn_stop_navi);
            this.mConfirmRouteButtonLandscape = (Button) informationLayout.findViewById(R.id.btn_confirm_route);
            this.mDestinationInfoTextLandscape = (DestinationInfoSwitchableText) informationLayout.findViewById(R.id.destination_info_text);
            this.mDestinationInfoImageLandscape = (DestinationInfoImage) informationLayout.findViewById(R.id.destination_info_image);
            this.mSwitchRoadTypeButton = (SwitchRoadTypeImageButton) this.mLandscapeView.findViewById(R.id.btn_switch_road_type);
            this.mSwitchMapDimensionImageButton = (SwitchMapDimensionImageButton) this.mLandscapeView.findViewById(R.id.btn_switch_map_dimension_landscape);
            this.mGuideIllustrationImageButton = (GuideIllustrationImageButton) this.mLandscapeView.findViewById(R.id.guideIllustrationImageButton);
            this.mConfirmRouteButtonLandscape.setOnClickListener(this);
            this.mSwitchButtonLandscape.setOnClickListener(this);
            this.mDestinationInfoTextLandscape.setOnClickListener(this);
        }
        // Registration happens only with an activity. onDestroyView removes the same registrations
        // whether or not they were added.
        if (this.getMainActivity() != null) {
            //listener登録
            MapFacade.addMapViewListener(this);
            NaviStateHub.getInstance().addNaviSessionObserver(this);
            NaviStateHub.getInstance().addRouteStatusObserver(this);
            NaviStateHub.getInstance().addActiveObserver(this);
            NaviStateHub.getInstance().addAlertObserver(this);

            // There are three cases. If navigation is stopped and cannot be started, the fragment
            // is popped. If it is already running, guidance is drawn once from the hub's current
            // result. If it was just started here, nothing is drawn until the first observer
            // update.
            if (!this.getMainActivity().isNaviRunning() && !this.getMainActivity().startNavigation()) {
                this.getMainActivity().popFragment();
            } else if (this.getMainActivity().isNaviRunning()) {
                //初回のガイダンス描画
                this.updateGuidanceInfo(NaviStateHub.getInstance().getRouteResult());
            }
            //enableSkewerフラグをfalse
            NaviController.instance.setEnableSkewer(false);
        }

        // Logs which orientation was shown and returns the view inflated for that orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogHelper.newLoggerWithPageData(getActivity(), "", "screen=horizontal").sendView("");
            return this.mLandscapeView;
        } else {
            LogHelper.newLoggerWithPageData(getActivity(), "", "screen=normal").sendView("");
            return this.mPortraitView;
        }
    }

    /**
     * Undoes the registrations made in onCreateView before the view is torn down, so the hub and
     * the map stop calling back into a fragment without views.
     */
    @Override
    public void onDestroyView() {
        NaviStateHub.getInstance().removeNaviSessionObserver(this);
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        NaviStateHub.getInstance().removeActiveObserver(this);
        NaviStateHub.getInstance().removeAlertObserver(this);
        //listener削除
        MapFacade.removeMapViewListener(this);
        super.onDestroyView();
    }

    /**
     * Long press, rotate, single tap, tilt, touch move and zoom need no handling on this screen.
     * Only onTouch reacts.
     */
    @Override
    public void onLongPress(LatLng latLng) {
    }

    @Override
    public void onRotate(double bearing) {
    }

    /**
     * On each resume this passes null to updateRouteResult, reapplies the default controller
     * colours, restyles the controls and installs the action handler again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(this.getMainActivity() != null) {
            this.getMainActivity().updateRouteResult(null);
            MapControllerStyles.applyDefaultColorScheme();
            MapControllerStyles.styleControllers(this.mMapControllerView);
        }
        this.setEvnoNixHandler(mEvnoNixHandler);
    }

    @Override
    public void onSingleTap(LatLng latLng) {
    }

    @Override
    public void onTilted(double tilt) {
    }

    /**
     * Any touch on the map leaves guidance for the read-map screen and marks the route as not
     * shown.
     */
    @Override
    public void onTouch() {
        if(this.getMainActivity() != null){
            this.getMainActivity().switchFragment(UIFragmentType.NAVI_READ_MAP);
            NaviFragments.setNaviRouteShownState(false);
        }
    }

    @Override
    public void onTouchMove(LatLng latLng, double x, double y, double pressure) {
    }

    @Override
    public void onZoomChange(double zoom) {
    }

    /**
     * Chooses a branch by the observable's class and ignores other observable types.
     */
    @Override
    public void update(Observable o, Object data) {
        if(o instanceof LocationObservable){
            //有料道路ボタンのアイコン状態を更新
            boolean isActive = ((LocationObservable) o).isActive();
            if(isActive){
                if(this.mSwitchButtonLandscape != null){
                    mSwitchButtonLandscape.setImageResource(R.drawable.bt_on_skewer);
                }
                if(this.mSwitchButtonPortrait != null){
                    mSwitchButtonPortrait.setImageResource(R.drawable.bt_on_skewer);
                }
            } else {
                if(this.mSwitchButtonLandscape != null){
                    mSwitchButtonLandscape.setImageResource(R.drawable.bt_on_skewer_out_skewer);
                }
                if(this.mSwitchButtonPortrait != null){
                    mSwitchButtonPortrait.setImageResource(R.drawable.bt_on_skewer_out_skewer);
                }
            }
        } else if(o instanceof ObjectObservable) {
            // The observable's value is handed straight to updateGuidanceInfo, which accepts null.
            this.updateGuidanceInfo(((ObjectObservable) o).getValue());
        } else if(o instanceof BooleanObservable) {
            // Only true moves to the arrived screen. False is ignored.
            boolean isArrivedStatus = ((BooleanObservable) o).getValue();
            if (isArrivedStatus && this.getMainActivity() != null) {
                //arrivedFragmentに切替
                this.getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.NAVI_ARRIVED);
            }
        } else if (o instanceof PositionObservable) {
            // Pushes the hub's latest route result to the activity on each position change.
            final MainActivity activity = this.getMainActivity();
            if(activity != null){
                activity.updateRouteResult(NaviStateHub.getInstance().getRouteResult());
            }
        }
    }

    /**
     * Declared static so it holds no implicit reference to the fragment. It reaches the fragment
     * only through getFragment, cast to this class.
     */
    private static class NaviTollRoadEvnoNixHandler extends EvnoNixActionHandler {
        NaviTollRoadEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment){
            super(activity, fragment);
        }
        NaviTollRoadFragment getTollRoadFragment(){
            return (NaviTollRoadFragment) getFragment();
        }
        @Override
        public void handleAction104(){
            // Each action that needs a control checks both the fragment and the control for null
            // before acting.
            if(getTollRoadFragment() == null) return;
            if(getTollRoadFragment().getStopNaviButton() != null) getTollRoadFragment().getStopNaviButton().stopNavigation();
        }
        @Override
        public void handleAction105(){
            if(getTollRoadFragment() == null) return;
            // The reroute toast appears only while the road-type button's shown flag is set.
            if(getTollRoadFragment().getSwitchRoadTypeButton() != null && getTollRoadFragment().getSwitchRoadTypeButton().shown)
                getTollRoadFragment().getSwitchRoadTypeButton().showRerouteToast();
        }
        @Override
        public void handleAction102(){
            MainActivity activity = getMainActivity();
            NaviFragments.setNaviRouteShownState(true);
            NaviFragments.setNaviPauseState(true);

            Intent intent = new Intent(activity, OnNaviService.class);
            intent.putExtra("send", "suspend_navi");
            activity.startService(intent);

            NaviController.instance.setEnableSuspendNavi(true);
            activity.switchFragment(UIFragmentType.NAVI_SUSPEND);
        }
        @Override
        public void handleAction106(){
            MainActivity activity = getMainActivity();
            if(activity == null) return;
            activity.switchFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
        }
        @Override
        public void handleAction66(){
            MainActivity activity = getMainActivity();
            if(activity != null){
                activity.switchFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeUp();
            }
        }
        @Override
        public void handleAction67(){
            MainActivity activity = getMainActivity();
            if(activity != null){
                activity.switchFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeDown();
            }
        }
        @Override
        public void handleAction68(){
            MainActivity activity = getMainActivity();
            if(activity != null){
                activity.switchFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeLeft();
            }
        }
        @Override
        public void handleAction65(){
            MainActivity activity = getMainActivity();
            if(activity != null){
                activity.switchFragment(UIFragmentType.NAVI_READ_MAP);
                MapFacade.moveOnetimeRight();
            }
        }
        @Override
        public void handleAction72(){
            if(getTollRoadFragment() == null) return;
            // Simulates a tap by calling the button's own onClick with itself as the view.
            if(getTollRoadFragment().getGuideIllustrationButton() != null) getTollRoadFragment().getGuideIllustrationButton().onClick(getTollRoadFragment().getGuideIllustrationButton());
        }
        @Override
        public void handleAction73(){
            if(getTollRoadFragment() == null) return;
            // Action 73 asks the map-dimension button to refresh the dimension.
            if(getTollRoadFragment().getSwitchMapDimensionButton() != null) getTollRoadFragment().getSwitchMapDimensionButton().refreshDimension();
        }
        /**
         * The zoom actions change the map directly and stay on this screen.
         */
        @Override
        public void handleAction71(){
            MapFacade.zoomIn();
        }
        @Override
        public void handleAction70(){
            MapFacade.zoomOut();
        }
        @Override
        public void handleAction74(){
            // Action 74 moves to the on-skewer screen, the same target as the switch buttons in
            // onClick.
            MainActivity activity = getMainActivity();
            if(activity == null) return;
            activity.switchFragment(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);
        }
    }

    /**
     * These getters give the nested handler access to controls assigned in onCreateView. Each
     * returns null until then.
     */
    private GuideIllustrationImageButton getGuideIllustrationButton() {
        return mGuideIllustrationImageButton;
    }

    private StopNaviImageButton getStopNaviButton() {
        return mStopNaviButton;
    }

    private SwitchMapDimensionImageButton getSwitchMapDimensionButton() {
        return mSwitchMapDimensionImageButton;
    }

    private SwitchRoadTypeImageButton getSwitchRoadTypeButton() {
        return mSwitchRoadTypeButton;
    }
}
