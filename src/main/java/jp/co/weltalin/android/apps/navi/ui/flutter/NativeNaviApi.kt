/*
 * Serves Pigeon calls from the Flutter navigation UI. The three getters each flip one piece of
 * navigation state (pause, road type, route display), log a click and return the new state to Dart
 * in a Pigeon message. The other calls stop guidance, switch the roadway or open a debug dialog.
 * Flags come from the NaviController singleton set up in the constructor, while screens, fragments
 * and OnNaviService are reached through the nullable activity, with service requests sent as
 * intents carrying a "send" extra. With a null activity, getRouteCondition returns an empty
 * message and the other calls skip their UI and service steps.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import android.content.Intent

import app.domain.DomainRegistry
import app.notification.PromoCoordinator
import app.navi.history.NaviController
import app.navi.NaviStateHub

import beacon2.ActionLogger
import beacon2.LogHelper

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MapFacade
import jp.co.weltalin.android.apps.navi.NaviFragments
import jp.co.weltalin.android.apps.navi.OnNaviService
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.dialog.SimulationControlDialogFragment
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteSelectListener
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton
import jp.co.weltalin.android.apps.navi.utility.DebugLog

import navi.settings2.DebugBuildChecker

/**
 * PigeonのnativeからFlutter呼び出す関数の実装クラス
 */
