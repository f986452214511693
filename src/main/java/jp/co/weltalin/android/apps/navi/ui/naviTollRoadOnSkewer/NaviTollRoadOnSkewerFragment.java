/*
 * Drives the navigation screen shown while driving on a toll road, with the route drawn as a
 * vertical list of highway points. onCreateView picks one of five layouts from orientation,
 * display mode and the suspend flag, wires the buttons to this fragment, registers with five
 * NaviStateHub observer lists and the map listener, then either starts navigation or applies the
 * latest route snapshot. Later changes arrive through update(), which dispatches on the
 * observable's type. Guidance snapshots pass through updateGuidanceInfo to the list, the activity
 * and the destination views. onDestroyView removes the same registrations, and the nested
 * EvnoNixCallbacks handler reaches the fragment's views through the static accessors.
 */
package jp.co.weltalin.android.apps.navi.ui.naviTollRoadOnSkewer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import orbis.OrbisVoiceGuide;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.Observable;
import java.util.Observer;

import analytics.PageViewLogger;
import app.domain.DomainRegistry;
import app.navi.NaviEngineManager;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.observable.BooleanObservable;
import app.observable.LocationObservable;
import app.observable.ObjectObservable;
import app.observable.PositionObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.domain.model.IconType;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoImage;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoSwitchableText;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.button.SpeedLimitButton;
import jp.co.weltalin.android.apps.navi.ui.view.button.VicsButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.GuideIllustrationImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchRoadTypeImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.textView.ExitInfoTextView;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONObject;

/**
 * 有料道路走行中のメインUIを表すフラグメント。
 */
public class NaviTollRoadOnSkewerFragment extends AbstractUIFragment implements MapGestureListener, Observer, View.OnClickListener, PressAnimationButton.OnClickAnimationEndListener {

    /** プロパティ:現在表示されているView */
	private View mView;
	/** プロパティ:画面の向き */
	private int mOrientation;
	/**
	 * Created in onCreateView and bound to the activity and this fragment; onResume installs it
	 * again through setEvnoNixHandler each time the fragment resumes.
	 */
	private EvnoNixActionHandler mEvnoNixHandler;
	/**
	 * Forced to GONE while navigation is suspended, both in onCreateView and in
	 * showHeaderGroupLayout.
	 */
	private View mHeaderGroupLayout = null;
	/**
	 * The stop button, destination text, destination image and route-confirm button are all looked
	 * up inside this group, so it must be found before those lookups.
	 */
	private View mFooterGroup = null;
	/** プロパティ:経路確認ボタン */
	private Button mConfirmRouteButton = null;
	private DestinationInfoSwitchableText mDestinationInfoText = null;
	private DestinationInfoImage mDestinationInfoImage = null;
	private ExitInfoTextView mExitInfoText = null;
	private StopNaviImageButton mStopNaviButton = null;
	private PressAnimationImageButton mSwitchButton = null;
	private VicsButton mVicsButon = null;
	/**
	 * Styled by changeDarkMode; handleAction105 reads the same view again by id from the root view
	 * and checks its visibility.
	 */
	private SwitchRoadTypeImageButton mSwitchRoadTypeButton = null;
	/** プロパティ:現在地追尾ボタン */
	private ImageButton mTrackingButton = null;
	/** プロパティ:下移動ボタン */
	private Button mDownButton = null;
	/** プロパティ:ボタンの下の影画像 */
	private View mDownButtonShadow = null;
	/**
	 * showSpeedLimitButton checks this for null before changing its visibility.
	 */
	private SpeedLimitButton mSpeedLimitButton = null;
	/** プロパティ:高速の路線の情報を表示するリスト */
	private SkewerListView mHighwayLineInfoView = null;
	/** プロパティ:現在地表示用の車のイメージ */
	private ImageView mCarIconView = null;
	/** プロパティ：高速道路案内ボタン */
    private GuideIllustrationImageButton mGuideIllustrationImageButton = null;
    /**
     * Restyled by changeDarkMode together with the individual buttons.
     */
    private RelativeLayout mMapControllerView = null;
    /** プロパティ:ログ送信 */
	private ActionLogger mBeaconer = null;
	/**
	 * Reassigned twice during onCreateView: first for the "tollroad=highway" page data, then
	 * inside sendBeacon for the screen orientation, so it ends up holding the orientation logger.
	 */
	private ActionLogger mBeaconerWildcard = null;

