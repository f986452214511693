/*
 * Singleton that turns navigation-menu, navigation-pause and reroute-alert actions into beacon
 * events and passes them to LogHelper.logEvent with one shared ActionLogger. initBeaconer must run
 * before any log call, because mBeaconer is lateinit and reading it earlier throws. Menu events
 * are gated by the enabled flag, and the pause event is gated only by a start time set through
 * setStartTime.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import java.util.Date
import java.util.HashMap
import jp.co.weltalin.android.apps.navi.MainActivity
import beacon2.ActionLogger
import beacon2.LogHelper

object BeaconLogger {

    private lateinit var mBeaconer: ActionLogger
    /**
     * Epoch milliseconds; 0 means no start has been recorded.
     */
    private var startTime: Long = 0
    private var enabled = true

    fun initBeaconer(mainActivity: MainActivity) {
        mBeaconer = LogHelper.newLogger(mainActivity, "", mainActivity.logParams)
    }

    fun logNavimenuClose(isOnTap: Boolean) {
        // While disabled the event is skipped; FlutterWidgetHandler.setBottomSheetAction sets the
        // flag back to true after each menu event.
        if (!enabled) return
        val params = HashMap<String, String>()
        params["nm_close"] = if (isOnTap) "" else "flick"
        LogHelper.logEvent(mBeaconer, "NavimenuClose", params)
    }

    fun logNavimenuOpen(isOnTap: Boolean) {
        if (!enabled) return
        val params = HashMap<String, String>()
        params["nm_open"] = if (isOnTap) "" else "flick"
        LogHelper.logEvent(mBeaconer, "NavimenuOpen", params)
    }

    fun logNavigationPause(pEnd: Date) {
        // 計測開始時間が設定されていない場合は何もしない
        if (startTime == 0L) return

        // 開始時刻からの経過時間を算出
        val params = HashMap<String, String>()
        // Both times are cut to whole seconds before subtracting, e.g. start 10 500 ms and end 12
        // 400 ms give 10 and 12, so timediff is 2.
        val p_start = startTime / 1000
        val p_end = pEnd.time / 1000
        val timediff = p_end - p_start

        params["p_start"] = p_start.toString()
        params["p_end"] = p_end.toString()
        params["timediff"] = timediff.toString()
        LogHelper.logEvent(mBeaconer, "NavigationPause", params)
    }

    /**
     * Logged whatever the enabled flag says.
     */
    fun logRerouteAlert(z: Boolean) {
        val params = HashMap<String, String>()
        params[""] = z.toString()
        LogHelper.logEvent(mBeaconer, "RerouteAlert", params)
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
