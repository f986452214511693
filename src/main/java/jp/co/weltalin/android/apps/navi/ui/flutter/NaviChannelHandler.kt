/*
 * Method channel through which Flutter drives the native top screen: popping screens, going home,
 * toggling drive mode, showing the parking location and reporting widget size. The constructor
 * installs a handler that passes the channel itself to a stateless companion dispatcher, which
 * reaches the activity through the channel's field and writes widgetSize back into it. The widget
 * bridge also uses an instance to invoke setWidget toward Dart. Click logs go through the
 * activity's beaconer and are skipped when it is null.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import android.content.Context
import android.view.WindowManager

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.greenrobot.eventbus.EventBus

import app.experiment.ExperimentManager
import app.navi.history.NaviController

import beacon2.ActionLogger

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.abtest.DriveModeExperiment
import jp.co.weltalin.android.apps.navi.ad.NaviStartFromParamManager
import jp.co.weltalin.android.apps.navi.ui.DriveModeChangeEvent
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.utility.UiUtils

class NaviChannelHandler(messenger: BinaryMessenger?, private val mainActivity: MainActivity?) :
    MethodChannel(
        messenger, ""
    ) {
    /**
     * Reset to 0 when sendWidgetSize arrives with no arguments.
     */
    private var widgetSize: Int = 0

    init {
        this.setMethodCallHandler({ call, result ->
            handleMethodCall(
                this, mainActivity, call, result
            )
        })

    }

    /**
     * Label combines the drive mode at the time of the press with the experiment bucket: off with
     * the small bucket gives 1, on with small 2, off with any other bucket 3, on with other 4.
     * Only NORMAL_DRIVE and NORMAL_READ_MAP screens log it; a null activity or logger sends
     * nothing.
     */
    private fun reportDriveModeButton(mainActivity: MainActivity?, logger: ActionLogger?) {
        if (mainActivity == null || logger == null) {
            return
        }
        val fragmentType = mainActivity.shownUIFragmentType
        val isDriveModeOn = mainActivity.isDriveMode
        val driveModeBucket =
            (ExperimentManager.resolveExperiment(DriveModeExperiment.instance)
                    == DriveModeExperiment.DriveModeBucket.bucket_small)
        var label = if (isDriveModeOn) {
            if (driveModeBucket) "2" else "4"
        } else {
            if (driveModeBucket) "1" else "3"
        }

        when (fragmentType) {
            UIFragmentType.NORMAL_DRIVE, UIFragmentType.NORMAL_READ_MAP -> {
                logger.sendClickWithLabel("", "top", "drive_mode_btn", label)
            }
            else -> {
                // nop
            }
        }
    }

    companion object {
        /**
         * activity is the same object as naviHandler.mainActivity, since init passes that field
         * in, and branches use either. Only isTrialEnabled, purchase and unknown methods reply
         * through result; the rest return without a reply.
         */
        private fun handleMethodCall(
            naviHandler: NaviChannelHandler,
            activity: MainActivity?,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            when (call.method) {
                "popScreen" -> {
                    naviHandler.mainActivity?.popScreen()
                }
                "homeButton" -> {
                    val currentActivity = naviHandler.mainActivity
                    if (currentActivity != null) {
                        val logger = currentActivity.beaconer

                        // With a saved domicile, a route search to it starts from ROUTE_SELECT and
                        // the start source is marked HOME; without one DOMICILE_MENU opens, and
                        // each path logs its own click.
                        val route = NaviController.instance.domicile
                        if (route != null) {
                            logger?.sendClickWithLabel("", "top", "go_home", "")
                            currentActivity.setRouteDestination(NaviController.instance.domicile, false)
                            currentActivity.setRouteSearchRequested(true)
                            currentActivity.showUIFragment(UIFragmentType.ROUTE_SELECT)
                            NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.HOME)
                        } else {
                            logger?.sendClickWithLabel("", "top", "home_store", "")
                            currentActivity.showUIFragment(UIFragmentType.DOMICILE_MENU)
                        }
                    }
                }
                "roadGuidanceMode" -> {
                    val currentActivity = naviHandler.mainActivity
                    if (currentActivity != null) {
                        val logger = currentActivity.beaconer
                        if (logger != null) {
                            // Logged before the toggle, so the label reflects the mode being left.
                            naviHandler.reportDriveModeButton(currentActivity, logger)
                        }
                        // Both directions update the activity flag, then the map controller, then
                        // post DriveModeChangeEvent carrying the new mode to EventBus subscribers.
                        if (currentActivity.isDriveMode) {
                            // 走行モード解除
                            currentActivity.setDriveMode(false, true)
                            currentActivity.mapController.exitDriveMode()
                            EventBus.getDefault().post(DriveModeChangeEvent(false))
                        } else {
                            // 走行モード
                            currentActivity.setDriveMode(true, true)
                            currentActivity.mapController.enterDriveMode()
                            EventBus.getDefault().post(DriveModeChangeEvent(true))
                        }
                    }
                }
                "showParkingPoint" -> {
                    activity?.apply {
                        showUIFragment(UIFragmentType.PARKING_LOCATION)
                        // Label is 1 when route guidance is available, else 0; it is logged after
                        // the parking screen is shown.
                        val routeGuidanceAvailableParam = when {
                            NaviController.instance.isRouteGuidanceAvailable -> "1"
                            else -> "0"
                        }
                        beaconer?.sendClickWithLabel("", "top", "", routeGuidanceAvailableParam)
                    }
                }
                "isTrialEnabled" -> {
                    // Answers true without checking anything.
                    result.success(true);
                }
                "purchase" -> {
                    call.arguments<String>().toString()
                    // Replies true whatever argument came with the call.
                    result.success(true)
                }
                "setSubscriptionEnabled" -> {
                    call.arguments<String>().toString()
                }
                "sendWidgetSize" -> {
                    // No arguments reset widgetSize to 0 and read the display size from the window
                    // manager; otherwise each numeric key is converted from dp to pixels, with a
                    // missing key taken as 0 dp.
                    val arguments = call.arguments

                    if (arguments == null) {
                        naviHandler.widgetSize = 0

                        // Needs a non-null activity: casting a null system service to
                        // WindowManager throws.
                        val manager = naviHandler.mainActivity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                        val width = manager.defaultDisplay.width
                        val height = manager.defaultDisplay.height
                    } else {
                        // Each value is used as a Double, so it must arrive from Dart as a double.
                        val minHeight = call.argument<Double>("")
                        val maxHeight = call.argument<Double>("")
                        val flatMinHeight = call.argument<Double>("width")
                        val flatMaxHeight = call.argument<Double>("height")
                        val flatMinMinHeight = call.argument<Double>("minHeight")

                        UiUtils.dpToPx(
                            minHeight?.toFloat() ?: 0f,
                            naviHandler.mainActivity?.applicationContext
                        )
                        UiUtils.dpToPx(
                            maxHeight?.toFloat() ?: 0f,
                            naviHandler.mainActivity?.applicationContext
                        )
                        UiUtils.dpToPx(
                            flatMinHeight?.toFloat() ?: 0f,
                            naviHandler.mainActivity?.applicationContext
                        )
                        UiUtils.dpToPx(
                            flatMaxHeight?.toFloat() ?: 0f,
                            naviHandler.mainActivity?.applicationContext
                        )

                    }
                }
                else -> {
                    // 実装していないメソッドが呼ばれた場合
                    result.notImplemented();
                }
            }
        }
    }
}
