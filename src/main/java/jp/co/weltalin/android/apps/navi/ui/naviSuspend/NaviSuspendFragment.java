/*
 * Runs the screen shown while navigation is suspended. The view is inflated from a layout chosen
 * by orientation, the fragment subscribes to NaviStateHub route-status, session and alert
 * notifications plus map gestures, and it marks the shared NaviFragments state as paused. Each
 * onResume tells OnNaviService to suspend, while the back key, the entire-route button and the
 * in-vehicle resume action send the resume command and switch fragments. Notifications are
 * dispatched by observable type to refresh guidance text, the route-on-skewer button or the
 * activity's guidance snapshot. A nested handler maps in-vehicle device actions to map scrolling,
 * zooming and button actions.
 */
package jp.co.weltalin.android.apps.navi.ui.naviSuspend;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.domain.DomainRegistry;
import app.navi.history.NaviController;
import app.navi.NaviStateHub;
import app.observable.LocationObservable;
import app.observable.ObjectObservable;
import app.observable.PositionObservable;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper.GuidanceSnapshot;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoImage;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoSwitchableText;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.EnableTrackingImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.GuideIllustrationImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchMapDimensionImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchRoadTypeImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.TranslucentImageButton;

public class NaviSuspendFragment extends AbstractUIFragment implements Observer, View.OnClickListener, MapGestureListener {
    /**
     * View references stay null until onCreateView binds them, which is why several callbacks test
     * them first; the static accessors at the end expose three of them to the nested handler.
     */
    private DestinationInfoSwitchableText mDestinationInfoText = null;
    private DestinationInfoImage mDestinationInfoImage = null;
    private Button mEntireRouteButton = null;
    private StopNaviImageButton mStopNaviButton = null;
    private GuideIllustrationImageButton mGuideIllustrationImageButton = null;
    private SwitchMapDimensionImageButton mSwitchMapDimensionImageButton = null;
    private SwitchRoadTypeImageButton mSwitchRoadTypeButton = null;
    private EnableTrackingImageButton mSwitchTrackingButton = null;
    private TranslucentImageButton mTranslucentImageButton = null;
    /**
     * Built in onCreateView but only installed on the fragment in onResume, so it is re-registered
     * on every resume.
     */
    private EvnoNixActionHandler mEvnoNixHandler;

