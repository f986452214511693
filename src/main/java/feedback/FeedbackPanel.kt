/*
 * Runs the post-drive feedback panel as a process-wide singleton whose state (root view, activity,
 * logger, bottom bar, trip id, dialog, rating) lives in object fields. bind must run first: it
 * fills the lateinit fields, creates the logger, wires the bottom bar and the five rating icons of
 * either the EV or the standard layout, then lets initFeedbackVisibility decide what is shown. A
 * rating click swaps the option layouts for an OK or NG result view and logs the rating. The
 * bottom-bar buttons stop navigation, switch fragment, ask OnNaviService to stop and dismiss any
 * dialog.
 */
package feedback

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import beacon2.ActionLogger
import beacon2.LogHelper
import app.domain.DomainRegistry
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.OnNaviService
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.insurance.InsuranceFromParamManager
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar
import jp.co.weltalin.android.apps.navi.ui.components.ClickableIcon
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton
import app.navi.history.NaviController

/**
 * フィードバック(走行後評価)UI
 */
object FeedbackPanel {

    /**
     * Label for the route-guide click log, sent when a logger is created through initBeaconer and
     * when the support page is opened.
     */
    private const val FEEDBACK_ROUTE_GUIDE = "route_guide"

    /**
     * Only callers assign it; sendFeedbackLog sends its current value as tripid without checking
     * it.
     */
    var tripId: String = ""
    /**
     * When non-null the panel runs in dialog mode: initFeedbackVisibility shows the ele layout, a
     * rating makes the dialog non-cancelable, and every exit path dismisses it.
     */
    var dialog: Dialog? = null

    // ユーザー評価値 (1〜5、未評価は -1)
    @JvmStatic
    var userFb = -1

    /**
     * Set by bind before its null check on the activity, so getView can return a view even when
     * bind returned null.
     */
    private lateinit var rootView: View
    private lateinit var buttonBottomBar: ButtonBottomBar

    lateinit var mainActivity: MainActivity
    private lateinit var beaconer: ActionLogger

    /**
     * Uses the lateinit check so callers get null before bind instead of an exception.
     */
    fun getView(): View? = if (::rootView.isInitialized) rootView else null

    private fun sendRouteGuideLog() {
        beaconer.sendClickWithLabel("", FEEDBACK_ROUTE_GUIDE, "", "0")
    }

    /**
     * Replaces the logger with one built from the activity's log params and logs a route-guide
     * click at once; it does not set mainActivity, so the view methods still need bind.
     */
    @JvmStatic
    fun initBeaconer(mainActivity: MainActivity) {
        beaconer = LogHelper.newLogger(
            mainActivity,
            "",
            mainActivity.logParams
        )
        sendRouteGuideLog()
    }

    private fun sendFeedbackLog(userFb: Int) {
        val parameters = HashMap<String?, String?>()
        // Example: -1 gives userfb 0 and fbpane false; 0 gives userfb 0 and fbpane true; 4 gives
        // userfb 4 and fbpane true.
        parameters["userfb"] = if (1 <= userFb) {
            userFb.toString()
        } else {
            "0"
        }
        parameters["tripid"] = tripId

        parameters["fbpane"] = if (userFb >= 0) {
            true.toString()
        } else {
            false.toString()
        }
        LogHelper.logEvent(beaconer, "NavigationFb", parameters)
        // Resets the field, not the parameter, so a later resumeFeedbackLog logs the unrated state
        // unless something sets userFb again.
        this.userFb = -1
    }

    /**
     * Rebuilds the logger from the given activity, then logs whatever the userFb field holds,
     * which also resets it to -1.
     */
    @JvmStatic
    fun resumeFeedbackLog(mainActivity: MainActivity) {
        beaconer = LogHelper.newLogger(
            mainActivity,
            "",
            mainActivity.logParams
        )
        sendFeedbackLog(userFb)
    }