class NativeNaviApi(private val mMainActivity: MainActivity?) :
    PigeonMessages.NativeNaviApi {

    /**
     * Ordinals are the values sent to Dart: ordinal.toLong() fills RouteConditionMessage, giving
     * RECOMMEND 0, TOLL_ROAD 1 and FREE_ROAD 2, so reordering entries changes what Dart receives.
     */
    enum class RouteCondition {
        RECOMMEND,
        TOLL_ROAD,
        FREE_ROAD
    }

    enum class DestinationType {
        GOAL,
        VIA1,
        VIA2,
        VIA3
    }

    /**
     * Built once with the activity's beacon parameters; every click label this class sends goes
     * through it.
     */
    private var loggerBeaconer: ActionLogger =
        LogHelper.newLogger(mMainActivity, "", mMainActivity?.beaconParams)
    private val naviState: NaviController

    /**
     * NaviController.init runs with the application context (null when the activity is null)
     * before instance is read into the field.
     */
    init {
        NaviController.init(mMainActivity?.applicationContext)
        naviState = NaviController.instance
    }

    /**
     * Works as a toggle, not a getter: when suspension is flagged it resumes guidance and returns
     * isPaused false, otherwise it suspends guidance and returns true.
     */
    override fun getPauseState(): PigeonMessages.PauseStateMessage {
        val message = PigeonMessages.PauseStateMessage()
        if (naviState.isEnableSuspendNavi) {
            loggerBeaconer.sendClickWithLabel("", "route_guide", "route_restart", "")
            // 経路案内が停止していたら再開する
            val intent = Intent(
                mMainActivity, OnNaviService::class.java
            )
            intent.putExtra("send", "resume_navi")
            mMainActivity?.startService(intent)
            naviState.setEnableSuspendNavi(false)
            // On the route confirmation screen the flag is set again right after clearing it, so
            // the service resumes while the controller still reports suspension; leaving that
            // screen through getRouteShownState then goes to NAVI_SUSPEND.
            if (mMainActivity?.shownUIFragmentType == UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE) {
                naviState.setEnableSuspendNavi(true)
                mMainActivity.showUIFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE)
            } else {
                mMainActivity?.showUIFragment(mMainActivity.naviUIFragmentType)
            }
            NaviFragments.setBottomSheetState(false)
            message.setIsPaused(false)
        } else {
            // 経路案内が再開していたら停止する
            loggerBeaconer.sendClickWithLabel("", "route_guide", "route_pause", "")
            val intent = Intent(mMainActivity, OnNaviService::class.java)
            intent.putExtra("send", "suspend_navi")
            mMainActivity?.startService(intent)
            OnNaviService.increaseStopCounter()
            // The toll-road and route confirmation screens set the flag and are shown again; other
            // screens move to NAVI_SUSPEND without this method setting the flag.
            when(mMainActivity?.shownUIFragmentType) {
                UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER -> {
                    naviState.setEnableSuspendNavi(true)
                    mMainActivity.showUIFragment(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER)
                }
                UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE-> {
                    naviState.setEnableSuspendNavi(true)
                    mMainActivity.showUIFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE)
                }
                else -> {
                    mMainActivity?.showUIFragment(UIFragmentManager.UIFragmentType.NAVI_SUSPEND)
                }
            }
            message.setIsPaused(true)
        }
        return message
    }

    /**
     * Also a toggle: LOCAL or DISTANCE switches to HIGHWAY and reports TOLL_ROAD (1); any other
     * tab, HIGHWAY included, switches to LOCAL and reports FREE_ROAD (2). The reported value is
     * set whether the change is later confirmed or cancelled.
     */
    override fun getRouteCondition(): PigeonMessages.RouteConditionMessage {
        val message = PigeonMessages.RouteConditionMessage()
        if (mMainActivity == null) {
            return message
        } else {
            val conditionTab =
                if (naviState.conditionTab == ConditionTab.LOCAL || naviState.conditionTab ==
                    ConditionTab.DISTANCE){
                    // 一般道または距離優先だったら高速にする
                    message.setRouteCondition(RouteCondition.TOLL_ROAD.ordinal.toLong())
                    loggerBeaconer.sendClickWithLabel("", "route_guide", "route_switch_hw", "")
                    ConditionTab.HIGHWAY
                } else {
                    // それ以外だったら一般にする
                    message.setRouteCondition(RouteCondition.FREE_ROAD.ordinal.toLong())
                    loggerBeaconer.sendClickWithLabel("", "route_guide", "route_switch_gen", "")
                    ConditionTab.LOCAL
                }
            OnNaviService.increaseRoadwayCounter()
            mMainActivity.changeRouteCondition(conditionTab, object : RouteSelectListener {
                override fun onConfirm() {
                    NaviFragments.setBottomSheetState(false)
                }

                override fun onCancel() {
                }
            })
            return message
        }
    }

    /**
     * Toggles route confirmation: leaving it goes to NAVI_SUSPEND if suspension is flagged, else
     * to the activity's navi screen with the bottom sheet closed, and reports not shown; from any
     * other screen, or with no activity, it reports shown.
     */
    override fun getRouteShownState(): PigeonMessages.RouteShownStateMessage {
        val message = PigeonMessages.RouteShownStateMessage()
        if (mMainActivity?.shownUIFragmentType == UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE) {
            DebugLog.writeDebug("jsmith", "navi_confirm_route > route_guid_return_btn $loggerBeaconer")
            loggerBeaconer.sendClickWithLabel("", "route_guide", "route_guid_return_btn", "")
            val afterFragment = when {
                naviState.isEnableSuspendNavi -> UIFragmentManager.UIFragmentType.NAVI_SUSPEND
                else -> {
                    NaviFragments.setBottomSheetState(false)
                    mMainActivity.naviUIFragmentType
                }
            }
            mMainActivity.showUIFragment(afterFragment)
            message.setIsRouteShown(false)
        } else {
            DebugLog.writeDebug("jsmith", "navi_general_road:send $loggerBeaconer")
            loggerBeaconer.sendClickWithLabel("", "route_guide", "route_info_btn", "")
            mMainActivity?.showUIFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE)
            message.setIsRouteShown(true)
        }
        return message
    }

    /**
     * Ends guidance only while NaviStateHub reports it active; otherwise the stop dialog is shown
     * instead.
     */
    override fun stopNavigation() {
        loggerBeaconer.sendClickWithLabel("", "route_guide", "route_guid_close", "")
        // ナビ中の場合
        if (NaviStateHub.getInstance().isGuidanceActive) {
            (DomainRegistry.getInstance().navCallback as PromoCoordinator).recordStartPoint(
                MapFacade.getPresentLatLng(),
                naviState,
                true
            )
            // Follows recording the start point through the same callback cast to
            // PromoCoordinator, which throws ClassCastException if the callback is of another
            // type.
            DomainRegistry.getInstance().navCallback.onReject()
            mMainActivity?.stopNavi()
            mMainActivity?.showUIFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE)
            val intent = Intent(mMainActivity, OnNaviService::class.java)
            // After stopping and returning to the start screen, OnNaviService is asked to stop
            // ads.
            intent.putExtra("send", "stop_ad")
            mMainActivity?.startService(intent)
            LogHelper.logTopEventParams(mMainActivity, "pkauto", "timing", "naviend")
        } else {
            // Checking the tag first means repeated taps don't add a second dialog once one is
            // attached.
            val dialogFragment = mMainActivity?.supportFragmentManager?.findFragmentByTag(
                "stop_navi_dialog_fragment",
            )
            if (dialogFragment == null) {
                mMainActivity?.supportFragmentManager?.beginTransaction()?.add(
                    StopNaviImageButton.StopNaviDialogFragment(),
                    "stop_navi_dialog_fragment",
                )?.commit()
            }
        }
    }

    /**
     * prepareRoadwaySwitch comes before switchRoadway; with no activity both are skipped but the
     * click and counter are still recorded.
     */
    override fun showHighwayMap() {
        mMainActivity?.prepareRoadwaySwitch()
        loggerBeaconer.sendClickWithLabel("", "route_guide", "route_roadway", "")
        OnNaviService.increaseRouteSwitchCounter()
        mMainActivity?.switchRoadway()
    }

    /**
     * Only debug variants, as DebugBuildChecker judges them, get the simulation dialog; a release
     * build or a null activity makes this a no-op.
     */
    override fun debugStartGuidanceSimulation() {
        if (mMainActivity != null && DebugBuildChecker.isDebugVariant(mMainActivity.applicationContext)) {
            // show simulation dialog
            SimulationControlDialogFragment().apply {
                show(
                    mMainActivity.supportFragmentManager,
                    "simulation"
                )
            }
        }
    }

}