    /**
     * A null snapshot changes nothing. Otherwise the destination text and indicator are refreshed
     * and the snapshot is handed to the activity. If the snapshot carries groups and route
     * guidance has started, the screen switches to the toll-road skewer fragment and the
     * controller's skewer flag is turned off.
     */
    private void updateGuidanceInformation(GuidanceSnapshot snapshot) {
        if (snapshot != null) {
            if (mDestinationInfoText != null && getMainActivity() != null) {
                // Uses the controller's current destination info type, the same value onClick
                // toggles, so text and tap state stay in step.
                mDestinationInfoText.updateForViaPoint(snapshot, NaviController.instance.getDestinationInfoType());
                mDestinationInfoImage.updateIndicator(snapshot);
            }
            if (getMainActivity() != null) getMainActivity().updateGuidance(snapshot);

            if (snapshot.groups != null) {
                // Non-null groups alone are not enough; the switch also requires guidance to have
                // started, otherwise the screen stays here.
                if(NaviController.instance.isRouteGuidanceStarted()) {
                    getMainActivity().switchFragment(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);
                    NaviController.instance.setEnableSkewer(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Resumes navigation: the service gets "resume_navi", the suspend flag is cleared, a
        // target fragment is chosen, and the pause flag is cleared last; nothing happens while the
        // fragment is detached.
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            Intent serviceIntent = new Intent(mainActivity, OnNaviService.class);
            serviceIntent.putExtra("send", "resume_navi");
            mainActivity.startService(serviceIntent);
            NaviController.instance.setEnableSuspendNavi(false);
            // If the current type already reads NAVI_CONFIRM_ROUTE, that screen is switched to
            // again. Otherwise the previous fragment type is restored and the bottom sheet
            // collapsed.
            if (mainActivity.getCurrentFragmentType() == UIFragmentType.NAVI_CONFIRM_ROUTE) {
                mainActivity.switchFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
            } else {
                mainActivity.switchFragment(mainActivity.getPreviousFragmentType());
                NaviFragments.setBottomSheetState(false);
            }
            NaviFragments.setNaviPauseState(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the destination text toggles the controller's info type and redraws the text
        // with the new type. The entire-route button resumes navigation exactly like the back key.
        if (mDestinationInfoText != null && v.getId() == mDestinationInfoText.getId()) {
            NaviController c = NaviController.instance;
            if (c != null) {
                c.switchDestinationInfoType();
                mDestinationInfoText.refreshText(NaviController.instance.getDestinationInfoType());
            }
        } else if (mEntireRouteButton != null && v.getId() == mEntireRouteButton.getId()) {
            onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        // Only the landscape branch wires a tap on the layout viewer, which opens route
        // confirmation; the portrait layout has no such handler.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.fragment_navi_suspend_landscape, container, false);
            view.findViewById(R.id.layout_viewer).setOnClickListener((View v) -> {
                getMainActivity().switchFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
            });
        } else {
            view = inflater.inflate(R.layout.fragment_navi_suspend_portrait, container, false);
        }

        // Subscriptions happen only when an activity is attached, though onDestroyView removes all
        // four unconditionally. The initial update fills the screen from the current route result
        // before any notification arrives.
        if (getMainActivity() != null) {
            MapFacade.addMapViewListener(this);
            NaviStateHub.getInstance().addRouteStatusObserver(this);
            NaviStateHub.getInstance().addNaviSessionObserver(this);
            NaviStateHub.getInstance().addAlertObserver(this);
            updateGuidanceInformation(NaviStateHub.getInstance().getRouteResult());
        }

        mEvnoNixHandler = new NaviSuspendEvnoNixHandler(getMainActivity(), this);
        mGuideIllustrationImageButton = (GuideIllustrationImageButton) view.findViewById(R.id.illustration_button);
        mStopNaviButton = (StopNaviImageButton) view.findViewById(R.id.navi_suspend_stop_button);
        mSwitchMapDimensionImageButton = (SwitchMapDimensionImageButton) view.findViewById(R.id.switch_map_dimension_button);
        mSwitchRoadTypeButton = (SwitchRoadTypeImageButton) view.findViewById(R.id.switch_road_type_button);
        mSwitchTrackingButton = (EnableTrackingImageButton) view.findViewById(R.id.switch_tracking_button);
        // Returning to tracking re-centres on the present location, restores the controller's
        // azimuth mode, shows the magnetic-field view and hides this button; onTouch performs the
        // reverse.
        mSwitchTrackingButton.setOnClickListener((View v) -> {
            NaviFragments.setBottomSheetState(true);
            MapFacade.showPresentLocation();
            MapFacade.setMapAzimuthMode(NaviController.instance.getMapAzimuthMode());
            view.findViewById(R.id.magnetic_field).setVisibility(View.VISIBLE);
            mSwitchTrackingButton.setVisibility(View.GONE);
        });
        mTranslucentImageButton = (TranslucentImageButton) view.findViewById(R.id.translucent_button);
        mTranslucentImageButton.setOnClickListener((View v) -> {
            getMainActivity().switchFragment(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);
        });
        mDestinationInfoText = (DestinationInfoSwitchableText) view.findViewById(R.id.destination_info_text);
        mDestinationInfoText.setOnClickListener(this);
        mDestinationInfoImage = (DestinationInfoImage) view.findViewById(R.id.destination_info_image);
        mEntireRouteButton = (Button) view.findViewById(R.id.entire_route_button);
        mEntireRouteButton.setOnClickListener(this);
        // 経路概要ボタン表示対応
        if (!DomainRegistry.getInstance().getRepositories().getSettingRepository().getVoiceAssistant().getPreferenceValue().get()) {
            view.findViewById(R.id.entire_route_button).setVisibility(View.GONE);
        }

        // 一時停止状態にする
        NaviFragments.setNaviPauseState(true);
        // Entering this screen sets the pause flag and clears the route-shown flag together.
        NaviFragments.setNaviRouteShownState(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the three NaviStateHub observers and the map listener added in onCreateView, so
        // later notifications no longer reach this fragment once its view is gone.
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        NaviStateHub.getInstance().removeNaviSessionObserver(this);
        NaviStateHub.getInstance().removeAlertObserver(this);
        MapFacade.removeMapViewListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's guidance snapshot is cleared on each resume; a later PositionObservable
        // notification fills it again from the route result.
        if(getMainActivity() != null) {
            getMainActivity().setGuidanceSnapshot(null);
        }
        setEvnoNixHandler(mEvnoNixHandler);

        // Every resume sends "suspend_navi", the counterpart of the "resume_navi" sent by
        // onBackPressed and handleAction102.
        Intent serviceIntent = new Intent(getMainActivity(), OnNaviService.class);
        serviceIntent.putExtra("send", "suspend_navi");
        getMainActivity().startService(serviceIntent);
    }

    @Override
    public void onTouch() {
        // A user touch on the map means free browsing: the tracking button appears, the bottom
        // sheet collapses, the azimuth mode becomes FREE and the magnetic-field view is hidden.
        mSwitchTrackingButton.setVisibility(View.VISIBLE);
        if(getMainActivity() != null) {
            NaviFragments.setBottomSheetState(false);
            MapFacade.setMapAzimuthMode(MapAzimuthMode.FREE);
            getView().findViewById(R.id.magnetic_field).setVisibility(View.GONE);
        }
    }

    /**
     * Single taps and long presses on the map are ignored on this screen.
     */
    @Override
    public void onSingleTap(LatLng position) {}

    @Override
    public void onLongPress(LatLng position) {}

    @Override
    public void update(Observable o, Object arg) {
        // ObjectObservable values go straight to updateGuidanceInformation as the guidance
        // snapshot.
        if (o != null && o instanceof ObjectObservable) {
            updateGuidanceInformation(((ObjectObservable) o).getValue());
        } else if (o != null && o instanceof LocationObservable) {
            LocationObservable i = (LocationObservable) o;
            // The button shows the display variant of the route-on-skewer icon while the location
            // observable is active, and the plain variant otherwise.
            if (i.isActive()) {
                if(mTranslucentImageButton != null) mTranslucentImageButton.setImageResource(R.drawable.selector_btn_route_on_skewer_display);
                if(mTranslucentImageButton != null) mTranslucentImageButton.setImageResource(R.drawable.selector_btn_route_on_skewer_display);
            } else {
                if(mTranslucentImageButton != null) mTranslucentImageButton.setImageResource(R.drawable.selector_btn_route_on_skewer);
                if(mTranslucentImageButton != null) mTranslucentImageButton.setImageResource(R.drawable.selector_btn_route_on_skewer);
            }
            // The button is visible only when the observable's status equals 1, and gone for every
            // other status.
            if(i.getStatus() == 1) {
                mTranslucentImageButton.setVisibility(View.VISIBLE);
            } else {
                mTranslucentImageButton.setVisibility(View.GONE);
            }

            // ルートオン攅ボタンの配置を設定する
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTranslucentImageButton.getLayoutParams();
            // Both rules are removed before one branch adds its own, so rules from an earlier
            // update never pile up; ABOVE is set in both branches, so its previous anchor is
            // simply overwritten.
            p.removeRule(RelativeLayout.RIGHT_OF);
            p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // For example, in landscape with both buttons visible, the button sits right of the
            // road-type button and above the anchor. In portrait, or when either button is gone,
            // it sits above the road-type button against the parent's left edge.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    (mTranslucentImageButton.getVisibility() == View.VISIBLE && mSwitchRoadTypeButton.getVisibility() == View.VISIBLE)) {
                p.addRule(RelativeLayout.RIGHT_OF, R.id.switch_road_type_button);
                p.addRule(RelativeLayout.ABOVE, R.id.translucent_button_anchor);
            } else {
                p.addRule(RelativeLayout.ABOVE, R.id.switch_road_type_button);
                p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            mTranslucentImageButton.setLayoutParams(p);

        } else if (o instanceof PositionObservable) {
            // A position change pushes the current route result into the activity as its guidance
            // snapshot.
            MainActivity m = getMainActivity();
            if (m != null) {
                m.setGuidanceSnapshot(NaviStateHub.getInstance().getRouteResult());
            }
        }
    }

    /**
     * Zoom, rotate, drag and tilt gestures need no reaction here.
     */
    @Override
    public void onZoomChange(double level) {
    }

    @Override
    public void onRotate(double angle) {
    }

    @Override
    public void onTouchMove(LatLng position, double radius, double bearing, double tilt){
    }

    @Override
    public void onTilted(double tilt) {
    }

    /**
     * Translates in-vehicle device actions into operations on this screen. As a static class, it
     * reaches the fragment through getSuspendFragment and the package-level accessors. Handlers
     * that need the fragment return early when it is null.
     */
    private static class NaviSuspendEvnoNixHandler extends EvnoNixActionHandler {
        NaviSuspendEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public void handleAction104() {
            if (getSuspendFragment() == null) {
                return;
            }
            if (getStopNaviButton(getSuspendFragment()) != null) {
                getStopNaviButton(getSuspendFragment()).stopNavigation();
            }
        }

        @Override
        public void handleAction102() {
            // 車載器アクション：ナビ再開
            MainActivity mainActivity = getMainActivity();
            // The bottom sheet is collapsed and the pause flag cleared before the service is told
            // to resume.
            NaviFragments.setBottomSheetState(false);
            NaviFragments.setNaviPauseState(false); // ナビ中に戻す

            Intent serviceIntent = new Intent(mainActivity, OnNaviService.class);
            serviceIntent.putExtra("send", "resume_navi");
            mainActivity.startService(serviceIntent);
            // Unlike onBackPressed, this always returns to the previous screen.
            NaviController.instance.setEnableSuspendNavi(false);
            mainActivity.switchFragment(mainActivity.getPreviousFragmentType());
        }

        @Override
        public void handleAction106() {
            // 車載器アクション：ルートビューワー
            MainActivity mainActivity = getMainActivity();
            // Opens route confirmation only while an activity is available.
            if (mainActivity != null) {
                mainActivity.switchFragment(UIFragmentType.NAVI_CONFIRM_ROUTE);
            }
        }

        @Override
        public void handleAction66() {
            // 車載器アクション：地図スクロール上
            MapFacade.setMapAzimuthMode(MapAzimuthMode.FREE);
            MapFacade.moveOnetimeUp();
        }

        @Override
        public void handleAction67() {
            // 車載器アクション：地図スクロール右
            MapFacade.setMapAzimuthMode(MapAzimuthMode.FREE);
            MapFacade.moveOnetimeRight();
        }

        @Override
        public void handleAction68() {
            // 車載器アクション：地図スクロール下
            MapFacade.setMapAzimuthMode(MapAzimuthMode.FREE);
            MapFacade.moveOnetimeDown();
        }

        @Override
        public void handleAction65() {
            // 車載器アクション：地図スクロール左
            MapFacade.setMapAzimuthMode(MapAzimuthMode.FREE);
            MapFacade.moveOnetimeLeft();
        }

        @Override
        public void handleAction72() {
            if (getSuspendFragment() == null) {
                return;
            }
            if (getGuideIllustrationImageButton(getSuspendFragment()) != null) {
                // Simulates a tap by calling the button's own onClick with the button as the
                // clicked view.
                getGuideIllustrationImageButton(getSuspendFragment()).onClick(getGuideIllustrationImageButton(getSuspendFragment()));
            }
        }

        @Override
        public void handleAction73() {
            if (getSuspendFragment() == null) {
                return;
            }
            // Refreshes the map dimension only when both the activity and the button are
            // available.
            if (getMainActivity() != null && getSwitchMapDimensionImageButton(getSuspendFragment()) != null) {
                getSwitchMapDimensionImageButton(getSuspendFragment()).refreshDimension();
            }
        }

        @Override
        public void handleAction71() {
            // Action 71 zooms out and action 70 zooms in, each with no fragment or activity check.
            MapFacade.zoomOut();
        }

        @Override
        public void handleAction70() {
            MapFacade.zoomIn();
        }

        NaviSuspendFragment getSuspendFragment() {
            // Casts whatever the base handler holds. A null fragment stays null, which callers
            // test. The cast holds because onCreateView constructs the handler with this fragment.
            return (NaviSuspendFragment) getFragment();
        }
    }

    /**
     * These accessors let the static nested handler read the private button fields of a given
     * fragment; each returns null before that fragment's onCreateView.
     */
    static GuideIllustrationImageButton getGuideIllustrationImageButton(NaviSuspendFragment f) {
        return f.mGuideIllustrationImageButton;
    }

    static StopNaviImageButton getStopNaviButton(NaviSuspendFragment f) {
        return f.mStopNaviButton;
    }

    static SwitchMapDimensionImageButton getSwitchMapDimensionImageButton(NaviSuspendFragment f) {
        return f.mSwitchMapDimensionImageButton;
    }
}
