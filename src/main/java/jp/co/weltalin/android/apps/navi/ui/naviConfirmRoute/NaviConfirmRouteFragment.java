/*
 * Runs the route-confirmation screen shown during navigation. onCreateView inflates the footer,
 * which holds the destination text and image, the entire-route button and the stop-navigation
 * button. It also registers the fragment as a map gesture listener and as a route status observer,
 * and fills the footer from the latest guidance snapshot; onDestroyView removes both
 * registrations. Later snapshots arrive through update, which refreshes the destination text and
 * the activity's guidance display and runs the voice-guide point check. The nested handler is
 * created in onCreateView and installed on each onResume; it maps numbered key actions to map
 * panning, zoom, back navigation, stopping, and suspending or resuming through OnNaviService.
 */
package jp.co.weltalin.android.apps.navi.ui.naviConfirmRoute;

import java.util.HashMap;

import beacon2.LogData;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import orbis.OrbisVoiceGuide;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import analytics.PageViewLogger;

import app.navi.NaviStateHub;
import app.domain.DomainRegistry;
import app.navi.history.NaviController;
import app.observable.ObjectObservable;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper.GuidanceSnapshot;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoImage;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoSwitchableText;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONObject;

public class NaviConfirmRouteFragment extends AbstractUIFragment
                                      implements Observer, View.OnClickListener,
                                                 MapGestureListener {
	// 目的地表示(文字列)
	private DestinationInfoSwitchableText mDestinationInfoText = null;
	// 目的地表示(イメージ)
	private DestinationInfoImage mDestinationInfoImage = null;
	// 全体ルートボタン
	private Button mEntireRouteButton = null;
	// 到着ボタン
	private StopNaviImageButton mStopNaviButton = null;
	// Footerグループ
	private View mFooterGroup = null;
	/**
	 * Logger for click and view events. It stays null unless the activity supplies beacon
	 * parameters in onCreateView, so every use checks it first.
	 */
	private ActionLogger mBeaconer = null;
	/**
	 * Created in onCreateView and installed in onResume, so key actions reach this fragment only
	 * once its view exists.
	 */
	private EvnoNixActionHandler mEvnoNixHandler;
	
	/**
	 * Routes numbered key actions to this screen. Being static, it reaches the fragment only
	 * through getFragment and the package-level button accessor.
	 */
	private static class ConfirmRouteEvnoNixHandler extends EvnoNixActionHandler {
		ConfirmRouteEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment) {
			super(activity, fragment);
		}

		@Override
		public void handleAction104() {
			// getFragment7 returns null when no fragment is held, and the action is then dropped.
			if(getFragment7() == null){
				return;
			}
			// The button is looked up in onCreateView, so it is null before the view has been
			// created.
			if(NaviConfirmRouteFragment.getStopNaviButton(getFragment7()) != null){
				NaviConfirmRouteFragment.getStopNaviButton(getFragment7()).stopNavigation();
			}
		}

		@Override
		public void handleAction102() {
			MainActivity activity = getMainActivity();
			// Toggles suspension. When suspended, it asks OnNaviService to resume and clears the
			// bottom sheet state, the pause state and the flag; otherwise it sends suspend and
			// sets all three. Either way the activity is switched to NAVI_CONFIRM_ROUTE after the
			// flag has been updated.
			if(NaviController.instance.isEnableSuspendNavi()){
				NaviFragments.setBottomSheetState(false);
				NaviFragments.setNaviPauseState(false);
				Intent intent = new Intent(activity, OnNaviService.class);
				intent.putExtra("send", "resume_navi");
				activity.startService(intent);
				NaviController.instance.setEnableSuspendNavi(false);
				
			}else{
				NaviFragments.setBottomSheetState(true);
				NaviFragments.setNaviPauseState(true);
				Intent intent = new Intent(activity, OnNaviService.class);
				intent.putExtra("send", "suspend_navi");
				activity.startService(intent);
				NaviController.instance.setEnableSuspendNavi(true);
				
			}
			activity.changeFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE);
		}

		@Override
		public void handleAction106() {
			if(getFragment7() == null){
				return;
			}
			// Back actions 106 and 73 both go through the fragment's own onBackPressed, so they
			// follow the same suspend-aware path as the footer button.
			getFragment7().onBackPressed();
		}

		@Override
		public void handleAction66() {
			// Actions 65 to 68 pan the map one step left, up, right and down; actions 70 and 71
			// zoom in and out.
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

		@Override
		public void handleAction73() {
			if(getFragment7() == null){
				return;
			}
			getFragment7().onBackPressed();
		}

		@Override
		public void handleAction71() {
			MapFacade.zoomOut();
		}

		@Override
		public void handleAction70() {
			MapFacade.zoomIn();
		}

		/**
		 * Casts the fragment given to the constructor. onCreateView always passes this fragment,
		 * so the cast holds for handlers built there.
		 */
		NaviConfirmRouteFragment getFragment7(){
			return (NaviConfirmRouteFragment)getFragment();
		}
		

	}
	/**
	 * Pushes one snapshot to the footer text, using the destination info type currently selected
	 * in NaviController, and then to the activity. It then checks voice-guide points if voice can
	 * play.
	 */
	private void updateGuidanceInformation(final GuidanceSnapshot guidance) {
		MainActivity home = getMainActivity();
		// 自車位置を表示する情報を取得できない場合表示処理を行わない
		if ((guidance == null) || (home == null)) return;
		// ガイド情報の更新
		if (mDestinationInfoText != null) {
			mDestinationInfoText.updateForViaPoint(guidance, NaviController.instance.getDestinationInfoType());
		}
		home.updateGuidanceInfo(guidance);

        if (OrbisVoiceGuide.canPlayVoice()) {
			OrbisVoiceGuide.checkOrbisPoints();
		}
	}
	@Override
	public void onBackPressed(){
		if (getMainActivity() != null) {
			// First re-shows the activity's current fragment type. When navigation is suspended it
			// then switches to NAVI_SUSPEND; otherwise it collapses the bottom sheet. The
			// route-shown state is cleared in both cases, undoing the true set in onCreateView.
			getMainActivity().changeFragment(getMainActivity().getCurrentFragment());
			if (NaviController.instance.isEnableSuspendNavi()) { // 停止中なら中断フラグメントに遷移
				getMainActivity().changeFragment(UIFragmentManager.UIFragmentType.NAVI_SUSPEND);
			} else {
				NaviFragments.setBottomSheetState(false);
			}
			NaviFragments.setNaviRouteShownState(false);
		}
	}
	//Observerからの呼び出し経路
	@Override
	public void update(Observable observable, Object data) {
		// Only ObjectObservable sources carry a snapshot; notifications from other observables are
		// ignored.
		if(observable != null && observable instanceof ObjectObservable) {
			ObjectObservable objectObservable = (ObjectObservable) observable;
			updateGuidanceInformation(objectObservable.getValue());
		}
	}
	@Override
	public void onClick(View v) {
		MainActivity home = getMainActivity();
		// Two targets share this listener and are told apart by view id; taps on any other view do
		// nothing.
		if((mDestinationInfoText != null) && (v.getId() == mDestinationInfoText.getId())) {
			if(mBeaconer != null){
				DebugLog.writeDebug("dev_user", "navi_confirm_route > arrival_info_area " + mBeaconer);
				mBeaconer.sendClickWithLabel("", "route_info", "arrival_info_area", "");
			}
			if (home != null) {
				// Switches the stored type first and refreshes with the new value, so the text and
				// NaviController stay in step. This only happens while an activity is present,
				// though the click is logged either way.
				NaviController.instance.switchDestinationInfoType();
				mDestinationInfoText.refreshText(NaviController.instance.getDestinationInfoType());
			}
		}else if((mEntireRouteButton != null) && (v.getId() == mEntireRouteButton.getId())) {
			if(mBeaconer != null){
				DebugLog.writeDebug("dev_user", "navi_confirm_route > route_guid_return_btn " + mBeaconer);
				mBeaconer.sendClickWithLabel("", "route_info", "route_guid_return_btn", "");
			}
			// Collapses the bottom sheet before onBackPressed. onBackPressed collapses it again
			// only in the non-suspended branch, so in the suspended case this line is the only
			// collapse.
			NaviFragments.setBottomSheetState(false);
			onBackPressed();
			
		}
	}
	@Override
	public void onDestroyView() {
		// ルート状態を監視しているオブザーバを削除
		NaviStateHub.getInstance().removeRouteStatusObserver(this);
		// Together with the observer removal above, this mirrors the two registrations made in
		// onCreateView.
		MapFacade.removeMapViewListener(this);
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Page logging, the map listener, the beacon logger and the route observer are set up only
		// when an activity is present. The view is inflated regardless.
		if(getMainActivity() != null) {
			PageViewLogger.logPageView(getMainActivity(), "");
			
			// マップのリスナを追加
			MapFacade.addMapViewListener(this);
			
			// ビーコン２
			JSONObject dataObject = getMainActivity().getBeaconParams();
			// Without beacon parameters no logger is made, which leaves mBeaconer null and turns
			// click logging off.
			if(dataObject != null){
				mBeaconer = LogHelper.newLogger(getMainActivity(), "", dataObject);
				getMainActivity().setBeaconer(mBeaconer);
				LogData linkObject = LogHelper.createLinkHolder("", dataObject);
				HashMap<String, String> pageObject = LogHelper.buildPageParams("", getMainActivity().isTrackingEnabled());
				mBeaconer.sendViewWithData("", linkObject, pageObject);
			}
			// ルート状態を監視しているオブザーバを追加
			NaviStateHub.getInstance().addRouteStatusObserver(this);

		}
		mEvnoNixHandler = new ConfirmRouteEvnoNixHandler(getMainActivity(), this);
		View view = inflater.inflate(R.layout.confirm_route_layout_content, container, false);

		mFooterGroup = view.findViewById(R.id.naviFooter);


		// In landscape, the footer height is set from naviFooterHeight, passed through dimenToPx
		// and then dpToPx, and the footer is made visible. Posting the change defers it until
		// after the current message, by which time the view has been returned.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//画面のフッター位置に落ち着いたフラグタイミングで実行
			new Handler().post(() -> {
				int dp = UiUtils.dimenToPx(R.dimen.naviFooterHeight, getContext());
				mFooterGroup.getLayoutParams().height = UiUtils.dpToPx(dp, getContext());
				mFooterGroup.setVisibility(View.VISIBLE);
			});
		}

		// The four footer views are looked up inside mFooterGroup, not the whole layout. The casts
		// and the listener calls below assume the layout contains them.
		mDestinationInfoText = (DestinationInfoSwitchableText) mFooterGroup.findViewById(R.id.destinationLayout3);
		mDestinationInfoImage = (DestinationInfoImage) mFooterGroup.findViewById(R.id.destinationLayout2);
		mEntireRouteButton = (Button) mFooterGroup.findViewById(R.id.routeGuidedButton);
		mStopNaviButton = (StopNaviImageButton) mFooterGroup.findViewById(R.id.stopNaviImageButton1);


		mEntireRouteButton.setText("");
		// 設定が無効の場合はレイアウトを非表示にする
		Boolean enableVoiceAssistant = DomainRegistry.getInstance().getSettingRepository().getVoiceAssistant().getPreferenceValue().get();
		// Hides the entire-route button's layout when the voice assistant setting is off. The
		// button still gets its click listener.
		if (!enableVoiceAssistant) {
			view.findViewById(R.id.entireRouteButtonLayout).setVisibility(View.GONE);
		}


		// リスナを追加
		mDestinationInfoText.setOnClickListener(this);
		mEntireRouteButton.setOnClickListener(this);

		if(getMainActivity() != null) {
			// Draws the current snapshot at once, so the footer is filled before the next observer
			// update arrives.
			mDestinationInfoImage.setVisibility(View.VISIBLE);

			// 自車位置
			GuidanceSnapshot guidance = NaviStateHub.getInstance().getRouteResult();
			updateGuidanceInformation(guidance);
			// The arrived layout is shown only while navigation is suspended; otherwise the bottom
			// sheet is collapsed. The pause state is then synced to the same flag.
			if(NaviController.instance.isEnableSuspendNavi()){
				view.findViewById(R.id.naviArrivedLayout).setVisibility(View.VISIBLE);
			}else{
				NaviFragments.setBottomSheetState(false);
			}
			NaviFragments.setNaviRouteShownState(true);
			NaviFragments.setNaviPauseState(NaviController.instance.isEnableSuspendNavi());
		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reinstalled on every resume, so key actions come back to this screen each time it
		// returns to the foreground.
		setEvnoNixHandler(mEvnoNixHandler);
	}
	@Override
	public void onTouch() {
		if(getMainActivity() != null){
			// Any touch on the map collapses the bottom sheet.
			NaviFragments.setBottomSheetState(false);
		}
	}
	/**
	 * None of the gesture callbacks below onTouch do anything on this screen.
	 */
	@Override
	public void onRotate(double direction) {
	}
	
	@Override
	public void onSingleTap(LatLng latlng) {
	}
	
	@Override
	public void onTilted(double tilt) {
	}
	
	@Override
	public void onZoomChange(double mapScaleLevel) {
	}
	
	@Override
	public void onLongPress(LatLng latlng) {
	}
	
	@Override
	public void onTouchMove(LatLng latlng, double velocity, double dx, double dy) {
	}
	/**
	 * Package-level accessor for the nested handler. It returns null before onCreateView has run.
	 */
	static StopNaviImageButton getStopNaviButton(NaviConfirmRouteFragment f){
		return f.mStopNaviButton;
	}
}
