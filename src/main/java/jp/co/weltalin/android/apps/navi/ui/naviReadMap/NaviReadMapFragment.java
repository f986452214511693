/*
 * Shows the map screen used while a route is being followed, with destination info, a route list
 * button, a stop button and, during active guidance, a feedback rating flow. onCreateView inflates
 * the layout and registers for map gestures. If guidance is active it shows the feedback panels;
 * otherwise it subscribes to NaviStateHub route-status and active notifications, which update()
 * routes to guidance refreshes or to the arrived screen. onResume installs a nested car-kit
 * handler that maps numbered actions to pause/resume, stop, route list, back and map moves.
 * Feedback choices are stored in FeedbackPanel, and mIsSendUlt decides whether onDestroyView
 * resumes the feedback log after the observers and map listener are removed.
 */
package jp.co.weltalin.android.apps.navi.ui.naviReadMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import app.domain.DomainRegistry;

import feedback.FeedbackPanel;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.insurance.InsuranceFromParamManager;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar;
import jp.co.weltalin.android.apps.navi.ui.components.ClickableIcon;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoImage;
import jp.co.weltalin.android.apps.navi.ui.view.DestinationInfoSwitchableText;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.MapControllerGroup;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;

import app.navi.history.NaviController;

import app.navi.NaviStateHub;

import app.observable.BooleanObservable;
import app.observable.ObjectObservable;

import orbis.OrbisVoiceGuide;

import org.json.JSONObject;

/**
 * 経路探索完了後に、初めてナビを開始するときに出てくるフラグメントのクラス。
 */
public class NaviReadMapFragment extends AbstractUIFragment implements Observer, View.OnClickListener, MapGestureListener  {
    /**
     * Created in onCreateView and installed through setEvnoNixHandler on each onResume, so car-kit
     * actions reach this screen while it is resumed.
     */
    private EvnoNixActionHandler mEvnoNixHandler; ///<CarKit操作のハンドラ
    private Button mConfirmRouteButton = null ; ///<ルート一覧に遷移するボタン
    private DestinationInfoSwitchableText mDestinationInfoText = null ; ///<目的地の到着予想時刻/距離/残り時間を表示するView
    private DestinationInfoImage mDestinationInfoImage = null; ///<インジケーターを表示するView
    /**
     * Created in onCreateView only when the activity supplies beacon params. Click handlers skip
     * logging while it is null.
     */
    private ActionLogger mBeaconer = null ;

    private SimpleButton mAnalyzeDriveShowResultButton = null; ///<ドライブ結果確認ボタン
    private StopNaviImageButton mStopNaviImageButton = null;
    private View mView = null;
    private RelativeLayout mMapControllerView = null;
    /**
     * Activity captured in onCreateView; the feedback helpers use it without null checks.
     */
    private MainActivity mParentActivity = null;
    /**
     * Set by each feedback path that ends navigation or opens the drive results. onDestroyView
     * checks it to resume the feedback log.
     */
    private boolean mIsSendUlt = false; ///<View破棄時にFbログを送信するか


