/*
 * Builds the in-app settings screen as a ListView of configuration rows seeded from a settings
 * snapshot, sends row taps to other screens, and writes the edited values back when the screen
 * pauses. onCreateView creates the row objects, keeps most of them in fields and records the list
 * positions of rows that need special tap handling. onItemClick compares the tapped position with
 * those recorded positions before letting any other row handle the tap through its own execute.
 * onPause calls save, which reads the rows' current values into a new DisplaySettings, hands it to
 * the activity and refreshes notification, map and drive-record state. The vehicle rows may be
 * replaced later by an asynchronous my-car load, and the list's scroll offset is kept on the
 * activity between visits.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.experiment.ExperimentManager;
import app.navi.bridge.NaviFacade;
import app.navi.history.NaviController;
import app.domain.DomainRegistry;
import app.notification.AlarmScheduler;
import app.settings.DisplaySettings;
import app.vehicle.VehicleDefaults;
import analytics.PageViewLogger;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import mycar.GasolinePriceResponse;
import mycar.MyCarList;
import mycar.MyCarManager;
import navi.settings2.DebugBuildChecker;
import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.abtest.DriveModeExperiment;
import jp.co.weltalin.android.apps.navi.abtest.MyCarEncouragementExperiment;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.notification.PushControl;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveRecordBadgeManager;
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.CarIconMode;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;
import jp.co.weltalin.android.customlog.CustomLogPvRequest;

import org.json.JSONObject;

/**
 * Settings fragment that is also its own list click listener, so one onItemClick handles taps on
 * all rows; the row fields are filled in onCreateView and read back in save.
 */
public class ConfigurationFragment extends AbstractUIFragment implements AdapterView.OnItemClickListener {

    private SwitchItem mEtcToggle;
    private SwitchItem mSmartIcToggle;
    private ChoiceItem<DisplayMode> mDisplaySelect;
    private ChoiceItem<ColorScheme> mColorSchemeSelect;
    private ChoiceItem<CarIconMode> mCarIconSelect;
    private ListSelectItem<CarIconMode> mCarIconSelectNew;
    /**
     * List index of the car icon row, or -1 while that row is not in the list; onCreateView adds
     * it only when the beacon has a configId, and onItemClick and onActivityResult find the row
     * through this index.
     */
    private int mCarIconSelectNewPosition = -1;
    /**
     * Index of the vehicle classification row in the item list; the weight and category rows are
     * added right after it at +1 and +2, and the my-car callback in createMyCarSetting uses those
     * offsets when it swaps the three rows.
     */
    int mVehicleClassificationSelectPosition;
    private ChoiceItem<Integer> mVehicleClassificationSelect;
    private ChoiceItem<Integer> mVehicleWeight;
    private ChoiceItem<Integer> mVehicleCategory;
    private ChoiceItem<Integer> mVoiceVolumeSelect;
    private ChoiceItem<MapAzimuthMode> mMapDisplayModeSelect;

    private SwitchItem mProbeCarToggle;
    private SwitchItem mGoodLineToggle;
    private SwitchItem mNotificationRoadwayToggle;
    private SwitchItem mNotificationOtherToggle;
    private SwitchItem mSpeedWarningToggle;
    private SwitchItem mNormalDriveGuidanceToggle;
    private SwitchItem mBackgroundVoiceToggle;
    private SwitchItem mVoiceGuidanceJoinToggle;
    private SwitchItem mVoiceJumpsMannerModeToggle;
    private SwitchItem mRecoveryRerouteToggle;
    private SwitchItem mSkewerToggle;
    private SwitchItem mDriveRecordToggle;
    /**
     * Private preferences file holding the voice operation flag; it is opened and read in
     * onCreateView and not written by this class.
     */
    private SharedPreferences mSharedPreferences;

    private ChoiceItem<Boolean> mSafetyDriveModeConfigSelect;

    /** 安全運転モード設定選択時のポジション */
    private int mSafetyDriveModePosition = -1;

    /** リモコンコネクション設定のポジション */
    private int mRemoconItemPositon = -1;
    private ChoiceItem<Boolean> mRemoconConnectionConfigSelect;
    private ChoiceItem<String> mRemoconOperatingInstructionSelect;
    private SwitchItem mAvoidanceRouteToggle;
    private int mRemoconOperatingInstructionPosition = -1;
    /**
     * Adapter over the row list built in onCreateView; it stays null if onCreateView returned
     * early because no activity was attached, which onActivityResult checks before using it.
     */
    ConfigItemAdapter mAdapter = null;
    /**
     * 車種アイコン
     */
    private final int carIconPosition = 0;
    /** 車種アイコン画面への遷移リクエストコード */
    private final int REQUEST_CODE_CAR_ICON = 1;
    
    /**
     * Index of the debug menu row; it stays -1 on builds that are not debug-signed, and because
     * ListView positions start at 0 it then never matches a tap.
     */
    private int mDebugMenuPosition = -1;
    
    /**
     * Index of the voice operation row, found with indexOf right after the row is added.
     */
    private int mVoiceOperationModePosition = -1;
    
    /**
     * Root view inflated in onCreateView; setConfigScrollState looks the list up again through it
     * when the fragment pauses.
     */
    private View mView;
    
    /**
     * Label under the list that shows the user ID; it is only looked up and made visible inside
     * the debug section.
     */
    TextView mDebugText;
    
    /**
     * Click and page-view logger; it stays null unless the activity supplied beacon parameters in
     * onCreateView, so each use checks for null first.
     */
    private ActionLogger mBeaconer = null;
    
    /**
     * Package-private accessors for the three vehicle rows; createMyCarSetting builds those rows
     * through the setters, and its asynchronous callback reads them back through the getters when
     * it puts the new rows into the list.
     */
    ChoiceItem<Integer> getVehicleCategory() {
        return mVehicleCategory;
    }

