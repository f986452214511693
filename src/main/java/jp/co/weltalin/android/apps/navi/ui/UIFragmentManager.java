/*
 * Keeps a single shared screen-transition history and creates screen objects for it. Each
 * UIFragmentType constant registers a class plus two flags, and createInstance builds that class
 * through its no-argument constructor and hands the constant to the result. One list is shared by
 * every method: its last entry is treated as the shown screen, the navigation methods push, pop or
 * cut entries, and trim drops nulls and caps the list at ten by discarding the oldest. Every
 * method returning a UIFragment or Fragment builds a fresh instance rather than a stored one.
 */
package jp.co.weltalin.android.apps.navi.ui;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixConnectFragment;
import jp.co.weltalin.android.apps.navi.mycar.MyGarageFragment;
import jp.co.weltalin.android.apps.navi.ui.addressSelect.AddressSelectFragment;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIconConfigFragment;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIconConfigSecondLayerFragment;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigurationFragment;
import jp.co.weltalin.android.apps.navi.ui.config.DebugMenuFragment;
import jp.co.weltalin.android.apps.navi.ui.destinationHistory.DestinationHistoryFragment;
import jp.co.weltalin.android.apps.navi.ui.domicileAddressSelect.DomicileAddressSelectFragment;
import jp.co.weltalin.android.apps.navi.ui.domicileMenu.DomicileMenuFragment;
import jp.co.weltalin.android.apps.navi.ui.domicileRegister.DomicileRegisterFragment;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.DriveRecordFragment;
import jp.co.weltalin.android.apps.navi.ui.favoriteLocation.FavoriteLocationFragment;
import jp.co.weltalin.android.apps.navi.ui.goodDriveConnect.GoodDriveConnectFragment;
import jp.co.weltalin.android.apps.navi.ui.insurance.InsuranceConsentFragment;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.KeywordSelectFragment;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.LocationSearchFragment;
import jp.co.weltalin.android.apps.navi.ui.myrouteConfig.MyRouteConfigFragment;
import jp.co.weltalin.android.apps.navi.ui.myrouteDetail.MyRouteDetailFragment;
import jp.co.weltalin.android.apps.navi.ui.myrouteSelect.MyRouteSelectFragment;
import jp.co.weltalin.android.apps.navi.ui.naviArrived.NaviArrivedFragment;
import jp.co.weltalin.android.apps.navi.ui.naviConfirmRoute.NaviConfirmRouteFragment;
import jp.co.weltalin.android.apps.navi.ui.naviGeneralRoad.NaviGeneralRoadFragment;
import jp.co.weltalin.android.apps.navi.ui.naviReadMap.NaviReadMapFragment;
import jp.co.weltalin.android.apps.navi.ui.naviSuspend.NaviSuspendFragment;
import jp.co.weltalin.android.apps.navi.ui.naviTollRoad.NaviTollRoadFragment;
import jp.co.weltalin.android.apps.navi.ui.naviTollRoadOnSkewer.NaviTollRoadOnSkewerFragment;
import jp.co.weltalin.android.apps.navi.ui.normalDrive.NormalDriveFragment;
import jp.co.weltalin.android.apps.navi.ui.normalReadMap.NormalReadMapFragment;
import jp.co.weltalin.android.apps.navi.ui.notification.NotificationFragment;
import jp.co.weltalin.android.apps.navi.ui.notificationDetail.NotificationDetailFragment;
import jp.co.weltalin.android.apps.navi.ui.parkingPlace.ParkingPlaceAdjusterFragment;
import jp.co.weltalin.android.apps.navi.ui.parkingPlace.ParkingPlaceFragment;
import jp.co.weltalin.android.apps.navi.ui.poiDetail.PoiDetailFragment;
import jp.co.weltalin.android.apps.navi.ui.qr.QrCodeReaderFragment;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteSelectFragment;
import jp.co.weltalin.android.apps.navi.ui.safetyDriveModeConfig.SafetyDriveModeConfigFragment;
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.SelectStandardCarIconFragment;
import jp.co.weltalin.android.apps.navi.ui.tollRoadDetail.TollRoadDetailFragment;
import jp.co.weltalin.android.apps.navi.ui.viaConfig.ViaConfigFragment;
import jp.co.weltalin.android.apps.navi.ui.webView.CommonWebViewFragment;
import jp.co.weltalin.android.apps.navi.ui.workPlaceAddressSelect.WorkPlaceAddressSelectFragment;
import jp.co.weltalin.android.apps.navi.ui.workPlaceMenu.WorkPlaceMenuFragment;
import jp.co.weltalin.android.apps.navi.ui.workPlaceRegister.WorkPlaceRegisterFragment;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.voiceoperation.VoiceOperationConfigFragment;