    /**
     *  Fbアンケ表示
     */
    private void initFbView() {
        // ボトムボタンリスナー
        ButtonBottomBar fbBottomCloseButton =  mView.findViewById(R.id.fb_navi_bottom_panel);
        // The bar is shown every time. Its left button is either disabled, when drive recording is
        // off, or wired to the results screen. Its right button stops navigation through the stop
        // button, and both buttons set mIsSendUlt.
        fbBottomCloseButton.setVisibility(View.VISIBLE);

        // 運転ログが使えない場合
        if (!DomainRegistry.getInstance().getRepository().getSettings().driveRecordEnabled().get()) {
            // 左のボタンを押せなくする
            SimpleButton button = (SimpleButton) fbBottomCloseButton.findViewById(R.id.btn_bottom_panel_left);
            // The button is disabled and gets no listener, so the results path is unreachable from
            // this bar.
            button.setDisable(0);
        }else{
            // 左タップで結果ボタンへ
            fbBottomCloseButton.setOnLeftClickListener(view -> {
                onAnalyzeDriveShowResultButtonClick();
                mIsSendUlt = true;
            });
        }

        // 右タップで終了ボタンへ
        fbBottomCloseButton.setOnRightClickListener(view -> {
            mStopNaviImageButton.onClick(view);
            mIsSendUlt = true;
        });

        // 満足ボタン
        RelativeLayout fbInputPanel = (RelativeLayout)mView.findViewById(R.id.fb_route_panel);
        ((ClickableIcon)fbInputPanel.findViewById(R.id.one)).setOnClickListener(view -> {
            // Each of the five icons passes its fixed rating, 1 to 5, to the same follow-up logic.
            showFbInputAfterView(1);
        });
        ((ClickableIcon)fbInputPanel.findViewById(R.id.two)).setOnClickListener(view -> {
            showFbInputAfterView(2);
        });
        ((ClickableIcon)fbInputPanel.findViewById(R.id.three)).setOnClickListener(view -> {
            showFbInputAfterView(3);
        });
        ((ClickableIcon)fbInputPanel.findViewById(R.id.four)).setOnClickListener(view -> {
            showFbInputAfterView(4);
        });
        ((ClickableIcon)fbInputPanel.findViewById(R.id.five)).setOnClickListener(view -> {
            showFbInputAfterView(5);
        });


        // すでにFbされている場合は、それを復元しておく
        if (FeedbackPanel.getUserFb() > 0) {
            // Restores an earlier choice, so a re-created view shows the comment or thanks panel
            // instead of the rating icons.
            showFbInputAfterView(FeedbackPanel.getUserFb());
        }

    }