    ChoiceItem<Integer> getVehicleClassificationSelect() {
        return mVehicleClassificationSelect;
    }

    ChoiceItem<Integer> getVehicleWeight() {
        return mVehicleWeight;
    }

    void setVehicleCategory(ChoiceItem<Integer> vehicleCategory) {
        mVehicleCategory = vehicleCategory;
    }

    void setVehicleClassificationSelect(ChoiceItem<Integer> vehicleClassificationSelect) {
        mVehicleClassificationSelect = vehicleClassificationSelect;
    }

    void setVehicleWeight(ChoiceItem<Integer> vehicleWeight) {
        mVehicleWeight = vehicleWeight;
    }

    /**
     * Creates the row objects, adds them in display order, wires the adapter and tap handling, and
     * may restore the previous scroll offset. The index fields recorded here are the adapter
     * positions of those rows, so inserting a row earlier in the list shifts all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = getMainActivity();

        mView = inflater.inflate(R.layout.configuration_list_view, container, false);
        final ListView listView = (ListView) mView.findViewById(R.id.configuration_list);

        // Without an attached MainActivity the inflated layout is returned empty: no rows, no
        // adapter, and every row field stays null.
        if (null == activity) {
            return mView;
        }
        // Logs the page view; then, only when the activity has beacon parameters, a logger is
        // created, registered on the activity and used to send the view event, otherwise mBeaconer
        // stays null.
        PageViewLogger.logPageView(activity, "");
        if (null != getMainActivity()) {
            JSONObject beaconParams = getMainActivity().getBeaconParams();
            if (null != beaconParams) {
                mBeaconer = LogHelper.newLogger(getMainActivity(), "", beaconParams);
                getMainActivity().setBeaconer(mBeaconer);
                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", beaconParams),
                        LogHelper.buildPageParams("", getMainActivity().getBeaconPageInfo()));
            }
        }

        // Snapshot of the stored settings; most rows below take their initial value from it, while
        // the voice operation flag comes from preferences and the debug rows from their own
        // sources.
        DisplaySettings settings = NaviController.instance.buildSettingsSnapshot();
        List<ConfigItem> itemList = new ArrayList<ConfigItem>();
        // 地図表示モード
        Map<MapAzimuthMode, String> mapDisplaySelectMap = new LinkedHashMap<MapAzimuthMode, String>();
        mapDisplaySelectMap.put(MapAzimuthMode.HEADING_UP, "ヘディングアップ");
        mapDisplaySelectMap.put(MapAzimuthMode.NORTH_UP, "ノースアップ");
        // This row is kept for save to read but is not added to itemList below; the LinkedHashMap
        // keeps the choices in insertion order, heading-up first.
        mMapDisplayModeSelect = new ChoiceItem<MapAzimuthMode>("", null, -1, null, mapDisplaySelectMap,
                settings.getAzimuthMode(), activity);

        // プローブカーアップロード
        mProbeCarToggle = new SwitchItem("プローブデータのアップロード", null, -1, null, settings.getCompassVisible());

        // 昼夜モード
        Map<ColorScheme, String> colorSchemeMap = new LinkedHashMap<ColorScheme, String>();
        colorSchemeMap.put(ColorScheme.AUTOMATIC, "");
        colorSchemeMap.put(ColorScheme.DAYTIME, "");
        colorSchemeMap.put(ColorScheme.NIGHT, "");
        // Three-way day and night choice; save stores its value in the new DisplaySettings and
        // then reapplies the default map color scheme.
        mColorSchemeSelect = new ChoiceItem<ColorScheme>("昼夜モード切り替え", null, -1, null, colorSchemeMap,
                settings.getColorScheme(), activity);

        // 車種アイコン選択
        LinkedHashMap carIconModeMap = new LinkedHashMap<>();
        ArrayList carIconModeIdList = new ArrayList<>();
        // Built with an empty map and an empty id list; the selected icon starts as the snapshot's
        // car icon, is replaced by onActivityResult and is written back by save, and the row
        // appears only if the beacon check further down adds it.
        mCarIconSelectNew = new ListSelectItem<CarIconMode>(getString(R.string.config_car_icon_title), null, -1, null,
        		carIconModeMap, carIconModeIdList, settings.getCarIcon(), 1, this);
        
        // グッドラインの表示
        mGoodLineToggle = new SwitchItem(activity.getString(R.string.config_good_line_title),
                activity.getString(R.string.config_good_line_summary), -1, null, settings.getShowToll());

        // ポップアップ通知
        mNotificationOtherToggle = new SwitchItem(activity.getString(R.string.config_notification_other_title),
                activity.getString(R.string.config_notification_other_summary), -1, null, settings.getTiltEnabled());

        // Together with the other notification toggle, this one decides in save whether
        // notifications are rebuilt or push topics are refreshed and the notification cancelled.
        mNotificationRoadwayToggle = new SwitchItem(activity.getString(R.string.config_notification_roadway_title),
                activity.getString(R.string.config_notification_roadway_summary), -1, null, settings.getRotateEnabled());

        // 車種設定
        createMyCarSetting(activity, settings, listView, itemList);

        // 通常走行時の走行路案内
        mNormalDriveGuidanceToggle = new SwitchItem("通常走行時の走行路案内", null, -1, null, settings.getAutoZoom());

        // マナーモード時の音声案内
        mVoiceJumpsMannerModeToggle = new SwitchItem("ﾏﾅｰﾓｰﾄﾞ時の音声案内", null, -1, null,
                settings.getShowCongestion());

        // バックグラウンドでの音声案内
        mBackgroundVoiceToggle = new SwitchItem("", "画面ロック時や他のアプリ起動中に音声案内を続行します", -1, null, settings
                .getNightMode());

        // The manner mode, background voice and join toggles are all created before
        // createNaviVoiceVolumeSetting, which passes them to the volume row's state dispatchers;
        // calling it before these assignments would hand it null fields.
        mVoiceGuidanceJoinToggle = new SwitchItem("", null, -1, null, settings.getShowCrossing());

        // スピード注意案内
        mSpeedWarningToggle = new SwitchItem("スピード注意案内", null, settings.getShowLandmark());

        // 音声案内の音量
        createNaviVoiceVolumeSetting(activity, settings);

        // 復帰リルート
        mRecoveryRerouteToggle = new SwitchItem("復帰リルート", null, -1, null, settings.getTrafficInfo());

        // スマートIC
        mSmartIcToggle = new SwitchItem("スマートＩＣ利用", "", -1, null, settings.getShowSpeedLimit());

        // ETC
        mEtcToggle = new SwitchItem("", "有料道路の料金表示に反映されます", -1, null, settings.getShowRouteLine(),
                new StateDispatcher(mSmartIcToggle, new HashMap<Boolean, OptionValue<Boolean>>() {
                    {
                        // The ETC row's dispatcher targets the smart IC row, with
                        // OptionValue(null, true) under key true and OptionValue(false, false)
                        // under key false. mSmartIcToggle is built first so the dispatcher
                        // captures the constructed row rather than null; the double-brace block is
                        // an anonymous HashMap subclass filled in its initializer.
                        put(true, new OptionValue<Boolean>(null, true));
                        put(false, new OptionValue<Boolean>(false, false));
                    }
                }));

        // 経路回避
        mAvoidanceRouteToggle = new SwitchItem(activity.getString(R.string.config_avoidance_route_title),
                activity.getString(R.string.config_avoidance_route_summary), -1, null, settings.getShowBuildings());

        // ハイウェイモード
        mSkewerToggle = new SwitchItem("ハイウェイモード", null, -1, null, settings.getShowLaneInfo());

        // 表示モード
        Map<DisplayMode, String> displayModeMap = new LinkedHashMap<DisplayMode, String>();
        displayModeMap.put(DisplayMode.SMARTPHONE, "");
        displayModeMap.put(DisplayMode.TABLET, "");
        mDisplaySelect = new ChoiceItem<DisplayMode>("ルート案内画面設定", "スマートフォンを横に倒して利用する際の画面モード", -1, null,
                displayModeMap, settings.getDisplayMode(), activity);

        // ルート探索設定セクション構築
        itemList.add(new TextItem("ルート探索設定", ""));
        // Rows are added in display order from here on, so each add fixes a list position that the
        // index fields below record.
        itemList.add(mEtcToggle);
        itemList.add(mSmartIcToggle);
        itemList.add(mAvoidanceRouteToggle);

        itemList.add(new TextItem("", ""));

        itemList.add(mVehicleClassificationSelect);
        itemList.add(mVehicleWeight);
        itemList.add(mVehicleCategory);

        // With the rows added so far this is 5: header 0, ETC 1, smart IC 2, avoidance 3, blank
        // header 4. Weight and category therefore sit at 6 and 7, which match the +1 and +2
        // offsets used in createMyCarSetting's callback.
        mVehicleClassificationSelectPosition = itemList.indexOf(mVehicleClassificationSelect);

        // 経路案内設定セクション構築
        itemList.add(new TextItem("ルート案内設定", ""));

        itemList.add(mVoiceVolumeSelect);
        itemList.add(mVoiceJumpsMannerModeToggle);
        itemList.add(mBackgroundVoiceToggle);
        itemList.add(mVoiceGuidanceJoinToggle);
        itemList.add(mSpeedWarningToggle);
        
        // The voice operation flag lives in its own private preferences file and reads as off when
        // never stored; save does not write it, and a tap on this row opens the voice operation
        // screen instead.
        mSharedPreferences = activity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
        boolean isVoiceOperationOn = mSharedPreferences.getBoolean("VoiceOperationMode", false);
        
        Map<Boolean, String> voiceOperationModeMap = new LinkedHashMap<Boolean, String>();
        voiceOperationModeMap.put(true, "");
        voiceOperationModeMap.put(false, "");
        ChoiceItem<Boolean> voiceOperationModeSelect = new ChoiceItem<Boolean>(getString(R.string.config_voice_operation_title),
                getString(R.string.config_voice_operation_summary), -1, null, voiceOperationModeMap, isVoiceOperationOn, activity);
        itemList.add(voiceOperationModeSelect);
        // Continuing the same trace this is 14: guidance header 8, volume 9, manner mode 10,
        // background voice 11, join 12, speed warning 13.
        mVoiceOperationModePosition = itemList.indexOf(voiceOperationModeSelect);
        
        itemList.add(new TextItem("", ""));

        // 安全運転モード
        Map<Boolean, String> safetyDriveModeMap = new LinkedHashMap<Boolean, String>();
        safetyDriveModeMap.put(true, "");
        safetyDriveModeMap.put(false, "");
        mSafetyDriveModeConfigSelect = new ChoiceItem<Boolean>(getString(R.string.elt_title),
                getString(R.string.elt_summary), -1, null, safetyDriveModeMap, settings.getMapStyle().isEnabled(),
                activity);
        itemList.add(mSafetyDriveModeConfigSelect);
        // Recorded as the last index right after adding, which is 16 in the trace since the blank
        // header takes 15; its initial value comes from the snapshot's map style and a tap opens
        // the safety drive mode screen.
        mSafetyDriveModePosition = itemList.size() - 1;

        // 車種アイコンの設定追加
        if (AppInfo.API.getBeacon() != null && AppInfo.API.getBeacon().configId != null) {
            // The car icon row is appended only when the beacon and its configId both exist;
            // otherwise mCarIconSelectNewPosition keeps -1, and every row after this point sits
            // one index lower than when it is shown.
            itemList.add(mCarIconSelectNew);
            mCarIconSelectNewPosition = itemList.size() - 1;
        }

        // ルート表示の設定
        itemList.add(mColorSchemeSelect);
        itemList.add(mGoodLineToggle);
        itemList.add(mSkewerToggle);
        itemList.add(mDisplaySelect);

        // リモコンコネクション
        itemList.add(new TextItem(getResources().getString(R.string.config_remocon_title), ""));

        // Appended as an ordinary row between the remote-control header and the connection row, so
        // it counts toward the positions recorded below.
        itemList.add(new FinishItemFactory());

        // リモコン接続設定選択
        Map<Boolean, String> remoconConnectionConfigMap = new LinkedHashMap<Boolean, String>();
        remoconConnectionConfigMap.put(true, "");
        remoconConnectionConfigMap.put(false, "");
        mRemoconConnectionConfigSelect = new ChoiceItem<Boolean>(getString(R.string.config_remocon_connection_title),
                getString(R.string.config_remocon_connection_description), -1, null, remoconConnectionConfigMap,
                settings.getShowSatellite(), activity);
        itemList.add(mRemoconConnectionConfigSelect);

        mRemoconItemPositon = itemList.size() - 1;

        // リモコン取扱説明書選択
        Map<String, String> remoconOperatingInstructionMap = new LinkedHashMap<String, String>();
        // Single placeholder choice; the row works as a link, because onItemClick opens the manual
        // web page for its position instead of letting the row handle the tap.
        remoconOperatingInstructionMap.put("", "");
        mRemoconOperatingInstructionSelect = new ChoiceItem<String>(
                getString(R.string.config_remocon_operating_instruction_title),
                getString(R.string.config_remocon_operating_instruction_summary), -1, null,
                remoconOperatingInstructionMap, "", activity);
        itemList.add(mRemoconOperatingInstructionSelect);
        
        // Index 24 in the trace, or 25 when the car icon row is present.
        mRemoconOperatingInstructionPosition = itemList.size() - 1;

        // 通知設定セクション構築
        itemList.add(new TextItem(activity.getString(R.string.config_notification_title), ""));

        itemList.add(mNotificationOtherToggle);
        itemList.add(mNotificationRoadwayToggle);

        // 走行記録設定セクション構築
        mDriveRecordToggle = new SwitchItem(
                getString(R.string.drive_record_title),
                getString(R.string.drive_record_description), -1, null, settings.getShowTraffic());

        // When this toggle is off at save time, clearDriveScoreGraphData wipes the stored score
        // history, the my-car cache and the drive record badges.
        itemList.add(new TextItem(getString(R.string.drive_record_service_title), ""));
        itemList.add(mDriveRecordToggle);

        // Debug-signed builds get an extra section of identifier and experiment text rows, a link
        // into the debug menu and a link to the insurance consent screen; other builds skip all of
        // it and mDebugMenuPosition stays -1.
        if (DebugBuildChecker.isDebugSigned(getActivity())) {
            // デバッグメニュー設定セクション構築
            itemList.add(new TextItem(getString(R.string.debug_menu_title), ""));
    
            Map<Boolean, String> debugMenuTransitMap = new LinkedHashMap<Boolean, String>();
            // Single-entry map; the row is only used as a tappable link matched through
            // mDebugMenuPosition.
            debugMenuTransitMap.put(false, "");
    
            ChoiceItem<Boolean> debugMenuSelect = new ChoiceItem<Boolean>(getString(R.string.debug_menu_title), null, -1, null,
                    debugMenuTransitMap, false, activity);
            itemList.add(debugMenuSelect);
            mDebugMenuPosition = itemList.size() - 1;
            CustomLogPvRequest customLogPvRequest = new CustomLogPvRequest(this.getActivity());
            TextItem biscobalCookie = new TextItem("TelveVel", customLogPvRequest.getEICookie());
            itemList.add(biscobalCookie);
            // The identifier rows, the debug label and the experiment rows need the activity;
            // without it only the cookie row and the consent screen link are added.
            if (null != getMainActivity()) {
                TextItem userIdItem = new TextItem("UserID", NaviFacade.getUserId());
                itemList.add(userIdItem);
                
                TextItem curi = new TextItem("CURI", jp.co.weltalin.pushpf.PushManager.getInstance().getPushId());
                itemList.add(curi);
                
                mDebugText = (TextView)mView.findViewById(R.id.configuration_debug_text);
                
                String userId = NaviFacade.getUserId();
                mDebugText.setText("UserID:" + userId);
                mDebugText.setVisibility(View.VISIBLE);
                TextItem mdid = new TextItem("MDID", NaviController.instance.getSonpoToken());
                itemList.add(mdid);
                
                ExperimentManager manager = ExperimentManager.instance;
                
                TextItem miffy = new TextItem("Miffy", manager.getUserId(getActivity()));
                itemList.add(miffy);                
                
                // Each experiment row is titled with the experiment id and shows name() of the
                // value ExperimentManager resolves for that experiment.
                TextItem driveEx = new TextItem(DriveModeExperiment.instance.getId(), manager.resolveExperiment(DriveModeExperiment.instance).name());
                itemList.add(driveEx);
                
                TextItem driveDebug = new TextItem(MyCarEncouragementExperiment.instance.getId(), manager.resolveExperiment(MyCarEncouragementExperiment.instance).name());
                itemList.add(driveDebug);
            } 
            // GDアクティベート画面への遷移
            ScreenItem insuranceConsent = new ScreenItem("GDアクティベート画面遷移",
                    UIFragmentManager.UIFragmentType.INSURANCE_CONSENT);
            // A tap on this row goes to the generic branch of onItemClick, which shows whatever
            // fragment type the row's execute result reports.
            itemList.add(insuranceConsent);
        }

        // アダプタ設定
        mAdapter = new ConfigItemAdapter(itemList);
        // The adapter receives the same itemList object that createMyCarSetting's callback later
        // edits with set.
        listView.setAdapter(mAdapter);
        // The fragment handles row taps itself, and the app bar's back arrow calls onBackPressed.
        listView.setOnItemClickListener(this);
        ((SimpleAppBar) mView.findViewById(R.id.simple_appbar)).setBackClickListener(view -> onBackPressed());

        // 前回のスクロール状態を復旧
        if (activity.shouldRestoreConfigScroll()) {
            // Runs only when the activity asks for a restore; moveToBeforeScrollState checks the
            // same flag again and clears it only after an actual restore.
            moveToBeforeScrollState(listView);
        }

        return mView;
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (null != activity) {
            activity.popFragment();
        }
    }

    /**
     * スクロールの位置を復旧する
     */
    private void moveToBeforeScrollState(final ListView listView) {
        final MainActivity activity = getMainActivity();

        if (null == activity
                || !activity.shouldRestoreConfigScroll()) {
            return;
        }

        // Index and pixel offset stored by setConfigScrollState on the previous pause.
        final int scrollIndex = activity.getConfigScrollIndex();
        final int scrollTop = activity.getConfigScrollTop();

        // 値がデフォルト値の場合は何もしない
        if (0 != scrollIndex
                && 0 != scrollTop) {
            // Both values must be non-zero: index 5 with offset -12 is restored, while index 5
            // with offset 0, or index 0 with any offset, is skipped and the restore flag stays
            // set.
            listView.setSelectionFromTop(scrollIndex, scrollTop);
            activity.setShouldRestoreConfigScroll(false);
        }
    }

