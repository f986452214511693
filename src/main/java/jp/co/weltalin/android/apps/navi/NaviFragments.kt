/*
 * Singleton that keeps references to the main activity's banner, voice operation, device check,
 * notification check and Flutter fragments, and hands the map fragment to `MapFacade`.
 * `initFragments` must run first, with `mainActivity` set. Until then, every forwarding method
 * silently does nothing and the Boolean queries return false, because the references are still
 * null. Showing or dismissing a banner refreshes the `bannerExists` LiveData. `updateBannerLayout`
 * sets the top margins of the base view and emergency views from the current UI fragment type,
 * banner presence and emergency view visibility.
 */
package jp.co.weltalin.android.apps.navi

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.navi.history.NaviController
import app.domain.DomainRegistry
import jp.co.weltalin.android.apps.navi.banner.BannerFragment
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType
import jp.co.weltalin.android.apps.navi.deviceCheck.DeviceCheckFragment
import jp.co.weltalin.android.apps.navi.map.MapFragment
import jp.co.weltalin.android.apps.navi.notificationCheck.NotificationCheckFragment
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterMainFragment
import jp.co.weltalin.android.apps.navi.ui.flutter.NativeNaviApi
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils
import jp.co.weltalin.android.apps.navi.voiceoperation.VoiceOperationFragment

/**
 * アプリで起動される主要なフラグメントを保持/制御します。
 */
object NaviFragments : MainActivityHolder() {
    /**
     * 音声操作のフラグメント
     */
    private var voiceOperationFragment: VoiceOperationFragment? = null

    /**
     * OSの権限設定やGPS設定状況をチェックするフラグメント
     */
    @JvmStatic
    var deviceCheckFragment: DeviceCheckFragment? = null
        private set

    /**
     * お知らせを取得し、アップデートを確認するフラグメント
     */
    @JvmStatic
    var notificationCheckFragment: NotificationCheckFragment? = null
        private set

    /**
     * 各種バナーを制御するフラグメント
     */
    private var bannerFragment: BannerFragment? = null

    /**
     * Flutterで表示されるフラグメント
     */
    @JvmStatic
    var flutterMainFragment: FlutterMainFragment? = null
        private set

    /**
     * Refreshed from `bannerFragment.isExistsBanner()` after each show or dismiss. `bannerExists`
     * exposes it read-only.
     */
    private val bannerExistence = MutableLiveData(false)
    @JvmStatic
    val bannerExists: LiveData<Boolean> = bannerExistence

    /**
     * バナーを表示します
     *
     * @param bannerType バナーの種類
     */
    @JvmStatic
    fun showBanner(bannerType: BannerType?) {
        // Without a banner fragment from `initFragments`, this call has no effect.
        bannerFragment?.showBanner(bannerType)
        bannerExistence.value = bannerFragment?.isExistsBanner()
    }

    /**
     * 音声操作の有効化を設定に応じて開始します。
     */
    @JvmStatic
    fun startVoiceWakeUpIfEnabled() {
        // The preference is read on every call, so a change to VoiceOperationMode applies at the
        // next call. With no activity, nothing happens.
        val activity = mainActivity ?: return
        val preferences = activity.getSharedPreferences(
                "VoiceOperation", Context.MODE_PRIVATE)
        // The flag defaults to false, so wake-up is stopped unless the mode was explicitly
        // enabled.
        if (preferences.getBoolean("VoiceOperationMode", false)) {
            voiceOperationFragment?.startWakeUp()
        } else {
            stopVoiceWakeUp()
        }
    }

    /**
     * トップのボトムシートをアクセストークンで更新します。
     */
    @JvmStatic
    fun updateTopBottomSheetToken(accessToken: String) {
        flutterMainFragment?.updateTopBottomSheet(accessToken)
    }

    /**
     * Flutterのフラグメントを指定の種類に応じて制御します。
     */
    @JvmStatic
    fun controlFlutterFragment(type: UIFragmentType) {
        flutterMainFragment?.controlFlutterFragment(type)
    }