/**
 * UIFragmentの生成と画面遷移履歴を管理するシングルトンです。<br>
 * UIFragmentのインスタンスは<code>UIFragmentType</code>に登録されたクラスからリフレクションで生成されます。
 */
public enum UIFragmentManager {
    INSTANCE;

    /**
     * Constructor arguments are, in order: the class to instantiate, whether the screen reloads on
     * rotation, and whether it shows the map; e.g. NORMAL_DRIVE sets both flags, KEYWORD_SELECT
     * neither.
     */
    public enum UIFragmentType {
        START_DUMMY(StartDummyFragment.class, true, false), // 初期画面ダミー
        // ナビ画面以外
        NORMAL_DRIVE(NormalDriveFragment.class, true, true), // 通常走行画面
        NORMAL_READ_MAP(NormalReadMapFragment.class, true, true), // 通常経路表示画面
        KEYWORD_SELECT(KeywordSelectFragment.class, false, false), // キーワード検索リスト選択画面
        ADDRESS_SELECT(AddressSelectFragment.class, false, false), // 住所検索リスト選択画面
        LOCATION_SEARCH(LocationSearchFragment.class, false, true), // 検索画面
        ROUTE_SELECT(RouteSelectFragment.class, false, true), // 経路選択画面
        TOLL_ROAD_DETAIL(TollRoadDetailFragment.class, false, false), // 高速道路詳細画面
        // ナビ画面
        NAVI_GENERAL_ROAD(NaviGeneralRoadFragment.class, true, true), // 一般道走行中画面
        NAVI_READ_MAP(NaviReadMapFragment.class, true, true), // 経路表示画面
        NAVI_CONFIRM_ROUTE(NaviConfirmRouteFragment.class, true, true), // 経路確認画面
        NAVI_SUSPEND(NaviSuspendFragment.class, true, true), // 経路一時中断画面
        NAVI_TOLL_ROAD(NaviTollRoadFragment.class, true, true), // 高速道路走行中画面
        NAVI_TOLL_ROAD_ON_SKEWER(NaviTollRoadOnSkewerFragment.class, true, false), // 高速道路走行中画面（串刺し表示）
        NAVI_ARRIVED(NaviArrivedFragment.class, true, true), // 到着画面
        // その他画面構成に関わるUI
        NOTIFICATION(NotificationFragment.class, false, false), // お知らせリスト画面
        NOTIFICATION_DETAIL(NotificationDetailFragment.class, false, false), // お知らせ詳細画面
        CONFIG(ConfigurationFragment.class, false, false), // 設定画面
        DESTINATION_HISTORY(DestinationHistoryFragment.class, false, false), // 履歴画面
        FAVORITE_LOCATION(FavoriteLocationFragment.class, false, false), // お気に入り画面
        DOMICILE_REGISTER(DomicileRegisterFragment.class, false, true), // 自宅登録画面
        DOMICILE_MENU(DomicileMenuFragment.class, true, false), // 自宅設定メニュー画面
        DOMICILE_ADDRESS_SELECT(DomicileAddressSelectFragment.class, false, false), // 自宅設定住所選択リスト
        WORKPLACE_REGISTER(WorkPlaceRegisterFragment.class, false, true), // 勤務地登録画面
        WORKPLACE_MENU(WorkPlaceMenuFragment.class, true, false), // 勤務地設定メニュー画面
        WORKPLACE_ADDRESS_SELECT(WorkPlaceAddressSelectFragment.class, false, false), // 勤務地設定住所選択リスト
        POI_DETAIL(PoiDetailFragment.class, false, false), // POI詳細画面
        BRANDICON_CONFIG(BrandIconConfigFragment.class, false, false), // ブランドアイコン設定
        BRANDICON_CONFIG_SECOND(
                BrandIconConfigSecondLayerFragment.class, false, false), // ブランドアイコン設定 第二階層
        VIA_CONFIG(ViaConfigFragment.class, false, false), // 経由地設定
        MYROUTE_SELECT(MyRouteSelectFragment.class, true, false), // マイルート選択画面
        MYROUTE_DETAIL(MyRouteDetailFragment.class, true, false), // マイルート詳細画面
        MYROUTE_CONFIG(MyRouteConfigFragment.class, true, false), // マイルート設定画面
        DRIVE_RECORD(DriveRecordFragment.class, false, false), // ドライブ記録
        GOOD_DRIVE_CONNECT(GoodDriveConnectFragment.class, false, false), // 良い運転連携
        SELECT_STANDARD_CAR_ICON(SelectStandardCarIconFragment.class, false, false), // 車アイコン選択画面
        SAFETY_DRIVE_MODE_CONFIG(SafetyDriveModeConfigFragment.class, false, false), // 安全運転モード設定画面
        REMOCON_CONNECT(EvnoNixConnectFragment.class, false, false), // 車載器連携画面
        COMMON_WEB_VIEW(CommonWebViewFragment.class, false, false), // 汎用的にWebViewを表示する画面
        PARKING_LOCATION(ParkingPlaceFragment.class, false, true), // 駐車位置登録
        PARKING_AJUSTER(ParkingPlaceAdjusterFragment.class, false, true), // 駐車位置登録(アジャスター)
        VOICE_OPERATION_CONFIG(VoiceOperationConfigFragment.class, false, false), // 音声操作設定
        INSURANCE_CONSENT(InsuranceConsentFragment.class, false, false), // 保険の同意画面
        QR_CODE(QrCodeReaderFragment.class, false, false), //QR_CODE読取
        MY_GARAGE(MyGarageFragment.class, false, false), //MY_GARAGE
        DEBUG_MENU(DebugMenuFragment.class, false, false), // デバッグメニュー
        /**
         * Built from the same class as START_DUMMY; of the three settings, only the
         * rotation-reload flag differs between the two.
         */
        INVALID(StartDummyFragment.class, false, false); // 不正なUIFragmentType