    /**
     * スクロールの状態を保持しておく
     */
    private void setConfigScrollState() {
        final MainActivity activity = getMainActivity();

        if (null == activity) {
            return;
        }

        final ListView listView = (ListView) mView.findViewById(R.id.configuration_list);
        // getFirstVisiblePosition gives the adapter index of the top row and the first child's
        // getTop gives its offset inside the list, negative when partly scrolled out; row 3 with
        // 20 pixels hidden is stored as index 3 and top -20, which setSelectionFromTop later
        // replays.
        final int scrollIndex = listView.getFirstVisiblePosition();
        final int scrollTop = listView.getChildAt(0).getTop();

        activity.setConfigScrollIndex(scrollIndex);
        activity.setConfigScrollTop(scrollTop);
    }

    /**
     * 車種アイコン選択時に呼び出される。
     * 
     * @param requestCode
     *            起動時に渡したリクエストコード
     * @param data
     *            選択された車種アイコンの値
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the car icon request code is handled and resultCode is not checked; the chosen icon
        // name comes back in the "data" extra, is mapped through CarIconMode.fromName and set on
        // the row at mCarIconSelectNewPosition, and the adapter is then told to redraw.
        switch (requestCode) {
            case REQUEST_CODE_CAR_ICON:
                String index = data.getStringExtra("data");
                if (null != mAdapter) {
                    ((ListSelectItem<CarIconMode>)mAdapter.getItem(mCarIconSelectNewPosition)).setValue(CarIconMode.fromName(index));
                    mAdapter.notifyDataSetChanged();
                }
                
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.writeDebug("dev_user", "position = " + position);

        final MainActivity activity = getMainActivity();
        
        // Special rows are matched by their recorded indices first, in this order; a field still
        // at -1 can never equal a ListView position. Any other row handles the tap itself through
        // execute in the final branch.
        if (position == this.mCarIconSelectNewPosition) {
            // 車種アイコン画面
            if (null != activity) {
                // The icon picker opens only when the controller's icon type is CAR_ICON; for any
                // other type the tap does nothing.
                switch (NaviController.instance.getIconType()) {
                    case CAR_ICON:
                        transitCarIconFragment(activity);
                        break;
                    default:
                        break;
                }
            }
        } else if (this.mSafetyDriveModePosition == position) {
            // 安全運転モード
            if (null != activity) {
                activity.showFragment(UIFragmentManager.UIFragmentType.SAFETY_DRIVE_MODE_CONFIG);
            }
        } else if (this.mRemoconItemPositon == position) {
            // リモコンコネクション
            if (null != activity) {
            	// The click is logged before navigation only when the logger exists; navigation
            	// itself needs only the activity.
            	if (null != mBeaconer) {
            	    mBeaconer.sendClickWithLabel("", "settings_app", "remocon_connect", "");
            	}
            	
                activity.showFragment(UIFragmentManager.UIFragmentType.REMOCON_CONNECT);
            }
        }
        else if (this.mRemoconOperatingInstructionPosition == position) {
            // リモコン取扱説明書
        	String url = "https://navi.example/promo/evnonix/manual.html";
            // Opening the manual and logging its click both need an attached activity; without one
            // the tap is ignored.
            if (null != activity) {
            	if (null != mBeaconer) {
            		mBeaconer.sendClickWithLabel("", "settings_app", "remocon_manual", "");
            	}
                activity.openWebPage(url);
            }
        }
        else if (this.mDebugMenuPosition == position) {
            // デバッグメニュー
            if (null != activity) {
                // Reachable only on debug-signed builds, the only ones where mDebugMenuPosition is
                // set.
                activity.showFragment(UIFragmentManager.UIFragmentType.DEBUG_MENU);
            }
        }
        else if (position == mVoiceOperationModePosition) {
            if (null != activity) {
                activity.showFragment(UIFragmentManager.UIFragmentType.VOICE_OPERATION_CONFIG);
            }
        }
        else {
            // 型固有の処理を実行。
            FragmentSpec selectFragment = mAdapter.getItem(position).execute(mAdapter);
            if(selectFragment != null) {
                UIFragmentManager.UIFragmentType fragmentType = selectFragment.getFragmentType();
                if(fragmentType != null && null != activity) {
                    activity.showFragment(fragmentType);
                }
            }

        }
    }

    /**
     * 一時停止。<br/>
     * 設定を保存し、スクロール位置を保持する。
     */
    @Override
    public void onPause() {
        // Settings are saved before the scroll state is captured, and the restore flag is then
        // cleared, so the next onCreateView restores the offset only if other code sets the flag
        // again first.
        save();
        setConfigScrollState();
        final MainActivity activity = getMainActivity();

        if (null != activity) {
            activity.setShouldRestoreConfigScroll(false);
        }

        super.onPause();
    }