    /**
     * 現在の状態、評価値に応じたフィードバック画面を表示する。
     * @param userFb ユーザー評価値
     */
    private fun updateFeedbackState(userFb: Int) {
        // Both rating layouts are hidden first, so the result view replaces whichever one
        // initFeedbackVisibility showed.
        rootView.findViewById<RelativeLayout>(R.id.route_guide_option).visibility = View.GONE
        rootView.findViewById<RelativeLayout>(R.id.route_guide_ele_option).visibility = View.GONE

        // Ratings 1 and 2 lead to the NG view, whose form button opens the support page; 3 to 5
        // show the OK view. Example: 2 gives NG, 3 gives OK.
        if (userFb <= 2) {
            val ngLayout = rootView.findViewById<RelativeLayout>(R.id.route_guide_fb_ng)
            ngLayout.visibility = View.VISIBLE
            ngLayout.findViewById<SimpleButton>(R.id.route_guide_form).run {
                setOnClickListener {
                    openSupportPage(it)
                }
            }
        } else {
            rootView.findViewById<RelativeLayout>(R.id.route_guide_fb_ok).visibility = View.VISIBLE
        }

        // Only in dialog mode: the dialog stops being cancelable, so the user has to leave through
        // a button, and the select button gets the no-op listener.
        dialog?.run {
            setCancelable(false)
            rootView.findViewById<RelativeLayout>(R.id.route_guide_select_button).run {
                setOnClickListener {
                    onDialogButtonClick(it)
                }
            }
        }

        // ログ送信
        sendFeedbackLog(userFb)
    }