	private final int mOriginDpi = 480;
	private final int ADDITIONAL_ICON_PX_SIZE = 100;
	/** プロパティ:読み込んだレイアウトの種類 */
	private String mInflated = "";

	/**
	 * Android re-creates fragments through a public no-argument constructor, so one must exist.
	 */
	public NaviTollRoadOnSkewerFragment(){

	}

	/**
	 * ダークモードの色を各ボタンに適用する
	 */
	private void changeDarkMode(){
		// Runs on every resume, right after the default colour scheme is restored, and on each
		// configuration change while the fragment is added.
		MapControllerStyles.styleVicsButton(mVicsButon);
		MapControllerStyles.setPressButtonIcon(mSwitchButton);
		MapControllerStyles.setRoadTypeButtonIcon(mSwitchRoadTypeButton);
		MapControllerStyles.applySpeedLimitBackground(mSpeedLimitButton);
		MapControllerStyles.styleControllers(mMapControllerView);
	}

	/**
	 * 高速道路中の車のアイコンを作る
	 *
	 * @param isNightMode 夜間地図かどうか
	 * @param isHighway 高速道路走行中かどうか
	 * @return 車のアイコンとなるBitmap
	 */
	private Bitmap getTollRoadCarIconBitmap(boolean isNightMode, boolean isHighway) {
		// Starts from the toll-road car resource and keeps it unless an activity is present and
		// the controller's icon type is CAR_ICON. For any other icon type the resource bitmap is
		// returned as is.
		Bitmap result = BitmapFactory.decodeResource(getResources(), R.drawable.navi_car_toll_icon);
        MainActivity ctx = getMainActivity();
        if (ctx != null) {
            IconType iconType = NaviController.instance.getIconType();
            switch (iconType) {
                case CAR_ICON:
                    result = NaviController.instance.getCarIcon().createBitmap(ctx, isHighway);
                    break;
                default:
                    break;
            }
        }
        return result;
	}