    /**
     * Runs at the end of save: when the drive record toggle is off it clears the my-car cache and
     * the drive record badges, then writes null for the score history key, which SharedPreferences
     * treats as removing it, and commit writes synchronously. When the toggle is on nothing is
     * touched.
     */
    private void clearDriveScoreGraphData() {
        if (!mDriveRecordToggle.getValue()) {
            // 履歴の無効時はスコアの履歴をクリア
            MyCarManager.INSTANCE.clearCache();

            DriveRecordBadgeManager.instance.clearBadges();

            SharedPreferences pref = getMainActivity().getSharedPreferences("drive_score_history", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("drive_score_history", null);
            editor.commit();
        }
    }

    /**
     * 作成した情報をストアに保存する。
     */
    void save() {
        // 選択値から車種設定を取得
        VehicleClassification vehicleClassification = VehicleDefaults.classification;
        // Each vehicle value starts from VehicleDefaults and is replaced by the first enum
        // constant whose wrapper value matches the row's selection; a null row or no match keeps
        // the default. If the weight row holds UNDER_TWO's wrapper value, for example, the weight
        // loop stops at UNDER_TWO.
        if (null != mVehicleClassificationSelect) {
            for (VehicleClassification item : VehicleClassification.values()) {
                if (item.getValueForWrapper() == mVehicleClassificationSelect.getValue()) {
                    vehicleClassification = item;
                    break;
                }
            }
        }
        VehicleWeight vehicleWeight = VehicleDefaults.weight;
        if (null != mVehicleWeight) {
            for (VehicleWeight item : VehicleWeight.values()) {
                if (item.getValueForWrapper() == mVehicleWeight.getValue()) {
                    vehicleWeight = item;
                    break;
                }
            }
        }
        VehicleCategory vehicleCategory = VehicleDefaults.category;
        if (null != mVehicleCategory) {
            for (VehicleCategory item : VehicleCategory.values()) {
                if (item.getValueForWrapper() == mVehicleCategory.getValue()) {
                    vehicleCategory = item;
                    break;
                }
            }
        }
        // Voice volume is matched on getIndexValue instead of getValueForWrapper, the same key
        // createNaviVoiceVolumeSetting used to build its choices.
        NavigationVoiceVolume voiceVolume = VehicleDefaults.voiceVolume;
        if (null != mVoiceVolumeSelect) {
            for (NavigationVoiceVolume item : NavigationVoiceVolume.values()) {
                if (item.getIndexValue() == mVoiceVolumeSelect.getValue()) {
                    voiceVolume = item;
                    break;
                }
            }
        }

        // Arguments are positional, so their order has to follow the DisplaySettings constructor;
        // the two literal false values fill slots that no row on this screen edits.
        DisplaySettings settings = new DisplaySettings(mMapDisplayModeSelect.getValue(), mProbeCarToggle.getValue(),
                mColorSchemeSelect.getValue(), false, mNotificationOtherToggle.getValue(),
                mNotificationRoadwayToggle.getValue(), vehicleClassification, vehicleWeight, vehicleCategory,
                mNormalDriveGuidanceToggle.getValue(), voiceVolume, mBackgroundVoiceToggle.getValue(),
                mRecoveryRerouteToggle.getValue(), mEtcToggle.getValue(), mSmartIcToggle.getValue(),
                mSkewerToggle.getValue(), mVoiceJumpsMannerModeToggle.getValue(),
                mDisplaySelect.getValue(), mCarIconSelectNew.getValue(), mGoodLineToggle.getValue(),
                mVoiceGuidanceJoinToggle.getValue(), mSpeedWarningToggle.getValue(), false,
                mDriveRecordToggle.getValue(), mAvoidanceRouteToggle.getValue());

        final MainActivity activity = getMainActivity();
        if (null != activity) {
            if (null != NaviController.instance) {
                // The map style is copied from the controller's car settings rather than from any
                // row on this screen, and only when the controller instance exists.
                settings.setMapStyle(NaviController.instance.getCarSettings());
            }
            // The activity persists the settings first; the calls after it push the new values to
            // the speed warning, notifications, good line and color scheme.
            activity.saveSettings(settings);

            MapFacade.updateSpeedWarning();

            // Any scheduled alarm is cancelled first; if either notification toggle is on, the
            // activity rebuilds notifications, otherwise push topics are refreshed and the
            // notification with id 1 is cancelled.
            AlarmScheduler.cancelAlarm(activity.getApplicationContext());
            if (mNotificationOtherToggle.getValue() || mNotificationRoadwayToggle.getValue()) {
                activity.refreshNotification(false);
            } else {
                PushControl.refreshPushTopics(activity.getApplicationContext());
                NotificationManager nm = (NotificationManager) activity
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1);
            }

            // グッドラインの表示設定
            final boolean isGoodLineToggle = mGoodLineToggle.getValue();
            MapFacade.setGoodLine(isGoodLineToggle);

            MapControllerStyles.applyDefaultColorScheme();
        }

        // Runs even when no activity is attached, since it sits outside the activity check above.
        clearDriveScoreGraphData();
    }