    /**
     * ユーザー評価フィードバックフォーム画面を表示する
     */
    private fun openSupportPage(view: View) {
        // Opens the page with whatever activity handles ACTION_VIEW for the URI, then stops
        // navigation, logs a route-guide click and dismisses any dialog.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://support.example/SccCarnavi/s/article/H000011814")
        )
        mainActivity.startActivity(intent)
        mainActivity.stopNavi()
        // ログ送信
        sendRouteGuideLog()
        dialog?.dismiss()
    }

    /**
     * フィードバック画面の表示可否を判定する。
     */
    private fun initFeedbackVisibility() {
        // Returns without changing anything if the activity has no application context.
        val applicationContext = mainActivity.applicationContext ?: return
        val naviController = NaviController(applicationContext)
        // Reset first, so the flag is true only when the standard layout is actually shown below.
        mainActivity.setFeedbackShowing(false)

        // Nothing is shown unless the analysis check passes and the run distance is at least 5000.
        // When the check fails, the left drive-record button is also disabled and loses its
        // listener, whatever bind set.
        if (naviController.isAnalyzeSatisfied()) {
            if (5000 <= naviController.getRunDistance()) {
                // Without a dialog, the standard layout and common_frag_cl are shown and the
                // activity is told the panel is showing; with one, the ele layout is shown and the
                // flag stays false.
                if (dialog == null) {
                    rootView.findViewById<RelativeLayout>(R.id.route_guide_option).visibility = View.VISIBLE
                    rootView.findViewById<RelativeLayout>(R.id.common_frag_cl).visibility = View.VISIBLE
                    mainActivity.setFeedbackShowing(true)
                } else {
                    rootView.findViewById<RelativeLayout>(R.id.route_guide_ele_option).visibility = View.VISIBLE
                }
            }
        } else {
            buttonBottomBar.findViewById<SimpleButton>(R.id.btnLeft).run {
                setDisable(0)
                setOnClickListener(null)
            }
        }
    }

    /**
     * Re-applies the bottom-bar spacing; it needs bind to have set buttonBottomBar and
     * mainActivity.
     */
    fun refresh() {
        adjustBottomBarSpacing()
    }

    private fun adjustBottomBarSpacing() {
        val buttonLayout = buttonBottomBar.findViewById<LinearLayout>(R.id.container_div)
        // Horizontal padding becomes margin_large on both sides, while top and bottom padding are
        // kept.
        val margin = mainActivity.resources.getDimensionPixelSize(R.dimen.margin_large)
        buttonLayout.setPadding(margin, buttonLayout.paddingTop, margin, buttonLayout.paddingBottom)

        val childCount = buttonLayout.childCount
        for (index in 0 until childCount) {
            val child = buttonLayout.getChildAt(index)
            // Only Space children are resized, to route_guide_button_width, and the buttons keep
            // their own widths; reassigning layoutParams makes the view apply the new width.
            if (child is Space) {
                val layoutParams = child.layoutParams
                layoutParams.width = mainActivity.resources.getDimensionPixelSize(R.dimen.route_guide_button_width)
                child.layoutParams = layoutParams
            }
        }
    }

    /**
     * Returns the root view on success, or null if no activity was given; in that case no
     * listeners are wired and mainActivity keeps any earlier value.
     */
    fun bind(rootView: View, mainActivity: MainActivity?, electricVehicle: Boolean): View? {
        this.rootView = rootView
        mainActivity ?: return null
        this.mainActivity = mainActivity
        beaconer = LogHelper.newLogger(
            mainActivity,
            "",
            mainActivity.logParams
        )
        buttonBottomBar = rootView.findViewById(R.id.route_guide_button_bar)

        // With drive recording off, the left button is disabled and gets no listener; otherwise it
        // stops navigation and opens the drive record screen.
        if (!DomainRegistry.getInstance().appSettings.naviSettings.driveRecordEnabled().get()) {
            buttonBottomBar.findViewById<SimpleButton>(R.id.btnLeft).setDisable(0)
        } else {
            buttonBottomBar.setOnLeftClickListener {
                onLeftClick(it)
            }
        }
        buttonBottomBar.setOnRightClickListener {
            onRightClick(it)
        }

        // Only the chosen layout's five icons get listeners, and each one passes its fixed rating
        // from 1 to 5 to updateFeedbackState.
        val layout = if (electricVehicle) {
            rootView.findViewById<RelativeLayout>(R.id.route_guide_ele_option)
        } else {
            rootView.findViewById<RelativeLayout>(R.id.route_guide_option)
        }

        layout.findViewById<ClickableIcon>(R.id.route_guide_fb_option1).setOnClickListener {
            onFbOption1Click(it)
        }
        layout.findViewById<ClickableIcon>(R.id.route_guide_fb_option2).setOnClickListener {
            onFbOption2Click(it)
        }
        layout.findViewById<ClickableIcon>(R.id.route_guide_fb_option3).setOnClickListener {
            onFbOption3Click(it)
        }
        layout.findViewById<ClickableIcon>(R.id.route_guide_fb_option4).setOnClickListener {
            onFbOption4Click(it)
        }
        layout.findViewById<ClickableIcon>(R.id.route_guide_fb_option5).setOnClickListener {
            onFbOption5Click(it)
        }

        // Runs after the wiring, so its removal of the left-button listener is not overwritten by
        // the setOnLeftClickListener above.
        initFeedbackVisibility()

        return rootView
    }

    private fun onLeftClick(it: View) {
        stopNaviForDriveRecord()
    }

    private fun onRightClick(it: View) {
        stopNaviToDefault()
    }

    private fun onFbOption1Click(view: View) {
        updateFeedbackState(1)
    }

    private fun onFbOption2Click(view: View) {
        updateFeedbackState(2)
    }

    private fun onFbOption3Click(view: View) {
        updateFeedbackState(3)
    }

    private fun onFbOption4Click(view: View) {
        updateFeedbackState(4)
    }

    private fun onFbOption5Click(view: View) {
        updateFeedbackState(5)
    }

    // 何もしない(クリックを受け止めるだけ)
    private fun onDialogButtonClick(view: View) {}

    /**
     * 走行記録ボタン押下時のイベント
     * ガイドを終了、走行記録画面に遷移する
     */
    private fun stopNaviForDriveRecord() {
        // ナビ停止
        mainActivity.stopNavi()
        // The insurance origin parameter is set before the switch to the drive-record fragment.
        InsuranceFromParamManager.setParam(InsuranceFromParamManager.InsuranceFromParam.DRIVE_RECORD_FROM_DIALOG)
        mainActivity.changeUIFragment(UIFragmentManager.UIFragmentType.DRIVE_RECORD)
        // ナビサービス停止
        val intent = Intent(mainActivity, OnNaviService::class.java)
        // The service is started with send=stop_navi rather than stopped, so it receives the
        // request as a start command.
        intent.putExtra("send", "stop_navi")
        mainActivity.startService(intent)
        dialog?.dismiss()
    }

    /**
     * トップ画面ボタン押下時のイベント
     * ガイドを終了、トップ画面に遷移する
     */
    private fun stopNaviToDefault() {
        // ナビ停止
        mainActivity.stopNavi()
        // Same sequence as stopNaviForDriveRecord but without the insurance parameter, returning
        // to the default start fragment.
        mainActivity.changeUIFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE)
        // ナビサービス停止
        val intent = Intent(mainActivity, OnNaviService::class.java)
        intent.putExtra("send", "stop_navi")
        mainActivity.startService(intent)
        dialog?.dismiss()
    }
}
