/*
 * Receives My Car panel calls from the Flutter side through NativeTopApi and turns them into
 * screens on the host MainActivity. Most handlers keep one order: return if there is no activity,
 * send a click log, collapse the top bottom sheet with
 * NaviFragments.setTopBottomSheetState(false), then configure the shared web view with
 * setupWebView and show COMMON_WEB_VIEW, show another fragment, or open a URL. Panel callbacks log
 * the open event and hide or restore the home register chip. An accident contact with a phone
 * number gets a three-button dialog whose copy and dial actions run in the companion helpers.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.NaviFragments
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.ThreeButtonsDialog
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.ClickLogMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.ContactUrlMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.NativeTopApi
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.OnPanelOpenMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.OpenNotifyUrlMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.ParkingStateMessage
import jp.co.weltalin.android.apps.navi.ui.view.HomeRegisterToolChip
import app.login2.LoginLauncher
import app.navi.history.NaviController

/**
 * Each call that touches the activity skips its work when activity is null.
 */
class FlutterMyCarHandler(private val activity: MainActivity?) : NativeTopApi {

    override fun sendClickLog(clickLogMessage: ClickLogMessage?) {
        // Forwards sec, slk and pos unchanged, passing null fields as nulls; nothing is sent when
        // the activity or its actionLogger is null.
        activity?.actionLogger?.apply {
            sendClickWithLabel("", clickLogMessage?.sec, clickLogMessage?.slk, clickLogMessage?.pos)
        }
    }

    /**
     * マイカー登録ボタンの処理を行う。
     */
    override fun registerMyCar() {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        // Logged-in users get the registration page in the web view; unlike showMyCarRegisterPage,
        // this path passes a null title and leaves the top bottom sheet as it is.
        if (activity.isLoggedIn()) {
            // ログイン状態の場合はマイカー登録ページを表示
            activity.apply {
                setupWebView(WebViewType.STANDARD, 0, null, "https://garage.example/?from=navi&key=regist&navi_posi=bottomsheet")
                showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
            }
        } else {
            // ログイン状態でない場合はログイン認証ページへ誘導
            LoginLauncher().launchSsoLogin(activity)
        }
    }

    override fun showMyCarRegisterPage() {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        // Collapses the top bottom sheet before switching screens; every handler from here through
        // showEditMyCarInspection does the same.
        NaviFragments.setTopBottomSheetState(false)
        activity.apply {
            // setupWebView runs before showFragment so the web view fragment is shown with this
            // title and URL.
            setupWebView(WebViewType.STANDARD, 0, activity.getString(R.string.common_titlebar_title_web), "https://garage.example/?from=navi&key=regist&navi_posi=bottomsheet")
            showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
        }
    }

    override fun showMyCarCoupon(contactUrlMessage: ContactUrlMessage?) {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        activity.apply {
            // The URL comes from the Flutter message; a null message passes a null URL to
            // setupWebView.
            setupWebView(WebViewType.STANDARD, 0, activity.getString(R.string.common_titlebar_title_web), contactUrlMessage?.url)
            showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
        }
    }

    override fun openCampaignUrl(contactUrlMessage: ContactUrlMessage?) {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        // Without a URL only the log and the sheet collapse happen; a URL goes to openExternalUrl
        // rather than the in-app web view.
        contactUrlMessage?.url?.also {
            activity.openExternalUrl(it)
        }
    }

    override fun showMyGarage() {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        // Shows the MY_GARAGE fragment directly, with no web view setup.
        activity.showFragment(UIFragmentManager.UIFragmentType.MY_GARAGE)
    }

    override fun showMyCarAccidentContactCall(contactUrlMessage: ContactUrlMessage?) {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "mycinsnm", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        // A null message gives a null number here, which takes the web view branch below.
        val phoneNumber = contactUrlMessage?.accidentContact

        // 事故時連絡先がない場合はWebViewを開く
        if (phoneNumber.isNullOrEmpty()) {
            activity.apply {
                // WebViewを開く
                setupWebView(WebViewType.STANDARD, 0, getString(R.string.common_titlebar_title_web), contactUrlMessage?.url)
                showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
            }
            return
        }

        // ダイアログ表示する
        showPhoneDialog(activity, phoneNumber)
    }

    override fun showEditMyCarImage(contactUrlMessage: ContactUrlMessage?) {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        activity.apply {
            // The image, insurance, oil and inspection edits share this body and differ only in
            // the click-log label; each opens the message URL under the common web title.
            setupWebView(WebViewType.STANDARD, 0, activity.getString(R.string.common_titlebar_title_web), contactUrlMessage?.url)
            showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
        }
    }

    override fun showEditMyCarInsurance(contactUrlMessage: ContactUrlMessage?) {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "mycinsdt", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        activity.apply {
            setupWebView(WebViewType.STANDARD, 0, activity.getString(R.string.common_titlebar_title_web), contactUrlMessage?.url)
            showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
        }
    }