    /**
     * Opens the standard car icon picker only when beacon info is available; otherwise the call
     * does nothing.
     */
    public void transitCarIconFragment(final MainActivity activity) {
        if (AppInfo.API.getBeacon() != null) {
            activity.showFragment(UIFragmentManager.UIFragmentType.SELECT_STANDARD_CAR_ICON);
        }
    }

    /**
     * 音声案内の音量設定を生成する。
     */
    private void createNaviVoiceVolumeSetting(Context context, DisplaySettings settings) {

        // Volume choices are keyed by each NavigationVoiceVolume index value in mute, small,
        // medium and large order, and the initial selection is the snapshot volume's index, which
        // save maps back to the enum.
        final Map<Integer, String> voiceVolumeSelectMap = new LinkedHashMap<Integer, String>();
        voiceVolumeSelectMap.put(NavigationVoiceVolume.NOVOLUME.getIndexValue(), getResources().getString(R.string.config_menu_vvolume_mute));
        voiceVolumeSelectMap.put(NavigationVoiceVolume.SMALLVOLUME.getIndexValue(), getResources().getString(R.string.config_menu_vvolume_small));
        voiceVolumeSelectMap.put(NavigationVoiceVolume.MEDIUMVOLUME.getIndexValue(), getResources().getString(R.string.config_menu_vvolume_medium));
        voiceVolumeSelectMap.put(NavigationVoiceVolume.LARGEVOLUME.getIndexValue(), getResources().getString(R.string.config_menu_vvolume_large));

        mVoiceVolumeSelect = new ChoiceItem<Integer>(getResources().getString(R.string.drawer_guidance_volume_title),
                getResources().getString(R.string.drawer_guidance_volume_summary), -1, null, voiceVolumeSelectMap,
                settings.getVoiceVolume().getIndexValue(), context,
                new StateDispatcher(mBackgroundVoiceToggle, new HashMap<Boolean, OptionValue<Boolean>>() {
                    {
                        // The volume row drives three toggles, background voice, manner mode voice
                        // and joined guidance, each with the same map as the ETC row:
                        // OptionValue(null, true) under key true and OptionValue(false, false)
                        // under key false. Each dispatcher captures the toggle field's value at
                        // this moment, so the toggles must already be built.
                        put(true, new OptionValue<Boolean>(null, true));
                        put(false, new OptionValue<Boolean>(false, false));
                    }
                }), new StateDispatcher(mVoiceJumpsMannerModeToggle, new HashMap<Boolean, OptionValue<Boolean>>() {
                    {
                        put(true, new OptionValue<Boolean>(null, true));
                        put(false, new OptionValue<Boolean>(false, false));
                    }
                }), new StateDispatcher(mVoiceGuidanceJoinToggle, new HashMap<Boolean, OptionValue<Boolean>>() {
                    {
                        put(true, new OptionValue<Boolean>(null, true));
                        put(false, new OptionValue<Boolean>(false, false));
                    }
                }));
    }