    /**
     * バナー通知に使用するフラグメントなどを初期化します。
     */
    @JvmStatic
    fun initFragments(fragmentTransaction: FragmentTransaction) {
        val activity = mainActivity ?: return
        // A new Flutter fragment is created on every call, even when the method later returns
        // early. It is not added to the transaction here.
        flutterMainFragment = FlutterMainFragment()

        // 地図初期化
        val mapFragment = activity.supportFragmentManager.findFragmentById(R.id.map_fragment)
        // Without the map fragment, the remaining lookups are skipped and the banner, voice,
        // device check and notification references keep their previous values.
        if (mapFragment == null) {
            return
        }
        // The cast throws if the container holds another fragment type.
        MapFacade.setFragment(mapFragment as MapFragment)

        // フラグメントから通知バナーを取得
        val bannerFragment = activity.supportFragmentManager.findFragmentById(R.id.banner_fragment)
        if (bannerFragment == null) {
            return
        }
        this.bannerFragment = bannerFragment as BannerFragment

        // 音声操作のフラグメントを取得、無ければ追加
        val voiceOperationFragment = activity.supportFragmentManager.findFragmentByTag(
                "voice_operation_fragment")
        // The tag lookup reuses an instance the fragment manager already holds, avoiding a second
        // copy. New fragments are only queued in the caller's transaction, which the caller must
        // commit.
        if (voiceOperationFragment == null) {
            this.voiceOperationFragment = VoiceOperationFragment()
            fragmentTransaction.add(this.voiceOperationFragment!!,
                    "voice_operation_fragment")
        } else {
            this.voiceOperationFragment = voiceOperationFragment as VoiceOperationFragment
        }

        // 権限設定やGPSON/OFF状況をチェックするフラグメントを追加
        val deviceCheckFragment = activity.supportFragmentManager.findFragmentByTag(
                "device_check_fragment")
        if (deviceCheckFragment == null) {
            this.deviceCheckFragment = DeviceCheckFragment()
            // The first and second launch flags are set only on a newly created fragment; a reused
            // one keeps its own state.
            this.deviceCheckFragment!!.setIsFirstLaunch(NaviController.isFirstLaunch())
            this.deviceCheckFragment?.setIsSecondLaunch(DomainRegistry.ensureInstance()
                    .configRepository.config.secondLaunch().get())
            this.deviceCheckFragment?.let {
                fragmentTransaction.add(it, "device_check_fragment")
            }
        } else {
            this.deviceCheckFragment = deviceCheckFragment as DeviceCheckFragment
        }

        // お知らせを取得するフラグメントを追加
        val notificationCheckFragment = activity.supportFragmentManager.findFragmentByTag(
                "notification_check_fragment")
        if (notificationCheckFragment == null) {
            this.notificationCheckFragment = NotificationCheckFragment()
            fragmentTransaction.add(this.notificationCheckFragment!!, "notification_check_fragment")
        } else {
            this.notificationCheckFragment = notificationCheckFragment as NotificationCheckFragment
        }
    }

    /**
     * Mirrors `showBanner`: it removes the given banner and then refreshes the existence LiveData.
     */
    @JvmStatic
    fun dismissBanner(bannerType: BannerType?) {
        bannerFragment?.dismissBanner(bannerType)
        bannerExistence.value = bannerFragment?.isExistsBanner()
    }

    @JvmStatic
    fun stopVoiceWakeUp() {
        voiceOperationFragment?.stopWakeUp()
    }

    @JvmStatic
    fun isBottomSheetOpen(): Boolean {
        // False when the Flutter fragment has not been created yet.
        return flutterMainFragment?.isBottomSheetOpen ?: false
    }

    @JvmStatic
    fun isVoiceOperating(): Boolean {
        return voiceOperationFragment?.isVoiceOperating ?: false
    }