	/**
	* ログを送信するメソッド
	*/
	private void sendBeacon() {
		// Only landscape and portrait send a view log; any other orientation value sends nothing.
		// mOrientation is set in onCreateView before this is called, so the call must come after
		// the layout choice.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE){
			mBeaconerWildcard = LogHelper.newLoggerWithPageData(getActivity(), "", "screen=horizontal");
			if(mBeaconerWildcard != null){
	            mBeaconerWildcard.sendView("");
	        }
	    }else if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
			mBeaconerWildcard = LogHelper.newLoggerWithPageData(getActivity(), "", "screen=normal");
			if(mBeaconerWildcard != null){
	            mBeaconerWildcard.sendView("");
	        }
	    }
	}

	/**
	 * 案内状態を変更する
	 *
	 * @param result 経路のデータ
	 */
	private void updateGuidanceInfo(YNNaviWrapper.GuidanceSnapshot result) {
		// 経路のデータかアクティビティが無い場合は何もしない
	    MainActivity fa = getMainActivity();
		// Without a snapshot or an activity there is nothing to draw or hand over, so the whole
		// update is skipped.
		if (result == null || fa == null) {
			return;
		}

		// グループ情報が無い場合は一般道の案内を表示する
		if(result.groups == null && getMainActivity() != null){
			getMainActivity().showFragment(UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD);
			return;
		}

		// The line list is updated first, so it shows the new snapshot before the activity and the
		// footer views change.
		if (mHighwayLineInfoView != null) {
            mHighwayLineInfoView.onGuidanceUpdated(result);
        }

		// アクティビティに案内情報を渡す
        if (getMainActivity() != null) {
            MainActivity activity = getMainActivity();
            activity.applyGuidance(result);
        }

		// 目的地情報の描画処理
		if (mDestinationInfoText != null && getMainActivity() != null){
			// The text is drawn in the destination info type currently held by NaviController,
			// which a tap on this text toggles in onClick.
			mDestinationInfoText.updateRouteInfo(result, NaviController.instance.getDestinationInfoType());
		}

		if (mDestinationInfoImage != null) {
			mDestinationInfoImage.updateIndicator(result);
		}

		// Records the cross index of the snapshot's current point through saveNaviDirection.
		saveNaviDirection(result.currentPoint.crossIndex);

		// オービスの音声案内を流す
        if (OrbisVoiceGuide.canPlayVoice()) {
            // The speed-camera points are checked only when the voice guide reports that it can
            // play.
            OrbisVoiceGuide.checkOrbisPoints();
        }
	}

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the stop dialog instead of leaving the screen
        // directly.
        if (mStopNaviButton != null) {
            mStopNaviButton.showStopDialog();
        }
    }

    @Override
	public void onClick(View v) {
        // Each branch can change the activity's screen, so clicks are ignored while the fragment
        // has no activity.
        if (getMainActivity() == null) {
            return;
        }

		// Matches the clicked view by id against each field in turn, and the first match wins. The
		// confirm button logs the click and opens the route confirmation screen.
		if (mConfirmRouteButton != null && v.getId() == mConfirmRouteButton.getId() ) {
			if(mBeaconer != null){
    			DebugLog.writeDebug("navi_dev", "navi_general_road:send " + mBeaconer);
				mBeaconer.sendClickWithLabel("", "route_guide_maps", "route_info_btn", "");
			}
			if(getMainActivity() != null){
				getMainActivity().showFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE);
			}
		} else if (mTrackingButton != null && v.getId() == mTrackingButton.getId()) {
			if (mBeaconer != null) {
				mBeaconer.sendClickWithLabel("", "route_guide_highway", "route_guid_return_btn", "");
			}
			// Scrolls the list back to its bottom; in suspend mode the bottom sheet state is also
			// set to true.
			mHighwayLineInfoView.jumpToBottom();
			if(NaviController.instance.isEnableSuspendNavi()){
				NaviFragments.setBottomSheetState(true);
			}
		// 目的地ボタンをクリックした時の挙動
		} else if (mDestinationInfoText != null && v.getId() == mDestinationInfoText.getId() ) {
			if(mBeaconer != null){
				mBeaconer.sendClickWithLabel("", "route_guide_highway", "arrival_info_area", "");
			}
	    	// Switches the destination info type globally, then redraws both the footer text and
	    	// the list adapter so they show the same type.
	    	NaviController controller = NaviController.instance;
			// 目的地情報の表示を切り替える
			controller.switchDestinationInfoType();
			mDestinationInfoText.refreshText(controller.getDestinationInfoType());
			mHighwayLineInfoView.refreshAdapter();
		} else if (mDownButton != null && v.getId() == mDownButton.getId()) {
			if (mBeaconer != null) {
				mBeaconer.sendClickWithLabel("", "route_guide_highway", "route_guid_return_btn", "");
			}
			// Sends the same log label as the tracking button and also jumps to the bottom, but
			// leaves the bottom sheet state alone.
			mHighwayLineInfoView.jumpToBottom();
		}
	}

	@Override
	public void onClickAnimationEnd(View view) {
        if (getMainActivity() == null) {
            return;
        }

		// Runs after the press animation ends rather than on the click. In suspend mode it turns
		// the skewer flag off and opens the suspend screen; otherwise it opens the plain toll-road
		// screen.
		if(mSwitchButton != null && view.getId() == mSwitchButton.getId()){
			if(mBeaconer != null){
				mBeaconer.sendClickWithLabel("", "route_guide_highway", "map_mode_change_btn", "");
			}
			if(NaviController.instance.isEnableSuspendNavi()){
				NaviController.instance.setEnableSkewer(false);
				getMainActivity().showFragment(UIFragmentManager.UIFragmentType.NAVI_SUSPEND);
			}else{
				getMainActivity().showFragment(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The night-map colours can change with a configuration change, so the buttons are
		// restyled, but only while the fragment is attached.
		if(isAdded()){
			changeDarkMode();
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        PageViewLogger.logPageView(getMainActivity(), "");

        // A per-screen logger is created only when the activity has log data; it is also handed to
        // the activity through setBeaconer.
        JSONObject data = getMainActivity().getLogData();
        if (data != null) {
            mBeaconer = LogHelper.newLogger(getActivity(), "", data);
            if (mBeaconer != null) {
            	getMainActivity().setBeaconer(mBeaconer);
                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", data), LogHelper.buildPageParams("", getMainActivity().isPageReady()));
                DebugLog.writeVerbose("", "navi_toll_road_on_skewer:view " + mBeaconer);
            }
        }
		// A separate page-data logger marks this view as highway driving.
		mBeaconerWildcard = LogHelper.newLoggerWithPageData(getActivity(), "", "tollroad=highway");
		if (mBeaconerWildcard != null) {
	            mBeaconerWildcard.sendView("");
	    }

		// A new handler is made each time the view is created; onResume installs it.
		mEvnoNixHandler = new EvnoNixCallbacks(getMainActivity(), this);

		View v;
		// 画面横長モードかどうか
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(MapFacade.getDisplayMode() == DisplayMode.SMARTPHONE){
				mOrientation = Configuration.ORIENTATION_LANDSCAPE;
				if(NaviController.instance.isEnableSuspendNavi()){
					v = inflater.inflate(R.layout.fragment_toll_road_on_skewer_landscape_suspend, container, false);
					mInflated = "landscape_suspend";
				}else{
					v = inflater.inflate(R.layout.fragment_toll_road_on_skewer_landscape, container, false);
					mInflated = "landscape";
				}
			}else{
				mOrientation = Configuration.ORIENTATION_LANDSCAPE;
				if(NaviController.instance.isEnableSuspendNavi()){
					v = inflater.inflate(R.layout.fragment_toll_road_on_skewer_landscape_tablet_suspend, container, false);
					mInflated = "landscape_tablet_suspend";
				}else {
					v = inflater.inflate(R.layout.fragment_toll_road_on_skewer_landscape_tablet, container, false);
					mInflated = "landscape_tablet";
				}
			}
		} else {
			// Any orientation that is not landscape is stored as portrait, so sendBeacon later
			// logs "screen=normal".
			mOrientation = Configuration.ORIENTATION_PORTRAIT;
			v = inflater.inflate(R.layout.fragment_toll_road_on_skewer_portrait, container, false);
			mInflated = "portrait";
		}
		// 走行が終了している場合
		if(NaviController.instance.isEnableSuspendNavi()){
			// ヘッダーを非表示にし、停止中のレイアウトを表示する。
			v.findViewById(R.id.layout_main_header).setVisibility(View.GONE);
			v.findViewById(R.id.navi_stop_navi_layout).setVisibility(View.VISIBLE);
			NaviFragments.setNaviPauseState(true);
        	// 一時停止サービスを起動させる
        	Intent intent = new Intent(getMainActivity(), OnNaviService.class);
			// 何をするかをIntentにつけておく
    		intent.putExtra("send", "suspend_navi");
			// Activityではなくサービスを起動させる
			getMainActivity().startService(intent);
		}
		mView = v;

		// ビーコン送信
		sendBeacon();

		// 路線表示コンポーネントの初期化
		mHighwayLineInfoView = (SkewerListView)v.findViewById(R.id.line_info_list_view);
		// Any touch on the list sets the bottom sheet state to false; returning false leaves the
		// list free to handle the touch and scroll.
		mHighwayLineInfoView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NaviFragments.setBottomSheetState(false);
				return false;
			}

		});

		// 車の向きを表すアイコンの初期化
		mCarIconView = (ImageView)mHighwayLineInfoView.findViewById(R.id.car_icon);
		resizeCarIconView(mHighwayLineInfoView);

		// First car bitmap, based on whether the activity reports highway driving; update()
		// redraws it on later location changes.
		Bitmap carBitmap = getTollRoadCarIconBitmap(MapFacade.isNightMap(), getMainActivity().isHighway());
		mCarIconView.setImageBitmap(carBitmap);

		// UIのViewを取得
        mSwitchButton = (PressAnimationImageButton)v.findViewById(R.id.left_switch_toll_road_button);
        mVicsButon = (VicsButton) v.findViewById(R.id.button_vics);
        mSwitchRoadTypeButton = (SwitchRoadTypeImageButton)v.findViewById(R.id.switch_road_type_button);
        mTrackingButton = (ImageButton)v.findViewById(R.id.tracking_current_position_button);
        mDownButton = (Button)v.findViewById(R.id.down_button);
        mDownButtonShadow = v.findViewById(R.id.down_button_shadow);
        mSpeedLimitButton = (SpeedLimitButton)v.findViewById(R.id.speed_limit_button);
        mMapControllerView = (RelativeLayout)v.findViewById(R.id.map_controller);
        mHeaderGroupLayout = v.findViewById(R.id.layout_main_header);
        mFooterGroup = v.findViewById(R.id.l_foot);
        // Footer-owned views are looked up inside mFooterGroup, so every layout must contain
        // l_foot.
        mStopNaviButton = (StopNaviImageButton)mFooterGroup.findViewById(R.id.l_control_stop_navi);
        mDestinationInfoText = (DestinationInfoSwitchableText)mFooterGroup.findViewById(R.id.l_destination_information);
        mDestinationInfoImage = (DestinationInfoImage)mFooterGroup.findViewById(R.id.l_destination_image);
        mConfirmRouteButton = (Button)mFooterGroup.findViewById(R.id.l_control_right_arrive_button);
        mGuideIllustrationImageButton = (GuideIllustrationImageButton)v.findViewById(R.id.guide_illustration_button);
        mExitInfoText = (ExitInfoTextView) v.findViewById(R.id.navi_toll_road_exitinfo_text);

        // タブレットの横長表示では出口情報を非表示にする
        if (MapFacade.getDisplayMode() != DisplayMode.SMARTPHONE && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        	mExitInfoText.setHideViewFlag(true);
        }

        // オプトユーザーでない場合はビューを非表示にする
		boolean isOptUser = (Boolean) DomainRegistry.getInstance().getSettings().getUserSettings().getOptUserFlag().get();
		if (!isOptUser){
			try{
				v.findViewById(R.id.layout_opt_user_only).setVisibility(View.GONE);
			}catch(NullPointerException e){
				DebugLog.logException(e);
			}
		}

        // The switch button uses the animation-end listener; the other buttons are routed to
        // onClick.
        mDestinationInfoText.setOnClickListener(this);
		if(mSwitchButton != null)
		mSwitchButton.setOnClickAnimationEndListener(this);
		mTrackingButton.setOnClickListener(this);
		mConfirmRouteButton.setOnClickListener(this);

		// The down button and its shadow start hidden; showTrackingButton shows and hides them
		// together with the tracking button.
		if(mDownButton != null && mDownButtonShadow != null){
			mDownButton.setOnClickListener(this);
			mDownButton.setVisibility(View.GONE);
			mDownButtonShadow.setVisibility(View.GONE);
		}

  		// 画面が縦長もしくは、スマートフォンの場合は経路確認ボタンを非表示にする。
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
        	(getMainActivity() != null && MapFacade.getDisplayMode() == DisplayMode.SMARTPHONE)) {
            // Looks up the same footer view as the field again. INVISIBLE keeps its space in the
            // layout, and the button stays visible only in landscape on a non-smartphone display.
            Button mConfirmRouteButton = (Button)mFooterGroup.findViewById(R.id.l_control_right_arrive_button);
            mConfirmRouteButton.setVisibility(View.INVISIBLE);
        }
		mHighwayLineInfoView.setFragment(this);

		// ビューをクリック可能にする
		if(MapFacade.getDisplayMode() == DisplayMode.SMARTPHONE){
			v.setClickable(true);
		}else{
			if(mOrientation == Configuration.ORIENTATION_PORTRAIT){
				v.setClickable(true);
			}
		}

		// Each registration here is matched by a removal in onDestroyView; otherwise the hub would
		// keep calling update() on a destroyed view.
		NaviStateHub.getInstance().addNaviSessionObserver(this);
		NaviStateHub.getInstance().addRouteStatusObserver(this);
		NaviStateHub.getInstance().addImageObserver(this);
    	NaviStateHub.getInstance().addActiveObserver(this);
		NaviStateHub.getInstance().addAlertObserver(this);

		if(getMainActivity() != null){
	  	    // 地図のリスナーを登録する
			MapFacade.addMapViewListener(this);
            // If navigation is not running yet it is started; if it is, the stored snapshot is
            // applied at once so the screen is filled before the next notification.
            if (!getMainActivity().isNaviRunning()) {
                getMainActivity().startNavigation();
            } else {
                YNNaviWrapper.GuidanceSnapshot result = NaviStateHub.getInstance().getRouteResult();
                updateGuidanceInfo(result);
            }
			// Marks the skewer screen as active; the switch button clears this flag before opening
			// the suspend screen.
			NaviController.instance.setEnableSkewer(true);
		}

		return v;
	}



	/**
  	 * 高速道路中の車のアイコンのサイズを調整する（現在は何もしない）
	 * @param parentView 車のアイコンを含む路線表示のView
  	 */
	private void resizeCarIconView(SkewerListView parentView){
	}

	/**
	 * リスナーとオブザーバーの登録を解除する
	 */
	@Override
	public void onDestroyView() {
		// Undoes the map listener and the five hub registrations made in onCreateView.
		MapFacade.removeMapViewListener(this);
		NaviStateHub.getInstance().removeNaviSessionObserver(this);
		NaviStateHub.getInstance().removeRouteStatusObserver(this);
		NaviStateHub.getInstance().removeImageObserver(this);
    	NaviStateHub.getInstance().removeActiveObserver(this);
		NaviStateHub.getInstance().removeAlertObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
        if (getMainActivity() != null) {
            // Clears the activity's route result on each resume; later PositionObservable updates
            // set it again.
            getMainActivity().setRouteResult(null);
        }
		setEvnoNixHandler(mEvnoNixHandler);
		// 色の設定を初期化する
		MapControllerStyles.applyDefaultColorScheme();
		// ダークモードの色を適用する
		changeDarkMode();
	}


	/**
	 * Of the map gestures, only onTouch acts on this screen; the other callbacks are empty.
	 */
	@Override
	public void onLongPress(LatLng coord) {
	}

	@Override
	public void onRotate(double degree) {
	}

	@Override
	public void onSingleTap(LatLng geo) {
	}

	/**
	 * タッチされた場合の処理メソッド
	 */
	@Override
	public void onTouch() {
		// Touching the map leaves for the map-reading screen and sets the bottom sheet state to
		// false.
		if(getMainActivity() != null){
			getMainActivity().showFragment(UIFragmentManager.UIFragmentType.NAVI_READ_MAP);
			NaviFragments.setBottomSheetState(false);
		}
	}

	@Override
	public void onTilted(double degree) {
	}

	@Override
	public void onTouchMove(LatLng coord, double previousDistance, double longpressSwipeDistance, double gestureDirection) {

	}

	@Override
	public void onZoomChange(double mapZoom) {
	}

	/**
     * 車載器連携用のコールバックを実装するハンドラ
     *
     */
	private static class EvnoNixCallbacks extends EvnoNixActionHandler {

        /**
         * 組み込み先のFragmentをセットする
         *
         */
        EvnoNixCallbacks(MainActivity a, AbstractUIFragment f) {
            super(a, f);
        }

        /**
         * 所有Fragmentを取得する
         *
         */
        NaviTollRoadOnSkewerFragment getOwnerFragment() {
            // The base handler stores the fragment it was built with; this casts it back to this
            // class so the accessors below can be used.
            return (NaviTollRoadOnSkewerFragment)getFragment();
        }

        @Override
        public void handleAction104() {
    		// Each action that touches views first returns if the handler no longer has an owner
    		// fragment.
    		if(getOwnerFragment() == null){
    			return;
    		}
            if (getStopNaviButton(getOwnerFragment()) != null) {
            	// Action 104 stops navigation through the stop button, when the layout has one.
            	getStopNaviButton(getOwnerFragment()).stopNavigation();
            }
        }

        @Override
        public void handleAction105() {
    		if(getOwnerFragment() == null){
    			return;
    		}
        	// Action 105 acts only while the road-type button is visible. It asks the engine to
        	// change the toll route with a flag of "no groups in the snapshot" and shows a toast
        	// when the engine returns false. For example, a snapshot with groups passes false.
        	SwitchRoadTypeImageButton button = (SwitchRoadTypeImageButton)getRootView(getOwnerFragment()).findViewById(R.id.switch_road_type_button);
        	if(button.getVisibility() == View.VISIBLE){
        		if(getMainActivity() != null){
		        	YNNaviWrapper.GuidanceSnapshot result = NaviStateHub.getInstance().getRouteResult();
		        	if(result != null){
		        		if(!NaviEngineManager.changeTollRouteByFlag(result.groups == null)){
		        			Toast.makeText(getMainActivity(), R.string.toll_route_not_available, Toast.LENGTH_SHORT).show();
		        		}
		        	}
	        	}
        	}
        }

        @Override
        public void handleAction102() {
            // Action 102 toggles suspend. When suspended it sets both states to false, sends
            // "resume_navi" and clears the flag; otherwise it sets both states to true, sends
            // "suspend_navi" and sets the flag.
            MainActivity modalerActivity = getMainActivity();
        	if(NaviController.instance.isEnableSuspendNavi()){
        		NaviFragments.setBottomSheetState(false);
        		NaviFragments.setNaviPauseState(false);

	            // 走行再開サービスを起動させる
	        	Intent it = new Intent(modalerActivity, OnNaviService.class);
    			// 何をするかをIntentにつけておく
	    		it.putExtra("send", "resume_navi");
    			// Activityではなくサービスを起動させる
	    		modalerActivity.startService(it);
	    		NaviController.instance.setEnableSuspendNavi(false);
        	}else{
				NaviFragments.setBottomSheetState(true);
	        	NaviFragments.setNaviPauseState(true);
	            // 一時停止サービスを起動させる
	        	Intent intent = new Intent(modalerActivity, OnNaviService.class);
    			// 何をするかをIntentにつけておく
	    		intent.putExtra("send", "suspend_navi");
    			// Activityではなくサービスを起動させる
	    		modalerActivity.startService(intent);
	    		NaviController.instance.setEnableSuspendNavi(true);
        	}
    		// Shows this screen type again after the suspend flag has changed, so onCreateView
    		// reads the new flag if the screen is rebuilt and picks the matching layout.
    		modalerActivity.showFragment(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);
        }

        @Override
        public void handleAction66() {
    		if(getOwnerFragment() == null){
    			return;
    		}
            // Action 66 scrolls the line list down and action 65 scrolls it up.
            getHighwayLineInfoView(getOwnerFragment()).scrollDown();
        }

        @Override
        public void handleAction65() {
    		if(getOwnerFragment() == null){
    			return;
    		}
            getHighwayLineInfoView(getOwnerFragment()).scrollUp();
        }

        @Override
        public void handleAction72() {
    		if(getOwnerFragment() == null){
    			return;
    		}
            // Action 72 triggers the guide illustration button by calling its onClick with the
            // button itself.
            if (getGuideIllustrationButton(getOwnerFragment()) != null) {
                getGuideIllustrationButton(getOwnerFragment()).onClick(getGuideIllustrationButton(getOwnerFragment()));
            }
        }

        @Override
        public void handleAction73() {
    		if(getOwnerFragment() == null){
    			return;
    		}
            // Action 73 jumps to the bottom only while the tracking button is shown. It skips the
            // click log and the bottom-sheet change that a real tap performs.
            ImageButton trackingButton = getTrackingButton(getOwnerFragment());
            if (trackingButton.getVisibility() == View.VISIBLE) {
                getHighwayLineInfoView(getOwnerFragment()).jumpToBottom();
            }
        }

        @Override
        public void handleAction74() {
        	// Action 74 opens the plain toll-road screen and needs no owner fragment, only the
        	// activity.
        	MainActivity modaler = getMainActivity();
        	if(modaler != null){
        		modaler.showFragment(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD);
        	}
        }
    }

    /**
     * The static accessors let the static nested handler read the private view fields through a
     * fragment reference; before onCreateView has run they return null.
     */
    static View getRootView(NaviTollRoadOnSkewerFragment f) {
        return f.mView;
    }

    static SkewerListView getHighwayLineInfoView(NaviTollRoadOnSkewerFragment f) {
        return f.mHighwayLineInfoView;
    }

    static GuideIllustrationImageButton getGuideIllustrationButton(NaviTollRoadOnSkewerFragment f) {
        return f.mGuideIllustrationImageButton;
    }

    static StopNaviImageButton getStopNaviButton(NaviTollRoadOnSkewerFragment f) {
        return f.mStopNaviButton;
    }

    static ImageButton getTrackingButton(NaviTollRoadOnSkewerFragment f) {
        return f.mTrackingButton;
    }

    /**
     * true clears the exit text's hide flag and false sets it; nothing happens when the view is
     * absent.
     */
    public void showExitPointInfo(boolean isHideFlag) {
    	if(mExitInfoText != null){
    		mExitInfoText.setHideViewFlag(!isHideFlag);
    	}
    }

    public void showHeaderGroupLayout(boolean isHideFlag) {
    	// While suspended the header stays GONE whatever is passed; otherwise true shows it and
    	// false removes it.
    	if(NaviController.instance.isEnableSuspendNavi()){
    		mHeaderGroupLayout.setVisibility(View.GONE);
    		return;
    	}
        if (isHideFlag) {
        	mHeaderGroupLayout.setVisibility(View.VISIBLE);
        } else {
        	mHeaderGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * true makes the button VISIBLE and false makes it GONE.
     */
    public void showSpeedLimitButton(boolean isHideFlag) {
        if (mSpeedLimitButton != null) {
            if (isHideFlag) {
            	mSpeedLimitButton.setVisibility(View.VISIBLE);
            } else {
            	mSpeedLimitButton.setVisibility(View.GONE);
            }
        }
    }

    public void showSwitchButton(boolean isHideFlag) {
        if (mSwitchButton != null) {
            if (isHideFlag) {
            	mSwitchButton.setVisibility(View.VISIBLE);
            } else {
            	mSwitchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The down button and its shadow follow the tracking button's visibility, but only when the
     * layout has both.
     */
    public void showTrackingButton(boolean isHideFlag) {
        if (isHideFlag) {
            mTrackingButton.setVisibility(View.VISIBLE);
            if(mDownButton != null && mDownButtonShadow != null){
            	mDownButton.setVisibility(View.VISIBLE);
            	mDownButtonShadow.setVisibility(View.VISIBLE);
            }
        } else {
            mTrackingButton.setVisibility(View.GONE);
            if(mDownButton != null && mDownButtonShadow != null){
            	mDownButton.setVisibility(View.GONE);
            	mDownButtonShadow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Dispatches on the observable's runtime type; a type not listed here is ignored.
        if (observable instanceof LocationObservable) {
    		if (mSwitchButton != null) {
    			LocationObservable ble = (LocationObservable)observable;
    			// An active location observable shows the plain map-change icon, and an inactive
    			// one shows the expand variant.
    			if (ble.isActive()) {
    				mSwitchButton.setImageResource(R.drawable.button_map_change);
    			} else {
    				mSwitchButton.setImageResource(R.drawable.button_map_change_expand2);
    			}
    		}
    		// マップに変化があった時用
            if (getMainActivity() != null && mCarIconView != null) {
        		// Redraws the car icon because the night map or highway state may have changed.
        		Bitmap carBitmap = getTollRoadCarIconBitmap(MapFacade.isNightMap(), getMainActivity().isHighway());
        		mCarIconView.setImageBitmap(carBitmap);
            }
        } else if (observable instanceof ObjectObservable) {
            // A new guidance snapshot goes through the same path as the initial one in
            // onCreateView.
            updateGuidanceInfo(((ObjectObservable)observable).getValue());
        } else if (observable instanceof BooleanObservable) {
    		BooleanObservable v =((BooleanObservable)observable);
    		// A true value opens the arrival screen.
    		if (v.getValue() && getMainActivity() != null) {
    			getMainActivity().showFragment(UIFragmentManager.UIFragmentType.NAVI_ARRIVED);
    		}
        } else if (observable instanceof PositionObservable) {
            if (getMainActivity() != null) {
                // Copies the hub's current route result to the activity; onResume clears it to
                // null.
                getMainActivity().setRouteResult(NaviStateHub.getInstance().getRouteResult());
            }
        }
    }
}