    override fun showEditMyCarOil(contactUrlMessage: ContactUrlMessage?) {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        activity.apply {
            setupWebView(WebViewType.STANDARD, 0, activity.getString(R.string.common_titlebar_title_web), contactUrlMessage?.url)
            showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
        }
    }

    override fun showEditMyCarInspection(contactUrlMessage: ContactUrlMessage?) {
        if (activity == null) return
        activity.actionLogger.apply {
            sendClickWithLabel("", "", "", "")
        }

        NaviFragments.setTopBottomSheetState(false)
        activity.apply {
            setupWebView(WebViewType.STANDARD, 0, activity.getString(R.string.common_titlebar_title_web), contactUrlMessage?.url)
            showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
        }
    }

    override fun getParkingState(): ParkingStateMessage {
        // Read from the NaviController singleton at call time; it does not use the activity, so it
        // answers even when activity is null.
        return ParkingStateMessage().apply { setIsParking(NaviController.instance.isParkingInfoRegistered()) }
    }

    override fun openOrbisDescriptionScreen() {
        TODO("Not yet implemented")
    }

    override fun openNotifyUrl(openNotifyUrlMessage: OpenNotifyUrlMessage?) {
        if (activity == null) return
        // The event is sent before anything else, even when the message or its URL is null.
        activity.actionLogger.sendEvent("bottom_sheet_notify_link", hashMapOf("event" to "click"))

        NaviFragments.setTopBottomSheetState(false)
        openNotifyUrlMessage?.apply {
            url?.also {
                if (it.startsWith("https://")) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                } else {
                    openUrlInBrowser(it)
                }
            }
        }
    }

    // MainActivityにURLを渡して開く
    private fun openUrlInBrowser(url: String) {
        if (activity != null) {
            // Explicit intent to MainActivity itself, carrying the URL as data with ACTION_VIEW,
            // so MainActivity's own intent handling decides what to do with it.
            val intent = Intent(activity, MainActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        }
    }

    override fun onPanelOpen(onPanelOpenMessage: OnPanelOpenMessage?) {
        if (activity == null) return
        // 登録有無を送る
        if (onPanelOpenMessage?.isRegistered == true) {
            activity.actionLogger.sendEvent("bottom_sheet_open", hashMapOf("" to "registered", "type" to "myc_registered"))
        } else {
            activity.actionLogger.sendEvent("bottom_sheet_open", hashMapOf("" to "unregistered", "type" to "myc_unregistered"))
        }
    }

    override fun onPanelBeginOpen() {
        // Hides the register chip as soon as the panel starts opening; onPanelClose decides
        // whether it comes back.
        activity?.findViewById<HomeRegisterToolChip>(R.id.home_register_tool_chip)?.apply {
            visibility = View.GONE
        }
    }

    override fun onPanelClose() {
        if (activity == null) return
        activity.findViewById<HomeRegisterToolChip>(R.id.home_register_tool_chip).apply {
            // Each failed check returns from onPanelClose itself and leaves the chip as it was; it
            // becomes visible only when the bubble should show, the snack bar has been shown, the
            // device check has finished and the activity neither suppresses nor blocks the chip.
            if (!shouldShowRegisterBubble()) return
            if (!showedSnackBar) return
            if (!deviceCheckCompleted) return
            if (activity.isRegisterChipSuppressed()) return
            if (activity.isRegisterChipBlocked()) return
            visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Puts the number on the system clipboard as a plain-text clip, replacing the current
         * primary clip.
         */
        private fun copyPhoneNumber(activity: MainActivity, phoneNumber: String, view: View) {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", phoneNumber))
        }

        private fun dialPhoneNumber(activity: MainActivity, phoneNumber: String, view: View) {
            // ACTION_DIAL opens a dialer with the number and leaves placing the call to the user.
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("" + phoneNumber)))
        }
    }

    /**
     * Puts the number into the dialog message and passes the copy and dial listeners after a null
     * one; the dialog is shown only if ThreeButtonsDialog has created it.
     */
    private fun showPhoneDialog(activity: MainActivity, phoneNumber: String) {
        ThreeButtonsDialog(activity).apply {
            val copyListener = View.OnClickListener { v -> copyPhoneNumber(activity, phoneNumber, v) }
            val dialListener = View.OnClickListener { v -> dialPhoneNumber(activity, phoneNumber, v) }
            setDialogBase(
                1,
                activity.getString(R.string.my_garage_accident_contact_dial, phoneNumber),
                activity.getString(R.string.my_garage_accident_contact_btn_copy),
                activity.getString(R.string.my_garage_accident_contact_btn_call),
                activity.getString(R.string.my_garage_accident_contact_btn_cancel),
                null, copyListener, dialListener
            )
            dialog?.show()
        }
    }
}
