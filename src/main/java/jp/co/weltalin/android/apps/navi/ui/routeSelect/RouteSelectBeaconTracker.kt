/*
 * Collects how the user works the route selection screen and reports it as beacon events through
 * ActionLogger and LogHelper. Callers raise the counters and set the route set as the user acts,
 * then sendSummary posts five summary events and puts each value back to its default. Dialog,
 * snackbar and detail-button events are sent at once instead. All state sits in one shared object,
 * so every caller reads and changes the same counters.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect

import beacon2.ActionLogger
import beacon2.LogHelper

object RouteSelectBeaconTracker {
    /** The tracker as its Java callers reach it (RouteSelectBeaconTracker.instance). */
    @JvmField
    val instance: RouteSelectBeaconTracker = this

    private const val LABEL_SWITCH_EVENT = "label_switch"
    private const val ROUTE_SWITCH_EVENT = "route_switch"
    private const val ROOT_SET_EVENT = "root_set"
    private const val ROOT_SELECT_EVENT = "root_select"
    private const val DETAIL_DISPLAY_EVENT = "detail_display"
    private const val DIALOG_OPEN_EVENT = "dialog_open"
    private const val DIALOG_CLOSE_EVENT = "dialog_close"
    private const val SNACKBAR_OPEN_EVENT = "snackbar_open"
    private const val SNACKBAR_CLOSE_EVENT = "snackbar_close"

    private const val SWITCH_KEY = "switch"
    private const val SET_KEY = "set"
    private const val DISPLAY_KEY = "display"
    private const val OPEN_KEY = "open"
    private const val CLOSE_KEY = "close"

    /**
     * Reported as the root_select value; it starts at 1 and returns to 1 after sendSummary or
     * after a reset with no pending detail click.
     */
    var rootSelect: Int = 1

    private var routeSet = "recommend"
    private var labelSwitchCount = 0
    private var routeSwitchCount = 0
    private var detailDisplayCount = 0
    /**
     * Set by onDetailClicked; the next reset then keeps every counter and only clears this flag,
     * so a second reset is needed to restore the defaults.
     */
    private var hasPendingClick = false

    fun countLabelSwitch() {
        labelSwitchCount++
    }

    fun countRouteSwitch() {
        routeSwitchCount++
    }

    fun setRouteSet(routeSet: String) {
        this.routeSet = routeSet
    }

    fun onDetailClicked(beaconer: ActionLogger) {
        detailDisplayCount++
        hasPendingClick = true
        // The click is logged at once, while the detailDisplayCount just raised waits for
        // sendSummary.
        sendDetailButton(beaconer)
    }

    /**
     * Example: after onDetailClicked, a first reset leaves a labelSwitchCount of 3 as it is; a
     * second reset sets it to 0.
     */
    fun reset() {
        if (!hasPendingClick) {
            labelSwitchCount = 0
            routeSwitchCount = 0
            routeSet = "recommend"
            rootSelect = 1
            detailDisplayCount = 0
        }
        hasPendingClick = false
    }

    fun sendDialogClose(beaconer: ActionLogger, closeType: String) {
        LogHelper.logEvent(beaconer, DIALOG_CLOSE_EVENT, hashMapOf(CLOSE_KEY to closeType))
    }

    fun sendDialogOpen(beaconer: ActionLogger, openType: String) {
        LogHelper.logEvent(beaconer, DIALOG_OPEN_EVENT, hashMapOf(OPEN_KEY to openType))
    }

    fun sendSnackbarClose(beaconer: ActionLogger, closeType: String) {
        LogHelper.logEvent(beaconer, SNACKBAR_CLOSE_EVENT, hashMapOf(CLOSE_KEY to closeType))
    }

    fun sendSnackbarOpen(beaconer: ActionLogger) {
        // The open value is always the fixed "open"; no caller value is taken.
        LogHelper.logEvent(beaconer, SNACKBAR_OPEN_EVENT, hashMapOf(OPEN_KEY to "open"))
    }

    /**
     * Each send reads its value before resetting it, so a second call right after the first
     * reports 0, 0, recommend, 1 and 0, in this order.
     */
    fun sendSummary(beaconer: ActionLogger) {
        sendLabelSwitch(beaconer)
        sendRouteSwitch(beaconer)
        sendRootSet(beaconer)
        sendRootSelect(beaconer)
        sendDetailDisplay(beaconer)
    }

    private fun sendDetailButton(beaconer: ActionLogger) {
        beaconer.sendClickWithLabel("", "route_list", "detail_btn", "0")
    }

    private fun sendDetailDisplay(beaconer: ActionLogger) {
        LogHelper.logEvent(beaconer, DETAIL_DISPLAY_EVENT, hashMapOf(DISPLAY_KEY to detailDisplayCount.toString()))
        detailDisplayCount = 0
    }

    private fun sendLabelSwitch(beaconer: ActionLogger) {
        LogHelper.logEvent(beaconer, LABEL_SWITCH_EVENT, hashMapOf(SWITCH_KEY to labelSwitchCount.toString()))
        labelSwitchCount = 0
    }

    private fun sendRootSelect(beaconer: ActionLogger) {
        LogHelper.logEvent(beaconer, ROOT_SELECT_EVENT, hashMapOf(SET_KEY to rootSelect.toString()))
        rootSelect = 1
    }

    private fun sendRootSet(beaconer: ActionLogger) {
        LogHelper.logEvent(beaconer, ROOT_SET_EVENT, hashMapOf(SET_KEY to routeSet))
        routeSet = "recommend"
    }

    private fun sendRouteSwitch(beaconer: ActionLogger) {
        LogHelper.logEvent(beaconer, ROUTE_SWITCH_EVENT, hashMapOf(SWITCH_KEY to routeSwitchCount.toString()))
        routeSwitchCount = 0
    }
}