    /**
     * 車種設定を生成する。マイカー情報が取得できた場合はその値で上書きする。
     * 
     * @param context
     * @param settings
     * @param listView
     * @param itemList
     */
    private void createMyCarSetting(Context context, DisplaySettings settings, final ListView listView, final List<ConfigItem> itemList) {
        // The three maps list the allowed wrapper values in display order: two classifications,
        // five weights and five categories.
        Map<Integer, String> vehicleClassificationSelectMap = new LinkedHashMap<Integer, String>();
        vehicleClassificationSelectMap.put(VehicleClassification.LIGHT.getValueForWrapper(), "");
        vehicleClassificationSelectMap.put(VehicleClassification.STANDARD.getValueForWrapper(), "");

        Map<Integer, String> vehicleWeightSelectMap = new LinkedHashMap<Integer, String>();
        vehicleWeightSelectMap.put(VehicleWeight.UNDER_ONE.getValueForWrapper(), "");
        vehicleWeightSelectMap.put(VehicleWeight.UNDER_ONE_HALF.getValueForWrapper(), "");
        vehicleWeightSelectMap.put(VehicleWeight.UNDER_TWO.getValueForWrapper(), "");
        vehicleWeightSelectMap.put(VehicleWeight.UNDER_TWO_HALF.getValueForWrapper(), "");
        vehicleWeightSelectMap.put(VehicleWeight.OVER_TWO_HALF.getValueForWrapper(), "");

        Map<Integer, String> vehicleCategorySelectMap = new LinkedHashMap<Integer, String>();
        vehicleCategorySelectMap.put(VehicleCategory.GASOLINE_CAR.getValueForWrapper(), "");
        vehicleCategorySelectMap.put(VehicleCategory.DIESEL_CAR.getValueForWrapper(), "ディーゼル車");
        vehicleCategorySelectMap.put(VehicleCategory.HYBRID_CAR.getValueForWrapper(), "ハイブリット車");
        vehicleCategorySelectMap.put(VehicleCategory.EV_CAR.getValueForWrapper(), "");
        vehicleCategorySelectMap.put(VehicleCategory.OTHER.getValueForWrapper(), "");

        MyCarManager manager = MyCarManager.INSTANCE;
        MyCarList current = manager.getMyCarInfo();
        // A cached my-car list takes priority: each of its values that is present becomes the
        // initial selection, and a missing one falls back to the snapshot, with the extra boolean
        // passed to ChoiceItem true exactly when that fallback was used.
        if (null != current) {
            Integer currentClaccification = current.getFirstVehicleClassification();
            VehicleWeight currentWeight = current.getFirstVehicleWeight();
            Integer weightNum = null;
            if (null != currentWeight) {
                weightNum = currentWeight.getValueForWrapper();
            }

            VehicleCategory currentCategory = current.getVehicleCategory();
            Integer categoryNum = null;
            if (null != currentCategory) {
                categoryNum = currentCategory.getValueForWrapper();
            }

            // For example, a null cached classification yields a row seeded from the snapshot with
            // the flag true, while a cached UNDER_TWO weight yields a weight row seeded with
            // UNDER_TWO's wrapper value and the flag false.
            setVehicleClassificationSelect(new ChoiceItem<Integer>("",
                    "有料道路の料金表示に反映されます", -1, null == currentClaccification,
                    null, vehicleClassificationSelectMap,
                    null != currentClaccification ? currentClaccification : settings.getVehicleClassification()
                            .getValueForWrapper(),
                    context));
            setVehicleWeight(new ChoiceItem<Integer>("", "CO2排出量・燃料代表示に反映されます", -1,
                    null == weightNum, null, vehicleWeightSelectMap, null != weightNum ? weightNum : settings
                            .getVehicleWeight().getValueForWrapper(), context));
            setVehicleCategory(new ChoiceItem<Integer>("", "CO2排出量・燃料代表示に反映されます", -1,
                    null == categoryNum, null, vehicleCategorySelectMap, null != categoryNum ? categoryNum : settings
                            .getVehicleCategory().getValueForWrapper(), context));
        } else {
            // With no cached list the rows come from the snapshot, using the constructor form
            // without the fallback flag.
            setVehicleClassificationSelect(new ChoiceItem<Integer>("",
                    "有料道路の料金表示に反映されます", -1, null, vehicleClassificationSelectMap, settings
                            .getVehicleClassification().getValueForWrapper(), context));
            setVehicleWeight(new ChoiceItem<Integer>("", "CO2排出量・燃料代表示に反映されます", -1, null, vehicleWeightSelectMap,
                    settings.getVehicleWeight().getValueForWrapper(), context));
            setVehicleCategory(new ChoiceItem<Integer>("", "CO2排出量・燃料代表示に反映されます", -1,
                    null, vehicleCategorySelectMap, settings.getVehicleCategory()
                            .getValueForWrapper(), context));

            // When the feature config is disabled the snapshot rows stay as they are; otherwise a
            // my-car load is started with the activity's access token.
            if (!DomainRegistry.getInstance().getFeatureConfig().isEnabled()) {
                return;
            }

            // myCar設定からの上書き
            MainActivity mainActivity = getMainActivity();
            // The listener reads mVehicleClassificationSelectPosition and writes into itemList,
            // both of which onCreateView fills only after this method returns, so it depends on
            // onLoaded arriving after onCreateView has finished.
            manager.loadMyCar(mainActivity.getAccessToken(), new MyCarManager.MyCarListener() {
                @Override
                public void onLoaded(MyCarList data, GasolinePriceResponse price) {
                    // 車種設定部分更新
                    View view = listView.getChildAt(mVehicleClassificationSelectPosition);

                    // A null result leaves the rows built earlier untouched, just as onError does.
                    if (null != data) {
                        // 上書きできる場合
                        Integer currentClaccification = data.getFirstVehicleClassification();
                        VehicleWeight currentWeight = data.getFirstVehicleWeight();
                        Integer weightNum = null;
                        if (null != currentWeight) {
                            weightNum = currentWeight.getValueForWrapper();
                        }

                        VehicleCategory currentCategory = data.getVehicleCategory();
                        Integer categoryNum = null;
                        if (null != currentCategory) {
                            categoryNum = currentCategory.getValueForWrapper();
                        }

                        // The rows are rebuilt with the same fallback rules as the cached branch,
                        // this time from the loaded data.
                        setVehicleClassificationSelect(new ChoiceItem<Integer>("",
                                "有料道路の料金表示に反映されます", -1, null == currentClaccification, null,
                                vehicleClassificationSelectMap,
                                null != currentClaccification ? currentClaccification : settings.getVehicleClassification()
                                        .getValueForWrapper(),
                                context));

                        setVehicleWeight(new ChoiceItem<Integer>("", "CO2排出量・燃料代表示に反映されます", -1,
                                null == weightNum, null, vehicleWeightSelectMap, null != weightNum ? weightNum : settings
                                        .getVehicleWeight().getValueForWrapper(), context));

                        setVehicleCategory(new ChoiceItem<Integer>("", "CO2排出量・燃料代表示に反映されます", -1,
                                null == categoryNum, null, vehicleCategorySelectMap, null != categoryNum ? categoryNum : settings
                                        .getVehicleCategory().getValueForWrapper(), context));

                        // The new rows replace the old ones at the classification index and the
                        // two slots after it; with the default layout those are indices 5, 6 and
                        // 7.
                        itemList.set(mVehicleClassificationSelectPosition, getVehicleClassificationSelect());
                        itemList.set(mVehicleClassificationSelectPosition + 1, getVehicleWeight());
                        itemList.set(mVehicleClassificationSelectPosition + 2, getVehicleCategory());

                        // getView is called for the three positions with the earlier child view
                        // before notifyDataSetChanged asks the list to redraw from the updated
                        // items.
                        listView.getAdapter().getView(mVehicleClassificationSelectPosition, view, listView);
                        listView.getAdapter().getView(mVehicleClassificationSelectPosition + 1, view, listView);
                        listView.getAdapter().getView(mVehicleClassificationSelectPosition + 2, view, listView);
                        ((ConfigItemAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                }

                // A failed load keeps the rows that were seeded from the snapshot.
                @Override
                public void onError() {
                    // nothing to do
                }

            });
        }

    }
}