    // button
    private void onAnalyzeDriveShowResultButtonClick() {
        // Does nothing unless the fragment is attached to MainActivity.
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // Stops guidance, records the drive-record-from-dialog insurance source, switches to
            // the drive record screen, then sends "stop_navi" to OnNaviService. The click is
            // logged only if a logger exists.
            mainActivity.stopNavi();
            InsuranceFromParamManager.INSTANCE.setParam(InsuranceFromParamManager.InsuranceFromParam.DRIVE_RECORD_FROM_DIALOG);
            mainActivity.switchFragment(UIFragmentManager.UIFragmentType.DRIVE_RECORD);

            Intent service = new Intent(mainActivity, OnNaviService.class);
            service.putExtra("send", "stop_navi");
            mainActivity.startService(service);

            if (this.mBeaconer != null) {
                DebugLog.writeDebug("dev_a", "send " + this.mBeaconer);
                mBeaconer.sendClickWithLabel("", "route_guide_maps",
                        "driving_force_btn", "");
            }
        }
    }

    /**
     * 満足度ボタン選択時の表示分岐
     * @param fbNo 選択された満足度
     */
    private void showFbInputAfterView(int fbNo) {
        // 横画面の場合処理を実行しない
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the rating is not stored and the panels stay as they are.
            return;
        }
        // 選択値をフィードバック変数に入れる
        FeedbackPanel.setUserFb(fbNo);
        // 満足ボタンパネルを隠す
        RelativeLayout satisfactionPanel = (RelativeLayout)mView.findViewById(R.id.fb_route_panel);
        // The rating panel is hidden before the follow-up panel is shown. For example, rating 2
        // opens the free-comment panel and rating 4 opens the thanks panel.
        satisfactionPanel.setVisibility(View.GONE);


        // 満足度ボタンの値が2以下なら自由記述パネルを、3以上なら終了ボタンを表示
        if(fbNo <= 2) {
            // 自由記述パネルを表示
            RelativeLayout freeCommentPanel = (RelativeLayout)mView.findViewById(R.id.fb_input_panel);
            freeCommentPanel.setVisibility(View.VISIBLE);
            // クローズボタンのリスナー設定
            SimpleButton commentClose = freeCommentPanel.findViewById(R.id.btn_close);
            // Closing the comment panel opens a support page through ACTION_VIEW, stops navigation
            // through the stop button, initialises the feedback logger and sets the log flag.
            commentClose.setOnClickListener(view -> {
                 // フィードバックについてページに飛ばす
                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/SccCarnavi/s/article/H000011814"));
                 mParentActivity.startActivity(intent);

                 // 終了させる
                 mStopNaviImageButton.onClick(view);
                 FeedbackPanel.initBeaconer(mParentActivity);
                 // UltLog送信フラグを立てる
                 mIsSendUlt = true;
             });
        } else {
            RelativeLayout freeCommentPanel = (RelativeLayout)mView.findViewById(R.id.fb_input_thanks);
            freeCommentPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FB表示判定
     */
    private void showRouteFb() {
        // initFbView runs first, so the bottom bar is wired even when a rating exists and the next
        // check returns early.
        initFbView();

        // 満足度が入っていた場合は、表示しない
        if (FeedbackPanel.getUserFb() > 0) return;

        // The shown flag is reset to false and set to true below only if the rating panel actually
        // appears.
        mParentActivity.setFbPanelShown(false);
        // MapControllerをボトムパネルの上に配置する
        MapControllerGroup innerMapController = (MapControllerGroup)mView.findViewById(R.id.inner_navimap_controller);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) innerMapController.getLayoutParams();
        // Places the map controller above the bottom bar; a later ABOVE rule replaces this anchor
        // when the rating panel is shown.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.fb_navi_bottom_panel);

        // traffic
        if (NaviController.instance.isAnalyzeSatisfied()) {
            // 横画面の場合処理を実行しない
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                return;

            // The rating panel appears only when analysis is satisfied, in portrait, and with a
            // run distance of at least 5000; a distance of 4999 keeps it hidden.
            if (5000 <= NaviController.instance.getRunDistance()) {
                // 満足度ボタンパネルを表示する
                RelativeLayout freeCommentPanel = (RelativeLayout)mView.findViewById(R.id.fb_route_panel);
                freeCommentPanel.setVisibility(View.VISIBLE);
                // 位置補正
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.fb_route_panel_container);
                // Marks the panel as shown in the activity, and then a rating of -1 is set to 0 so
                // the stored value reflects a shown panel with no choice yet.
                mParentActivity.setFbPanelShown(true);

                // 選択結果未設定の場合は、初期化しておく
                if (FeedbackPanel.getUserFb() == -1)
                    FeedbackPanel.setUserFb(0);
            }

        } else {
            // 左のボタンを押せなくする
            SimpleButton endButton = (SimpleButton)mView.findViewById(R.id.btn_bottom_panel_left);
            // Without satisfied analysis, the left button is disabled and its listener cleared,
            // overriding the listener initFbView may have set.
            endButton.setDisable(0);
            endButton.setOnClickListener(null);
        }
    }

    private void updateGuidanceInformation(YNNaviWrapper.GuidanceSnapshot guidanceParams) {
        MainActivity mainActivity = getMainActivity();
        // Skipped when the snapshot is null or no activity is attached; otherwise the snapshot
        // goes to the activity, the destination views are refreshed and the crossing direction is
        // saved.
        if (guidanceParams != null && mainActivity != null) {
            // ロケーションセット
            mainActivity.setGuidanceSnapshot(guidanceParams);

            if (this.mDestinationInfoText != null) {
                this.mDestinationInfoText.updateRouteInfo(guidanceParams, NaviController.instance.getDestinationInfoType());
                // The indicator is updated under the text's null check because both come from the
                // same widget container.
                this.mDestinationInfoImage.updateIndicator(guidanceParams);
            }

            // 現在地の進行方向を保存する
            this.saveNaviDirection(guidanceParams.currentPoint.crossIndex);

        }
        // The Orbis point check runs on every call, even when the snapshot was skipped.
        if (OrbisVoiceGuide.canPlayVoice()) {
            OrbisVoiceGuide.checkOrbisPoints();
        }
    }


    //----------------------------------------------------------
    // 特殊操作系のイベントメソッド
    //--------------------------------------------------

    @Override
    public void onBackPressed() {
        // Goes back to whatever fragment type the activity recorded as the previous one.
        if (this.getMainActivity() != null) {
            MainActivity activity = this.getMainActivity();
            activity.switchFragment(activity.getPreviousFragmentType());
        }
    }


    //----------------------------------------------------------
    // タッチイベント
    //--------------------------------------------------

    /**
     * 各ViewのClickListener
     */
    @Override
    public void onClick(View view) {
        MainActivity mainActivity = this.getMainActivity() ;

        // Clicks are matched by comparing view ids with the two views registered in onCreateView;
        // clicks on any other view are ignored.
        if (this.mConfirmRouteButton != null && view.getId() == this.mConfirmRouteButton.getId()) {
            // ルート一覧ボタンがクリックされた処理
            if (this.mBeaconer != null) {
                DebugLog.writeDebug("dev_b", "navi_general_road:send " + mBeaconer);
                this.mBeaconer.sendClickWithLabel("", "route_guide_maps", "route_info_btn", "");
            }

            if (mainActivity != null) {
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE);
            }
        } else if (this.mDestinationInfoText != null && view.getId() == this.mDestinationInfoText.getId()) {
            // 各項目の順に情報を表示
            if (this.mBeaconer != null) {
                DebugLog.writeDebug("dev_b", "navi_general_road:send " + mBeaconer);
                this.mBeaconer.sendClickWithLabel("", "route_guide_maps",
                        "arrival_info_area", "");
            }

            NaviController navi = NaviController.instance;
            if (navi != null) {
                // Advances the controller's destination info type first, then redraws the text
                // with the new type.
                navi.switchDestinationInfoType();
                this.mDestinationInfoText.refreshText(navi.getDestinationInfoType());
            }
        }
    }

    /**
     * 画面の回転が行われた場合に、MapControllerを再描画する
     *
     * @param newConfig 新しい設定
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Runs only while attached: the controllers are restyled for the new orientation before
        // super is called.
        if (this.isAdded()) {
            // MapControllerの再描画
            MapControllerStyles.styleControllers(this.mMapControllerView);

            super.onConfigurationChanged(newConfig);
        }

    }

    /**
     * Fragmentの生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // セットされたレイアウトファイル
        this.mParentActivity = getMainActivity();
        // mView is inflated here, and every feedback helper reads its panels from it, so those
        // helpers must not run before this line.
        mView = inflater.inflate(R.layout.fragment_navi_read_map, container, false);
        mMapControllerView = (RelativeLayout) mView.findViewById(R.id.inner_navimap_controller);


        // Map listener, observer and beacon setup all need the activity.
        if (this.mParentActivity != null) {
            // map系
            MapFacade.addMapViewListener(this);

            // フィードバック表示確認
            if (NaviStateHub.getInstance().isGuidanceActive()) {
                showRouteFb();
            }else{
                // オブザーバーを追加する
                NaviStateHub.getInstance().addRouteStatusObserver(this);
                NaviStateHub.getInstance().addActiveObserver(this);
            }

            // beacon送信する
            JSONObject beaconJsonObject = this.mParentActivity.getBeaconParams();
            if (beaconJsonObject != null) {
                // The logger is created only when beacon params exist; it is then shared with the
                // activity and a view event is sent.
                this.mBeaconer = LogHelper.newLogger(this.mParentActivity, "", beaconJsonObject);
                if (this.mBeaconer != null) {
                    this.mParentActivity.setBeaconer(this.mBeaconer);

                    this.mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", beaconJsonObject),
                            LogHelper.buildPageParams("", this.getMainActivity().getBeaconPageInfo()));
                    DebugLog.writeDebug("dev_b", "navi_read_map " +
                            this.mBeaconer);
                }
            }
        }

        // CarKit操作のハンドラ
        this.mEvnoNixHandler = new NaviReadMapEvnoNixHandler(this.getMainActivity(), this);


        ViewGroup container2 = (ViewGroup)this.mView.findViewById(R.id.navi_read_widget_container);

        // 横画面の場合は表示する
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container2.setVisibility(View.VISIBLE);
        }

        // member変数初期化
        this.mConfirmRouteButton = (Button)container2.findViewById(R.id.confirm_btn);
        this.mDestinationInfoText = (DestinationInfoSwitchableText)container2.findViewById(R.id.destination_info);
        this.mDestinationInfoImage = (DestinationInfoImage)container2.findViewById(R.id.destination_info_indicator);
        this.mStopNaviImageButton = (StopNaviImageButton)container2.findViewById(R.id.stop_navi_image_button);
        // Listeners are set without null checks, so the layout must contain these views.
        this.mConfirmRouteButton.setOnClickListener(this);
        this.mDestinationInfoText.setOnClickListener(this);

        if (this.mParentActivity != null) {
            // When guidance is not active, the destination fields are filled at once from the
            // hub's current route result instead of waiting for an update() call.
            if (!NaviStateHub.getInstance().isGuidanceActive()) {
                updateGuidanceInformation(NaviStateHub.getInstance().getRouteResult());
            }
        }

        // ドライブ結果ボタンの追加
        if (NaviStateHub.getInstance().isGuidanceActive() && NaviController.instance.isAnalyzeSatisfied()) {
            // The drive result button appears only during active guidance with satisfied analysis,
            // and showing it logs a view event.
            mAnalyzeDriveShowResultButton = mView.findViewById(R.id.btn_nav_drive_result);
            mAnalyzeDriveShowResultButton.setVisibility(View.VISIBLE);
            mAnalyzeDriveShowResultButton.setOnClickListener(view -> onAnalyzeDriveShowResultButtonClick());

            LogHelper.logTopEventParams(this.getMainActivity(), "nend_drlog", "btn", "view");
        }

        // 目的地情報とルート一覧ボタンを非表示にする
        if (NaviStateHub.getInstance().isGuidanceActive()) {
            // During active guidance, the destination views become INVISIBLE and keep their space,
            // while the route list button and head label become GONE.
            this.mDestinationInfoText.setVisibility(View.INVISIBLE);
            this.mDestinationInfoImage.setVisibility(View.INVISIBLE);
            this.mConfirmRouteButton.setVisibility(View.GONE);
            TextView headLabel = (TextView)container2.findViewById(R.id.dest_head_label);
            headLabel.setVisibility(View.GONE);
        }

        return this.mView;
    }

    @Override
    public void onDestroyView() {
        // Both observers are removed every time, including when onCreateView never added them.
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        NaviStateHub.getInstance().removeActiveObserver(this);

        if (mIsSendUlt) {
            // The feedback log is resumed only if some feedback path set the flag during this
            // view's life.
            FeedbackPanel.resumeFeedbackLog(mParentActivity);
        }

        // remove mapview listener
        MapFacade.removeMapViewListener(this);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default color scheme is applied before the controllers are restyled, so the restyle
        // uses it.
        MapControllerStyles.applyDefaultColorScheme();
        // MapControllerの再描画
        MapControllerStyles.styleControllers(this.mMapControllerView);
        // CarKitハンドラを設定する
        this.setEvnoNixHandler(this.mEvnoNixHandler);
    }

    @Override
    public void onTouch() {
        // On any map touch while attached, the bottom sheet state is set to false.
        if (this.getMainActivity() != null) {
            // シート状態
            NaviFragments.setBottomSheetState(false);
        }
    }

    /**
     * The remaining map gesture callbacks take no action on this screen.
     */
    @Override
    public void onLongPress(LatLng latLng) {

    }

    @Override
    public void onSingleTap(LatLng latLng) {

    }

    @Override
    public void onZoomChange(double v) {

    }

    @Override
    public void onRotate(double v) {

    }

    @Override
    public void onTilted(double v) {

    }

    @Override
    public void onTouchMove(LatLng latLng, double v, double v1, double v2) {

    }

    @Override
    public void update(Observable o, Object arg) {
        // 通知元ごとに分岐する
        if (o != null) {
            // ObjectObservable values are treated as guidance snapshots. A BooleanObservable value
            // of true switches to the arrived screen and resets the drive mode to NORMAL; false is
            // ignored.
            if (o instanceof ObjectObservable) {
                this.updateGuidanceInformation(((ObjectObservable)o).getValue());
            } else if (o instanceof BooleanObservable) {
                boolean finished = ((BooleanObservable)o).getValue();
                if (finished && this.getMainActivity() != null) {
                    this.getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.NAVI_ARRIVED);

                    NaviController.instance.setDriveMode(DriveMode.NORMAL);
                }
            }
        }
    }

    /** CarKit操作を処理するハンドラ */
    private static class NaviReadMapEvnoNixHandler extends EvnoNixActionHandler {

        /**
         * Keeps the activity and this fragment; the map action handlers below call MapFacade
         * directly.
         */
        NaviReadMapEvnoNixHandler(MainActivity activity, AbstractUIFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public void handleAction104() {
            // Returns if no fragment is set; the stop button itself is null until onCreateView has
            // run.
            if (this.getReadMapFragment() == null) return;
            if (NaviReadMapFragment.getStopNaviButton(this.getReadMapFragment()) != null) {
                NaviReadMapFragment.getStopNaviButton(this.getReadMapFragment()).stopNavigation();
            }
        }
        @Override
        public void handleAction102() {
            // ナビゲーション一時停止・再開
            MainActivity activity = this.getMainActivity();

            // Toggles on isEnableSuspendNavi. When it is true, navigation resumes: sheet and pause
            // states are cleared, "resume_navi" is sent and the flag is cleared. Otherwise the
            // reverse happens with "suspend_navi", and the screen switches to NAVI_SUSPEND.
            if (NaviController.instance.isEnableSuspendNavi()) {
                // ナビゲーション再開処理
                NaviFragments.setBottomSheetState(false);
                NaviFragments.setNaviPauseState(false);

                // ナビゲーションの再開を通知する
                Intent service = new Intent(activity, OnNaviService.class);
                service.putExtra("send", "resume_navi");
                activity.startService(service);

                NaviController.instance.setEnableSuspendNavi(false);
            } else {
                // ナビゲーション一時停止処理
                NaviFragments.setBottomSheetState(true);
                NaviFragments.setNaviPauseState(true);

                // ナビゲーションの一時停止を通知する
                Intent service = new Intent(activity, OnNaviService.class);
                service.putExtra("send", "suspend_navi");
                activity.startService(service);

                NaviController.instance.setEnableSuspendNavi(true);
                activity.switchFragment(UIFragmentManager.UIFragmentType.NAVI_SUSPEND);
            }
        }

        @Override
        public void handleAction106() {
            MainActivity activity = this.getMainActivity();
            if (activity != null) {
                // Opens the route list screen, the same target as the route list button.
                activity.switchFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE);
            }
        }

        @Override
        public void handleAction66() {
            // map controller up
            MapFacade.moveOnetimeUp();
        }

        @Override
        public void handleAction67() {
            MapFacade.moveOnetimeRight();
        }

        @Override
        public void handleAction68() {
            // map controller down
            MapFacade.moveOnetimeDown();
        }

        @Override
        public void handleAction65() {
            // map controller left
            MapFacade.moveOnetimeLeft();
        }

        @Override
        public void handleAction73() {
            if (this.getReadMapFragment() == null) return;
            // Handled the same way as the device back action, returning to the previous fragment
            // type.
            this.getReadMapFragment().onBackPressed();
        }

        @Override
        public void handleAction71() {
            // map controller zoom out
            MapFacade.zoomOut();
        }

        @Override
        public void handleAction70() {
            // map controller zoom in
            MapFacade.zoomIn();
        }

        NaviReadMapFragment getReadMapFragment() {
            // The cast holds because the handler is only constructed in onCreateView with this
            // fragment.
            return (NaviReadMapFragment) this.getFragment();
        }

    }

    static StopNaviImageButton getStopNaviButton(NaviReadMapFragment inst) {
        // Returns the fragment's stop button, which is null until onCreateView has run.
        return inst.mStopNaviImageButton;
    }
}
