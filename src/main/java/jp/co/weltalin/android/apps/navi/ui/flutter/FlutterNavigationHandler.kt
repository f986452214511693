/*
 * Serves My Garage calls from Flutter through NativeMyGarageApi: it forwards click and event logs
 * to the activity's actionLogger, opens fragments and web pages, and handles accident contacts.
 * showWebView checks whether a page needs login, and a logged-out user gets a two-button confirm
 * dialog whose right button starts SSO login and whose left button only dismisses. Accident
 * contacts use the same phone dialog, clipboard copy and dial helpers as the My Car handler, and
 * fall back to the contact URL when no number is given.
 */
package jp.co.weltalin.android.apps.navi.ui.flutter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog
import jp.co.weltalin.android.apps.navi.ui.components.ThreeButtonsDialog
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.MyGarageClickLogMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.MyGarageContactUrlMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.NativeMyGarageApi
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.SendEventLogMessage
import jp.co.weltalin.android.apps.navi.ui.flutter.PigeonMessages.ShowWebViewMessage
import app.login2.LoginLauncher

class FlutterNavigationHandler(private val activity: MainActivity?) : NativeMyGarageApi {

    override fun sendClickLog(myGarageClickLogMessage: MyGarageClickLogMessage?) {
        val beaconLogger = activity?.actionLogger
        beaconLogger?.sendClickWithLabel("", myGarageClickLogMessage?.sec, myGarageClickLogMessage?.slk, myGarageClickLogMessage?.pos)
    }

    override fun sendEventLog(sendEventLogMessage: SendEventLogMessage?) {
        // A null message is dropped; otherwise the event name and a String-only copy of its data
        // go to sendEvent, and nothing is sent if the activity or logger is null.
        sendEventLogMessage ?: return
        activity?.actionLogger?.sendEvent(sendEventLogMessage.eventName, toStringMap(sendEventLogMessage.data))
    }

    // Any to Stringの変換
    private fun toStringMap(map: HashMap<Any, Any>): HashMap<String, String> {
        // Keeps only entries whose key and value are both Strings and drops the rest without
        // notice; e.g. {"a": "x", "n": 1} becomes {"a": "x"}, and an empty map gives an empty map.
        val result = HashMap<String, String>()
        for (key in map.keys) {
            if (key is String && map[key] is String) {
                result[key] = map[key] as String
            }
        }
        return result
    }

    override fun showWebView(showWebViewMessage: ShowWebViewMessage?) {
        if (activity == null) return
        // The login dialog appears only when isNeedLogin is exactly true and the user is logged
        // out; a null message falls to the web view branch with a null title and URL.
        if (showWebViewMessage?.isNeedLogin == true && !activity.isLoggedIn()) {
            // ログインが必要な場合はログインダイアログを表示
            showWebViewMessage.title.also { title ->
                showConfirmDialog(activity, title)
            }
        } else {
            activity.apply {
                // WebViewを開く
                setupWebView(WebViewType.STANDARD, 0, showWebViewMessage?.title, showWebViewMessage?.url)
                showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
            }
        }
    }

    override fun showDriveLog() {
        // Opens DRIVE_RECORD directly, with no click log; nothing happens when activity is null.
        activity?.showFragment(UIFragmentManager.UIFragmentType.DRIVE_RECORD)
    }

    override fun showSettings() {
        activity?.showFragment(UIFragmentManager.UIFragmentType.CONFIG)
    }

    override fun showMyCarAccidentContactCall(myGarageContactUrlMessage: MyGarageContactUrlMessage?) {
        if (activity == null) return
        // A null message gives a null number and takes the web view branch; unlike the My Car
        // version, this path sends no click log and does not collapse the bottom sheet.
        val phoneNumber = myGarageContactUrlMessage?.accidentContact

        // 事故時連絡先がない場合はWebViewを開く
        if (phoneNumber.isNullOrEmpty()) {
            activity.apply {
                // WebViewを開く
                setupWebView(WebViewType.STANDARD, 0, getString(R.string.common_titlebar_title_web), myGarageContactUrlMessage?.url)
                showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
            }
            return
        }

        // ダイアログ表示する
        showPhoneDialog(activity, phoneNumber)
    }

    companion object {
        // ログイン画面へ遷移
        private fun onConfirmClick(activity: MainActivity, loginDialog: SimpleDialog, view: View) {
            // Both steps run on the right-button tap: SSO login is launched first, then the dialog
            // is dismissed.
            LoginLauncher().launchSsoLogin(activity)
            loginDialog.dismiss()
        }

        // 何もしずダイアログを閉じる
        private fun onCancelClick(loginDialog: SimpleDialog, view: View) {
            loginDialog.dismiss()
        }

        private fun copyPhoneNumber(activity: MainActivity, phoneNumber: String, view: View) {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", phoneNumber))
        }

        private fun dialPhoneNumber(activity: MainActivity, phoneNumber: String, view: View) {
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("" + phoneNumber)))
        }
    }

    /**
     * Same dialog layout as the My Car handler: the number goes into the message text, and the
     * copy and dial listeners follow a null listener slot.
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

    private fun showConfirmDialog(activity: MainActivity, title: String) {
        // The message is the page title followed directly by the confirm-login text, with nothing
        // between them.
        val message = StringBuffer(title).append(activity.resources.getString(R.string.nsmessage_confirm_login))

        val loginDialog = SimpleDialog(activity)
        loginDialog.setPattern(1)
        loginDialog.setTitleText(message.toString())
        loginDialog.setRightButtonText(activity.resources.getString(R.string.service_login))
        loginDialog.setLeftButtonText(activity.resources.getString(R.string.dialog_cancel))
        // Right button logs in and left button cancels, and both dismiss the dialog; it is shown
        // through the activity's support fragment manager with no tag.
        loginDialog.setOnRightClickListener { v -> onConfirmClick(activity, loginDialog, v) }
        loginDialog.setOnLeftClickListener { v -> onCancelClick(loginDialog, v) }
        loginDialog.show(activity.supportFragmentManager, null)
    }
}
