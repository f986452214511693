/*
 * Runs the screen shown after arriving at a navigation destination. It inflates a portrait or
 * landscape layout, wires a bottom button bar and a five-level route feedback selector, and passes
 * route guidance from NaviStateHub to MainActivity while the view exists. onCreateView registers
 * the fragment as a map-gesture listener and route-status observer, and onDestroyView unregisters
 * it. Both the first route result and later update calls go through updateGuidanceInfo. Exit
 * buttons stop navigation, send a command extra to OnNaviService and switch MainActivity to
 * another UI fragment, while a nested handler turns in-car device actions into map moves, zooms
 * and back navigation.
 */
package jp.co.weltalin.android.apps.navi.ui.naviArrived;

import mycar.MyCarManager;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import orbis.OrbisVoiceGuide;

import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.MyCarEncouragementDialogFragment;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.insurance.InsuranceFromParamManager;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar;
import jp.co.weltalin.android.apps.navi.ui.components.ClickableIcon;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.MapControllerGroup;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;

import storage.ApplicationConfig;
import app.domain.DomainRegistry;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.observable.ObjectObservable;
import app.emg.auth.YConnectListener;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import feedback.FeedbackPanel;

public class NaviArrivedFragment extends AbstractUIFragment
    implements MapGestureListener, Observer, YConnectListener {
  /**
   * Assigned in onCreateView only when getMainActivity() returned non-null, so it stays null
   * otherwise; onAnalyzeDriveShowResultButtonClick and onYConnectActivityResult check it before
   * use.
   */
  private MainActivity mParentActivity = null;
  private View mView = null;
  /**
   * Starts as an already-disposed Disposable, so onDestroyView can test isDisposed and dispose it
   * without a null check.
   */
  private Disposable mGoalAdDisposable = Disposables.disposed();
  private RelativeLayout mMapControllerView = null;
  /**
   * Built once in onCreateView and installed again through setEvnoNixHandler on every onResume.
   */
  private EvnoNixActionHandler mEvnoNixHandler;
  /**
   * Set to true by the left button, the right button or the open-URL button; onDestroyView reads
   * it to decide whether FeedbackPanel.resumeFeedbackLog runs.
   */
  private boolean mIsSendUlt = false;

  /**
   * アドビューを非表示にする
   *
   * @param view Viewオブジェクト
   * @param config Configuration
   * @return 常にfalse
   */
  private boolean hideAdBanner(View view, Configuration config) {
    // With a null view or no MainActivity nothing is hidden, otherwise layout_ad_base_ is set to
    // GONE; the result is false on every path, so callers that pass it to setAdAreaShown always
    // report the ad area as hidden.
    if (view == null) {
      return false;
    }

    MainActivity baseActivity = getMainActivity();
    if (baseActivity == null) {
      return false;
    }

    view.findViewById(R.id.layout_ad_base_).setVisibility(View.GONE);

    return false;
  }

  private void initFbView() {
    // onCreateView calls this directly in landscape, and showRouteFb calls it in portrait. The
    // left button gets a listener only when the ApplicationConfig feedback flag is true; otherwise
    // it is disabled and left without one. The right button may show the MyCar dialog, and in both
    // cases it then stops navigation.
    ButtonBottomBar buttonBar = mView.findViewById(R.id.fragment_btn_bottom_bar);
    boolean isPremiumUser = DomainRegistry.getInstance().getRepositories().getApplicationConfig().getFeedbackFlag().get();
    if (!isPremiumUser) {
      SimpleButton simpleButton = buttonBar.findViewById(R.id.btnLeft);
      simpleButton.setDisable(0);
    } else {
      buttonBar.setOnLeftClickListener(v -> {
        onAnalyzeDriveShowResultButtonClick();
        mIsSendUlt = true;
      });
    }
    buttonBar.setOnRightClickListener(v -> {
      showMyCarEncouragementDialog();
      stopNavigation(mParentActivity);
      mIsSendUlt = true;
    });
    if (getResources().getConfiguration().orientation
        != Configuration.ORIENTATION_LANDSCAPE) {
      // The selector exists only in portrait, so in landscape none of the icons are wired.
      RelativeLayout fbSelectView = (RelativeLayout) mView.findViewById(R.id.map_feedback_select);
      ClickableIcon icon = fbSelectView.findViewById(R.id.map_feedback_select_icon_00);
      // The five icons map, in order, to levels 1 through 5, which are passed to
      // showFbInputAfterView.
      icon.setOnClickListener(v -> {
        showFbInputAfterView(1);
      });
      icon = fbSelectView.findViewById(R.id.map_feedback_select_icon_01);
      icon.setOnClickListener(v -> {
        showFbInputAfterView(2);
      });
      icon = fbSelectView.findViewById(R.id.map_feedback_select_icon_02);
      icon.setOnClickListener(v -> {
        showFbInputAfterView(3);
      });
      icon = fbSelectView.findViewById(R.id.map_feedback_select_icon_03);
      icon.setOnClickListener(v -> {
        showFbInputAfterView(4);
      });
      icon = fbSelectView.findViewById(R.id.map_feedback_select_icon_04);
      icon.setOnClickListener(v -> {
        showFbInputAfterView(5);
      });

      // A level above 0 already stored in FeedbackPanel restores the post-selection panel as soon
      // as the view is inflated again. For example, a stored 2 reopens the URL panel.
      if (FeedbackPanel.getUserFb() > 0) {
        showFbInputAfterView(FeedbackPanel.getUserFb());
      }
    }
  }

  /** アイナの結果表示ボタンを押したときの動作 */
  private void onAnalyzeDriveShowResultButtonClick() {
    // Stops navigation and sets the insurance source param to DRIVE_RECORD_FROM_DIALOG before
    // switching to DRIVE_RECORD, then sends stop_navi to OnNaviService.
    if (mParentActivity == null) {
      return;
    }
    // ナビの停止
    mParentActivity.stopNavi();

    InsuranceFromParamManager.INSTANCE
        .setParam(InsuranceFromParamManager.InsuranceFromParam.DRIVE_RECORD_FROM_DIALOG);
    mParentActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DRIVE_RECORD);

    Intent serviceIntent = new Intent(mParentActivity, OnNaviService.class);
    serviceIntent.putExtra("send", "stop_navi");
    mParentActivity.startService(serviceIntent);
    // The click is logged only when the activity has an ActionLogger; without one the method ends
    // after the service call.
    if (mParentActivity.getActionLogger() == null) {
      return;
    }

    ActionLogger actionLogger = mParentActivity.getActionLogger();
    if (null != actionLogger) {
      AppLogger.writeDebug("jdoe", "send " + actionLogger);
      actionLogger.sendClickWithLabel(
          "",
          "route_guide_maps",
          "driving_force_btn",
          "");
    }
  }


  /**
   * ユーザのフィードバックを選択した後の表示.
   *
   * @param level ユーザが選択したレベル
   */
  private void showFbInputAfterView(int level) {
    // The level is stored first, so a later initFbView or showRouteFb sees it. Levels 1 and 2 show
    // the URL panel, whose button opens a support article through ACTION_VIEW, stops navigation
    // and initialises FeedbackPanel's beaconer. Levels 3 to 5 show only the completion panel.
    FeedbackPanel.setUserFb(level);
    // Map Feedback 選択画面を非表示
    ((RelativeLayout) mView.findViewById(R.id.map_feedback_select)).setVisibility(View.GONE);
    // 入力画面の表示
    if (level <= 2) {
      // URL開く画面へ遷移
      RelativeLayout openUrlView = mView.findViewById(R.id.map_feedback_url_open);
      openUrlView.setVisibility(View.VISIBLE);
      SimpleButton openUrlBtn = openUrlView.findViewById(R.id.open_url_btn_id);
      openUrlBtn.setOnClickListener(v -> {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://support.example/SccCarnavi/s/article/H000011814"));
        mParentActivity.startActivity(intent);
        stopNavigation(mParentActivity);
        FeedbackPanel.initBeaconer(mParentActivity);
        mIsSendUlt = true;
      });
    } else {
      // 終了画面へ遷移
      RelativeLayout postCompleteView =
          (RelativeLayout) mView.findViewById(R.id.map_feedback_input_after);
      postCompleteView.setVisibility(View.VISIBLE);
    }
  }

  private void showMyCarEncouragementDialog() {
    // The dialog appears only when every gate passes: MyCar info is missing or its total results
    // value is 0 or less, MainActivity exists, its navi setting says going home, some
    // extra-section field is non-empty, the cool-down has passed and the random roll succeeds.
    if (MyCarManager.INSTANCE.getMyCarInfo() != null
        && MyCarManager.INSTANCE.getMyCarInfo()
        .getTotalResultsValue() > 0) {
      return;
    }

    if (getMainActivity() == null) {
      return;
    }

    if (!getMainActivity().getNaviSetting()
        .getIsGoToHome()) {
      return;
    }

    final MyCarManager.MyCarSection extraSection = MyCarManager.INSTANCE.getExtraSection();

    // When all seven extra-section strings are empty there is nothing to show, so the method
    // returns.
    if (extraSection.getImageUrl()
        .isEmpty()
        && extraSection.getTextImageUrl()
        .isEmpty()
        && extraSection.getButtonText()
        .isEmpty()
        && extraSection.getUrl()
        .isEmpty()
        && extraSection.getTitle()
        .isEmpty()
        && extraSection.getBadge()
        .isEmpty()
        && extraSection.getDescription()
        .isEmpty()) {
      return;
    }
    final ApplicationConfig myCarAppConfig =
        DomainRegistry.getInstance().getRepositories().getApplicationConfig();
    // lastShownTime is 0 until a dialog has been shown once, because it is set only after a
    // successful commit below.
    final long lastShownTime = myCarAppConfig.getLastShownTime().get();
    final long now = System.currentTimeMillis();
    final long diff = now - lastShownTime;

    try {
      // The description field is parsed as a number of days. With "3", the window is
      // 3*1000*60*60*24 = 259,200,000 ms, so a dialog shown less than that long ago blocks this
      // one. A non-numeric value logs the exception and shows nothing.
      if (lastShownTime != 0 && diff < Long.parseLong(MyCarManager.INSTANCE.getExtraSection()
          .getDescription()) * 1000 * 60 * 60 * 24) {
        return;
      }
    } catch (NumberFormatException exception) {
      AppLogger.logException(exception);
      return;
    }
    // rand runs from 1 to 100 inclusive, and the badge field is the upper limit. With badge "30",
    // rolls 1 to 30 go on to show the dialog and rolls 31 to 100 return.
    int rand = new Random().nextInt(100) + 1;
    try {
      if (rand > Integer.parseInt(MyCarManager.INSTANCE.getExtraSection()
          .getBadge())) {
        return;
      }
    } catch (NumberFormatException exception) {
      AppLogger.logException(exception);
      return;
    }
    try {
      final MyCarEncouragementDialogFragment dialogFragment =
          new MyCarEncouragementDialogFragment();
      final Bundle args = new Bundle();
      args.putString("dialog_type",
          MyCarEncouragementDialogFragment.DialogType.ARRIVAL_HOME.getType());
      dialogFragment.setArguments(args);
      // The dialog is added by tag without a container view. lastShownTime is updated only after
      // commit returns; an IllegalStateException from the transaction is logged and the time is
      // left unchanged.
      getFragmentManager().beginTransaction().add(dialogFragment, "mycar_encouragement_dialog_fragment").commit();
      myCarAppConfig.getLastShownTime().set(System.currentTimeMillis());
    } catch (IllegalStateException exception) {
      AppLogger.logException(exception);
    }
  }

  private void showRouteFb() {
    // フィードバックViewの表示設定
    initFbView();

    // フィードバック入力済みなら終了
    if (FeedbackPanel.getUserFb() > 0) {
      // A level above 0 was already restored by initFbView, so the selector is not shown again.
      return;
    }
    mParentActivity.setMapFeedbackShown(false);

    if (NaviController.instance.isAnalyzeSatisfied()) {
      long time = NaviController.instance.getRunDistance();
      // 5000以上でフィードバック画面を表示させる
      if (5000 <= time) {
        // フィードバック選択画面表示
        ((RelativeLayout) mView.findViewById(R.id.map_feedback_select)).setVisibility(View.VISIBLE);
        // 地図コントローラー位置調整
        View mapcontroller = mView.findViewById(R.id.map_controller);
        RelativeLayout.LayoutParams layoutParams
            = (RelativeLayout.LayoutParams) mapcontroller .getLayoutParams();
        // The map controller is anchored above the selector bar so the selector does not cover it.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.map_feedback_select_bar);
        mParentActivity.setMapFeedbackShown(true);
        // フィードバック未入力の場合は未選択状態にする
        if (FeedbackPanel.getUserFb() == -1) {
          // A level of -1 is reset to 0, the unselected state, which the earlier > 0 test treats
          // as not yet answered.
          FeedbackPanel.setUserFb(0);
        }
      }
    } else {
      // When analysis is not satisfied, button_left is disabled and its click listener removed.
      SimpleButton openUrlBtn = (SimpleButton) mView.findViewById(R.id.button_left);
      openUrlBtn.setDisable(0);
      openUrlBtn.setOnClickListener(null);
    }
  }

  private void stopNavigation(MainActivity baseActivity) {
    // Unlike onAnalyzeDriveShowResultButtonClick, this sends stop_ad rather than stop_navi to
    // OnNaviService. baseActivity must be non-null.
    baseActivity.stopNavi();
    Intent serviceIntent = new Intent(baseActivity, OnNaviService.class);
    serviceIntent.putExtra("send", "stop_ad");
    baseActivity.startService(serviceIntent);
  }

  /**
   * 案内情報を反映する.
   *
   * @param guidance 案内情報
   */
  private void updateGuidanceInfo(YNNaviWrapper.GuidanceSnapshot guidance) {
    MainActivity mainActivity = getMainActivity();
    // A null activity or snapshot returns before any Orbis call. Otherwise the point check runs
    // only when voice can play, and the activity's guidance display updates only when guidance is
    // enabled, but onGuidanceUpdate receives every non-null snapshot.
    if (mainActivity == null || guidance == null) {
      return;
    }

    if (OrbisVoiceGuide.canPlayVoice()) {
      OrbisVoiceGuide.checkOrbisPoints();
    }
    if (OrbisVoiceGuide.isGuidanceEnabled()) {
      mainActivity.updateGuidance(guidance);
    }
    OrbisVoiceGuide.onGuidanceUpdate(guidance);
  }

  //-----------------------------------------------------------------------
  // オーバーライドメソッド
  //-----------------------------------------------------------------------

  @Override
  public void onBackPressed() {
    MainActivity mainActivity = getMainActivity();
    // Without a MainActivity, back does nothing. The nested handler's action 104 reaches this
    // method too.
    if (mainActivity != null) {
      stopNavigation(mainActivity);
      mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    // Controllers are restyled and the ad banner hidden again only while the fragment is added;
    // the false result from hideAdBanner turns the ad area off.
    if (isAdded()) {
      // コントローラーのスタイルを復元
      MapControllerStyles.styleControllers(mMapControllerView);
      super.onConfigurationChanged(config);
      boolean isAdSetForFold = hideAdBanner(getView(), config);

      if (mParentActivity != null) {
        mParentActivity.setAdAreaShown(isAdSetForFold);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The handler is built before the null check, so it receives whatever getMainActivity()
    // returns, null included.
    mEvnoNixHandler = new NaviArrivedEvnoNixHandler(getMainActivity(), this);
    // 地図コントローラのタッチイベントを受け取るためにMapViewListenerに登録する.
    if (getMainActivity() != null) {
      MapFacade.addMapViewListener(this);
      mParentActivity = (MainActivity) getActivity();
    }

    // 横向きの場合はランドスケープ向きの画面を読み込む.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // The landscape layout calls initFbView directly instead of showRouteFb, so the feedback
      // selector is never shown in this orientation.
      mView = inflater.inflate(R.layout.fragment_layout_auto_play2, container, false);
      // Map FB View
      initFbView();
      if (!NaviController.instance.isAnalyzeSatisfied()) {
        SimpleButton openUrlBtn = mView.findViewById(R.id.button_left);
        openUrlBtn.setDisable(0);
      }
    } else {
      mView = inflater.inflate(R.layout.fragment_layout_auto_play, container, false);
      showRouteFb();
    }

    mMapControllerView = (RelativeLayout) mView.findViewById(R.id.map_controller);

    // 経路探索の案内情報を適用する
    this.updateGuidanceInfo(NaviStateHub.getInstance().getRouteResult());
    // Registration follows the initial route result, so the first snapshot comes from
    // getRouteResult and later ones arrive through update.
    NaviStateHub.getInstance().addRouteStatusObserver(this);

    // ナビ案内フラグを立てる
    OnNaviService.backgroundNoticeShown = true;

    if (mParentActivity != null) {
      //システムアドエリア表示
      MainActivity baseActivity = mParentActivity;
      // isAdSet is always false here, so the ad area is reported as hidden.
      boolean isAdSet = hideAdBanner(mView, getResources().getConfiguration());

      baseActivity.setAdAreaShown(isAdSet);
      if (NaviController.instance.isAnalyzeSatisfied()) {
        LogHelper.logTopEventParams(getMainActivity(), "nend_drlog", "btn", "view");
      }

      // Drive mode is reset to NORMAL only when the parent activity was set.
      NaviController.instance.setDriveMode(DriveMode.NORMAL);
    }
    NaviStateHub.getInstance().addRouteStatusObserver(this);

    return mView;
  }

  @Override
  public void onDestroyView() {
    // Undoes the registrations made in onCreateView. Feedback logging resumes only if an exit
    // button set mIsSendUlt, and super.onDestroyView runs last.
    NaviStateHub.getInstance().removeRouteStatusObserver(this);
    // 地図コントローラのタッチイベントを受け取るためのMapViewListenerを登録解除する.
    if (getMainActivity() != null) {
      MapFacade.removeMapViewListener(this);
      NaviStateHub.getInstance().removeRouteStatusObserver(this);
      getMainActivity().setAdAreaShown(false);
    }

    if (!mGoalAdDisposable.isDisposed()) {
      mGoalAdDisposable.dispose();
    }

    if (mIsSendUlt) {
      FeedbackPanel.resumeFeedbackLog(mParentActivity);
    }

    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();

    // 車載器からの操作ハンドラを設定.
    setEvnoNixHandler(mEvnoNixHandler);

    // Default colours are applied before the controllers are styled, on every resume.
    MapControllerStyles.applyDefaultColorScheme();
    MapControllerStyles.styleControllers(mMapControllerView);
  }

  @Override
  public void onLongPress(LatLng latLng) {
    // ロングプレスのイベントは受け取らない.
  }

  @Override
  public void onRequestUserInfo(String s) {
    // リクエストのイベントは受け取らない.
  }

  @Override
  public void onRotate(double v) {
    // 回転のイベントは受け取らない.
  }

  @Override
  public void onSingleTap(LatLng latLng) {
    // タップのイベントは受け取らない.
  }

  @Override
  public void onTilted(double v) {
    // チルトのイベントは受け取らない.
  }

  @Override
  public void onTouch() {
    // タッチされたら手動地図状態に遷移.
    if (getMainActivity() != null) {
      // Any touch leaves this screen for NAVI_READ_MAP. The other gesture callbacks are ignored.
      getMainActivity().changeUIFragment(UIFragmentManager.UIFragmentType.NAVI_READ_MAP);
    }
  }

  @Override
  public void onTouchMove(LatLng latLng, double v, double v1, double v2) {
    // タッチムーブのイベントは受け取らない.
  }

  @Override
  public void onZoomChange(double v) {
    // ズームは受け取らない.
  }

  public void onYConnectFinishedLogin() {
  }

  @Override
  public void onYConnectPostExecute(int responseCode, String responseData) {
  }

  public void onYConnectFinishedLogout() {
  }

  @Override
  public void onYConnectActivityResult(int requestCode, int resultCode, Intent data) {
    // ログイン済みなら画面を更新.
    if (mParentActivity != null && mParentActivity.isLoggedIn()) {
      AppLogger.writeDebug("rroe", "onYConnectActivityResult");
      mParentActivity.reloadFragment(this);
    }
  }

  /**
   * 経路情報の更新通知を受け取る.
   *
   * @param observable オブザーバブル
   * @param o オブジェクト
   */
  @Override
  public void update(Observable observable, Object o) {
    // Only ObjectObservable notifications are handled. Their value is taken as a GuidanceSnapshot,
    // and a null value stops inside updateGuidanceInfo.
    if (observable instanceof ObjectObservable) {
      ObjectObservable objectObservable = (ObjectObservable) observable;
      YNNaviWrapper.GuidanceSnapshot guidance =
          objectObservable.getValue();
      updateGuidanceInfo(guidance);
    }
  }

  /**
   * Actions 65 to 68 switch to NAVI_READ_MAP before moving the map once left, up, right or down.
   * Actions 70 and 71 zoom without leaving the screen.
   */
  private static class NaviArrivedEvnoNixHandler extends EvnoNixActionHandler {
    NaviArrivedEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment) {
      super(activity, fragment);
    }

    /**
     * The cast holds because onCreateView constructs this handler with the outer fragment.
     */
    NaviArrivedFragment getOwnerFragment() {
      return (NaviArrivedFragment) getFragment();
    }

    @Override
    public void handleAction65() {
      MainActivity activity = getMainActivity();
      if (activity != null) {
        activity.changeUIFragment(UIFragmentManager.UIFragmentType.NAVI_READ_MAP);
        MapFacade.moveOnetimeLeft();
      }
    }

    @Override
    public void handleAction66() {
      MainActivity activity = getMainActivity();
      if (activity != null) {
        activity.changeUIFragment(UIFragmentManager.UIFragmentType.NAVI_READ_MAP);
        MapFacade.moveOnetimeUp();
      }
    }

    @Override
    public void handleAction67() {
      MainActivity activity = getMainActivity();
      if (activity != null) {
        activity.changeUIFragment(UIFragmentManager.UIFragmentType.NAVI_READ_MAP);
        MapFacade.moveOnetimeRight();
      }
    }

    @Override
    public void handleAction68() {
      MainActivity activity = getMainActivity();
      if (activity != null) {
        activity.changeUIFragment(UIFragmentManager.UIFragmentType.NAVI_READ_MAP);
        MapFacade.moveOnetimeDown();
      }
    }

    @Override
    public void handleAction70() {
      MapFacade.zoomIn();
    }

    @Override
    public void handleAction71() {
      MapFacade.zoomOut();
    }

    @Override
    public void handleAction73() {
      // Looks up map_controller in the owner's view and calls refreshSwitchDimensionButton,
      // returning quietly when the fragment, its view or the controller is missing.
      if (getOwnerFragment() == null) {
        return;
      }

      if (getOwnerFragment().mView != null) {
        MapControllerGroup mapControllerView =
            getOwnerFragment().mView.findViewById(R.id.map_controller);
        if (mapControllerView != null) {
          mapControllerView.refreshSwitchDimensionButton();
        }
      }
    }

    @Override
    public void handleAction104() {
      if (getOwnerFragment() == null) {
        return;
      }

      // Same effect as the back key: navigation stops and the screen returns to NORMAL_DRIVE.
      getOwnerFragment().onBackPressed();
    }

    /**
     * Actions 105 and 106 are accepted and do nothing on this screen.
     */
    @Override
    public void handleAction105() {
    }
    @Override
    public void handleAction106() {
    }
  }
}