    @JvmStatic
    fun updateBannerLayout(baseView: View) {
        // If any piece is missing (banner fragment, activity, current UI fragment or its type),
        // all margins are left unchanged.
        val bannerFragment = this.bannerFragment ?: return
        val mainActivity = mainActivity ?: return
        val uiFragment = mainActivity.currentUIFragment ?: return
        val uiFragmentType = uiFragment.fragmentType ?: return
        // MY_GARAGE hides the banner fragment; every other type shows it.
        val isMyGarage = uiFragmentType == UIFragmentType.MY_GARAGE
        bannerFragment.setVisible(!isMyGarage)
        val emgViews = mainActivity.emgViews
        // Example: NORMAL_DRIVE with emergency views shown gives true. NORMAL_READ_MAP with them
        // hidden, or any other type, gives false.
        val isMapDraggable: Boolean = (uiFragmentType == UIFragmentType.NORMAL_DRIVE
                || uiFragmentType == UIFragmentType.NORMAL_READ_MAP) && ViewVisibility.isShownWithEmg(emgViews)
        bannerFragment.setTopMarginIfExists(isMapDraggable)
        // In the draggable case, `baseView` gets 0 if a banner exists, otherwise the top gradient
        // height. The emergency views move below the visible top inset.
        if (isMapDraggable) { // 地図操作可能状態時
            if (bannerFragment.isExistsBanner()) { // バナーが表示されていれば
                LayoutUtils.setTopMargin(baseView, 0)
            } else {
                // Without an application context, the base margin is not changed.
                appContext?.let {
                    LayoutUtils.setTopMargin(
                            baseView, SystemBarUtils.getDimenPixelSize(it, R.dimen.top_gradient_height)
                    )
                }
            }
            LayoutUtils.setTopMargin(emgViews, SystemBarUtils.getVisibleTopInset(mainActivity.window))
        } else {
            // MY_GARAGE also removes the base margin, even though its banner is hidden. Any other
            // state without a banner pushes `baseView` below the visible top inset, and the
            // emergency views go back to 0.
            if (bannerFragment.isExistsBanner() || isMyGarage) { // バナーが表示されているか、マイガレージの場合
                LayoutUtils.setTopMargin(baseView, 0)
            } else {
                LayoutUtils.setTopMargin(
                        baseView, SystemBarUtils.getVisibleTopInset(mainActivity.window)
                )
            }
            LayoutUtils.setTopMargin(emgViews, 0)
        }
    }

    @JvmStatic
    fun setBottomSheetState(enabled: Boolean) {
        // This setter and those below forward to the Flutter fragment and are dropped when it does
        // not exist yet.
        flutterMainFragment?.setBottomSheetState(enabled)
    }

    @JvmStatic
    fun setBottomSheetVisibility(visibility: Boolean) {
        flutterMainFragment?.setBottomSheetVisibility(visibility)
    }

    @JvmStatic
    fun setMyCarInfo(hasMyCar: Boolean, carId: String?, modelName: String?) {
        flutterMainFragment?.setMyCarInfo(hasMyCar, carId, modelName)
    }

    @JvmStatic
    fun setNaviPauseState(isPausing: Boolean) {
        flutterMainFragment?.setNaviPauseState(isPausing)
    }

    @JvmStatic
    fun setNaviRouteConditionState(condition: NativeNaviApi.RouteCondition) {
        flutterMainFragment?.setNaviRouteConditionState(condition)
    }

    @JvmStatic
    fun setNaviRouteShownState(isShown: Boolean) {
        flutterMainFragment?.setNaviRouteShownState(isShown)
    }

    @JvmStatic
    fun setRegisterHomeFlag(isAddFromMyPlace: Boolean) {
        flutterMainFragment?.setRegisterHomeFlag(isAddFromMyPlace)
    }

    @JvmStatic
    fun setTopBottomSheetState(enabled: Boolean) {
        flutterMainFragment?.setTopBottomSheetState(enabled)
    }

    @JvmStatic
    fun setVoiceOperationSearchedDataList(results: List<SearchedData?>?) {
        // Dropped when the voice operation fragment has not been set by `initFragments`.
        voiceOperationFragment?.setVoiceOperationSearchedDataList(results)
    }
}