        /**
         * Must implement UIFragment, because the reflectively created object is cast to it.
         */
        private Class<?> mUiFragmentClass = null;
        private boolean mReloadOnOrientationChangedFlag = false;
        private boolean mIsMapViewable = false;

        UIFragmentType(Class<?> uiFragmentClass, boolean reloadOnOrientationChangedFlag, boolean isMapViewable) {
            this.mUiFragmentClass = uiFragmentClass;
            this.mReloadOnOrientationChangedFlag = reloadOnOrientationChangedFlag;
            this.mIsMapViewable = isMapViewable;
        }

        /**
         * Returns null instead of throwing when no class is registered or reflection fails; a
         * registered class that is not a UIFragment would fail the cast with ClassCastException
         * instead.
         */
        private UIFragment getUIFragmentInstance() {
            if (this.mUiFragmentClass != null) {
                try {
                    // 登録クラスの引数なしコンストラクタで生成する
                    UIFragment uiFragment = null;
                    // Class.newInstance needs an accessible no-argument constructor; an abstract
                    // class or an inaccessible constructor ends in one of the two logged catches.
                    uiFragment = ((UIFragment)mUiFragmentClass.newInstance());
                    // The constant is handed over before returning, so every caller receives an
                    // already tagged object.
                    uiFragment.setFragmentType(this);
                    return uiFragment;
                } catch (InstantiationException e) {
                    AppLogger.logException(e);
                    return null;
                } catch (IllegalAccessException e) {
                    AppLogger.logException(e);
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * 画面の回転時に再ロードを行うかを返却する
         * @return 再ロードを行う場合はtrue
         */
        public boolean canReloadOnOrientationChanged() {
            return this.mReloadOnOrientationChangedFlag;
        }

        public boolean isMapViewable() {
            return this.mIsMapViewable;
        }

        /**
         * The type must be non-null, because the instance method is called on it directly.
         */
        static UIFragment createInstance(UIFragmentType type) {
            return type.getUIFragmentInstance();
        }
    }

    /**
     * Enforced by trim: when an add makes 11 entries, the oldest is dropped, leaving the 10
     * newest.
     */
    private static final int MAX_NUMBER_OF_TRANSITION_HISTORY = 10;

    /**
     * Returned when the history is too short to go back, and pushed when a back step empties it.
     */
    public static final UIFragmentType DEFAULT_START_UI_FRAGMENT_TYPE = UIFragmentType.NORMAL_DRIVE;

    /**
     * Oldest entry first. The list is empty until a method pushes through getNewInstance or
     * getInstanceFromStack, and again after clearTransitHistory.
     */
    private final ArrayList<UIFragmentType> mTransitHistoryList = new ArrayList<UIFragmentType>();

    /**
     * 履歴の配列から無駄な要素を削除＆肥大化防止のための整形を行う。
     * @param list UIFragment履歴の配列
     */
    private void trim(final ArrayList<UIFragmentType> list) {
        if (list != null) {
            // nullの削除。
            int j = 0;
            while (j < list.size()) {
                if (list.get(j) == null) {
                    list.remove(j); // null要素の削除。
                } else {
                    // インクリメントする。
                    j++;
                }
            }
            // 履歴の肥大化防止。
            while (list.size() > MAX_NUMBER_OF_TRANSITION_HISTORY) {
                list.remove(0); // 最も古い履歴を削除。
            }
        }
    }

    /**
     * Afterwards getShownType and getShownInstance return null and isTopScreen returns false until
     * a screen is pushed again.
     */
    public void clearTransitHistory () {
        mTransitHistoryList.clear();
    }

    /**
     * ハードウェアバックキーを押した時の画面遷移に用いる。<br>
     * 遷移履歴から最後のものの一つ前を返却する。
     * @return UIFragment履歴の最後から二番目のもののタイプ。
     * 履歴が二つ未満の場合はDEFAULT_START_UI_FRAGMENT_TYPEを返却する。
     */
    public UIFragmentType getPrevUIFragmentType() {
        // Only reads the history. For [NORMAL_DRIVE, LOCATION_SEARCH, ROUTE_SELECT] the entry used
        // is LOCATION_SEARCH, and its type comes from a newly created instance of that entry.
        if (mTransitHistoryList != null) {
            if (mTransitHistoryList.isEmpty() || (mTransitHistoryList.size() <= 1)) {
                return DEFAULT_START_UI_FRAGMENT_TYPE;
            } else {
                UIFragment prevInterface = UIFragmentType.createInstance(
                        mTransitHistoryList.get(mTransitHistoryList.size() - 2));
                return prevInterface.getFragmentType();
            }
        }
        return DEFAULT_START_UI_FRAGMENT_TYPE;
    }

    /**
     * Performs a back step: trims, pops the current screen, then returns a new instance of the
     * entry now last, which stays in the history; [NORMAL_DRIVE, LOCATION_SEARCH] becomes
     * [NORMAL_DRIVE].
     */
    public UIFragment getPrevUIFragmentTypeInterface() {
        this.trim(mTransitHistoryList);
        if (mTransitHistoryList.size() > 0) {
            mTransitHistoryList.remove(mTransitHistoryList.size() - 1);
        }
        // A pop that leaves nothing, e.g. from [LOCATION_SEARCH], pushes the default through
        // getNewInstance, so the history becomes [NORMAL_DRIVE] rather than staying empty.
        if (mTransitHistoryList.isEmpty()) {
            return this.getNewInstance(DEFAULT_START_UI_FRAGMENT_TYPE);
        } else {
            UIFragment prevUIFragment =
                    UIFragmentType.createInstance(
                            mTransitHistoryList.get(mTransitHistoryList.size() - 1));
            return prevUIFragment;
        }
    }

    /**
     * 引数で指定されたtypeのUIFragmentのインスタンスを必ず新規生成して返却する。
     * 履歴の最後が同じtypeでなければ、UI遷移履歴の最後に追加する。
     * @param type 新規生成するUI Fragmentの種類
     * @return UIFragment(設定したtypeが不正な場合はnull)
     */
    public UIFragment getNewInstance(final UIFragmentType type) {
        UIFragment newUIFragment = null;
        // A null type, or a class that fails to instantiate, returns null and leaves the history
        // untouched.
        if (type != null) {
            // リフレクションで生成する。
            newUIFragment = UIFragmentType.createInstance(type);
            // Only a successfully created instance is recorded, and the trim after the add keeps
            // at most ten entries.
            if (newUIFragment != null) {
                if (mTransitHistoryList != null) {
                    // Only adjacent duplicates are suppressed: requesting ROUTE_SELECT while it is
                    // last returns a new instance but adds no entry, whereas [A, B] plus A becomes
                    // [A, B, A].
                    if (!mTransitHistoryList.isEmpty() // 履歴が空ではない。
                            && (mTransitHistoryList.get(mTransitHistoryList.size() - 1) == type)) { // 最後の要素が今生成したものと同じタイプの場合
                        return newUIFragment; // 履歴には追加しない。
                    }
                    // 履歴の最後に追加する。
                    mTransitHistoryList.add(type);
                    // 整形
                    this.trim(mTransitHistoryList);
                }
            }
        }
        return newUIFragment;
    }

    /**
     * 遷移履歴（最後の要素を除く）の中に同種のものがあれば、履歴をそのタイプのみにして新たに生成したインスタンスを返却する。<br>
     * そうでなければgetNewInstance()で新規にインスタンスを生成して返却する。
     * @param type 取得するUI Fragmentの種類
     * @return UIFragment
     */
    public UIFragment getInstanceFromStack(final UIFragmentType type) {
        // If the type appears anywhere before the last entry, the whole history collapses to that
        // single type; [NORMAL_DRIVE, LOCATION_SEARCH, ROUTE_SELECT] with NORMAL_DRIVE becomes
        // [NORMAL_DRIVE].
        UIFragment shallowCopyUIFragment = null;
        // The bound excludes the last entry, so a type found only as the shown screen falls
        // through to getNewInstance, which keeps the history as it is; an empty history gives a
        // bound of -1 and no iterations.
        for (int i = 0; i < mTransitHistoryList.size() - 1; i++) {
            if (type == mTransitHistoryList.get(i)) {
                // 同タイプのオブジェクト生成。
                shallowCopyUIFragment = UIFragmentType.createInstance(
                        mTransitHistoryList.get(i));
                // 履歴をこのタイプのみにする。
                mTransitHistoryList.clear();
                // The size is now 1, so the bound becomes 0 and the loop ends; only the first
                // match is used.
                mTransitHistoryList.add(type);
                // 整形
                this.trim(mTransitHistoryList);
            }
        }

        // 履歴に同種のものがなかった場合は新規で生成する。
        if (shallowCopyUIFragment == null) {
            // When the type is not found, it is pushed like a normal forward move: [NORMAL_DRIVE]
            // with ROUTE_SELECT becomes [NORMAL_DRIVE, ROUTE_SELECT].
            shallowCopyUIFragment = this.getNewInstance(type);
        }

        return shallowCopyUIFragment;
    }

    /**
     * Goes back from the current screen to the last entry of the type before it, forgetting the entries
     * after it, and returns a new instance of it; with none, the type takes the current screen's place.
     * Example: [NORMAL_DRIVE, MYROUTE_SELECT, MYROUTE_DETAIL] becomes [NORMAL_DRIVE, MYROUTE_SELECT];
     * [NORMAL_DRIVE, ROUTE_SELECT, MYROUTE_DETAIL] becomes [NORMAL_DRIVE, ROUTE_SELECT, MYROUTE_SELECT].
     */
    public UIFragment getInstanceBackTo(final UIFragmentType type) {
        // Trimming first makes the popped entry the real current screen rather than a trailing
        // null. With a null type, the pop still happens and null is returned without a push.
        this.trim(mTransitHistoryList);
        if (!mTransitHistoryList.isEmpty()) {
            mTransitHistoryList.remove(mTransitHistoryList.size() - 1);
        }
        // The most recent occurrence wins: [NORMAL_DRIVE, MYROUTE_SELECT, ROUTE_SELECT,
        // MYROUTE_DETAIL] back to MYROUTE_SELECT pops MYROUTE_DETAIL and finds index 1, and
        // ROUTE_SELECT is then cut.
        int found = mTransitHistoryList.lastIndexOf(type);
        if (found >= 0) {
            // Clearing the subList view removes that range from the backing list in place; when
            // found is already the last index, the range is empty.
            mTransitHistoryList.subList(found + 1, mTransitHistoryList.size()).clear();
        }
        // getNewInstance() adds the type unless it is now the last entry.
        return this.getNewInstance(type);
    }

    /**
     * 現在画面に表示されているFragmentを取得する。
     * @return 遷移履歴の最後のタイプから生成したFragment。
     * 履歴が空の場合はnullを返却する。
     */
    public Fragment getShownInstance() {
        if (mTransitHistoryList.isEmpty()) {
            return null;
        }
        // Builds a new object of the last entry's type on each call, rather than returning the
        // object on screen; the history is only read.
        UIFragment shownUIFragment =
                UIFragmentType.createInstance(
                        mTransitHistoryList.get(
                                mTransitHistoryList.size() - 1));
        return shownUIFragment.getFragmentInstance();
    }

    /**
     * 現在画面に表示されているFragmentのタイプを取得する。
     * @return 遷移履歴の最後のもの。
     * 履歴が空の場合はnullを返却する。
     */
    public UIFragmentType getShownType() {
        if (mTransitHistoryList.isEmpty()) {
            return null;
        }
        return mTransitHistoryList.get(
                mTransitHistoryList.size() - 1);
    }

    /**
     * True only when the last entry is NORMAL_DRIVE or NORMAL_READ_MAP: [LOCATION_SEARCH,
     * NORMAL_READ_MAP] counts as top, [NORMAL_DRIVE, ROUTE_SELECT] does not. An empty history
     * makes shownFragment null and the result false.
     */
    public boolean isTopScreen() {
        final Fragment shownFragment = getShownInstance();
        if (shownFragment == null) {
            return false; // 画面が表示されていない場合はfalseを返却する
        } else {
        // 通常走行画面または通常経路表示画面の場合にトップ画面とする。
        return getShownType().equals(UIFragmentType.NORMAL_DRIVE)
                        || getShownType().equals(UIFragmentType.NORMAL_READ_MAP);
        }
    }
}
