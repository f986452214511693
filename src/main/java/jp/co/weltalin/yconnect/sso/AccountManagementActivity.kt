/*
 * Shows whether FIDO sign-in is set up for the current account and lets the user register, open
 * the device pages or open help. On a fresh start it launches a FIDO sign check. The result picks
 * one of three display states, and each state updates the register button, the status text,
 * settingStatus and a page-view event. The register, refresh-token, device-list and
 * device-management flows run through startActivityForResult with codes 100–104, and
 * onActivityResult routes their results. Dialogs carry codes 200–207, which onPositiveClick and
 * onCancelled route. settingStatus survives recreation, and the login id taken at start is
 * compared on exit to report a login change.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.customtabs.CustomTabsHelper
import app.network2.NetworkUtils
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltLinkData
import jp.co.weltalin.yconnect.core.ult.YConnectUlt
import jp.co.weltalin.yconnect.sdk.R
import jp.co.weltalin.yconnect.sso.fido.FidoErrorDialogs
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterActivity
import jp.co.weltalin.yconnect.sso.fido.FidoRegisterException
import jp.co.weltalin.yconnect.sso.fido.FidoSignActivity
import jp.co.weltalin.yconnect.sso.fido.FidoSignException

class AccountManagementActivity : FragmentActivity(R.layout.activity_account_management), ErrorDialogFragment.ErrorDialogListener {
    /**
     * Login id read in onPostCreate; finishWithLoginChanged compares it with the current id.
     */
    private var loginStatusAtStart: String? = null
    private val loginManager: YJLoginManager
    /**
     * Last drawn state; stays null until a show*State method runs, and is written to the
     * saved-instance bundle.
     */
    private var settingStatus: SettingStatus? = null
    /**
     * Dialog code 203: its positive button reruns startFidoSign, so the status is re-checked after
     * the user returns from a device page.
     */
    private fun showSettingsUpdateDialog() {
        ErrorDialogFragment.show(
            supportFragmentManager,
            TAG,
            ErrorDialogFragment.ErrorDialogConfig(
                203,
                "「はい」を押すと、最新の設定状態が表示されます。",
                "設定を更新しますか？",
                "はい",
                "いいえ"
            )
        )
    }

    /**
     * Request code 103; only a RESULT_OK return makes onActivityResult retry registration.
     */
    private fun startRefreshTokenIssue() {
        startActivityForResult(
            IssueRefreshTokenActivity.createIntent(
                applicationContext,
                null,
                true,
                false,
                "login"
            ), 103
        )
    }

    /**
     * Request code 101; onActivityResult parses the result into a LoginResult and maps it to a
     * state or an error dialog.
     */
    private fun startFidoRegister() {
        startActivityForResult(
            FidoRegisterActivity.createIntent(applicationContext, null, true),
            101
        )
    }

    /**
     * Reached from the positive button of dialog 204; coming back with RESULT_CANCELED under code
     * 104 offers the refresh dialog.
     */
    private fun openAuthDeviceManage() {
        startActivityForResult(
            ChromeCustomTabsActivity.createIntent(
                application,
                "https://account.edit.weltalin.co.jp/manage_auth_device"
            ), 104
        )
    }

    /**
     * Request code 102; called on a fresh start and from dialog 203, and its result decides which
     * of the three states is drawn.
     */
    private fun startFidoSign() {
        startActivityForResult(
            FidoSignActivity.createIntent(applicationContext, null, true),
            102
        )
    }

    private fun onDeviceListClick(view: View) {
        checkRepeate(view)
        // The click event is sent before the network check, so it is recorded even when the page
        // does not open.
        sendLinkUltEvent(deviceListUlt)
        if (!NetworkUtils.isNetworkConnected(applicationContext)) {
            // Dialog code 201 has no branch of its own in onPositiveClick, so it only informs the
            // user.
            FidoErrorDialogs.showNetworkError(supportFragmentManager, TAG, 201)
            return
        }
        startActivityForResult(
            AccountManagementWebActivity.createIntent(applicationContext),
            100
        )
    }

    private fun onHelpClick(view: View) {
        checkRepeate(view)
        sendLinkUltEvent(helpUlt)
        // No network check here; the help page opens outside this app through openUrl.
        openUrl("https://support.yahoo-net.jp/SccLogin/s/article/H000008597")
    }

    private fun onRegisterClick(view: View) {
        checkRepeate(view)
        sendLinkUltEvent(registerUlt)
        if (!NetworkUtils.isNetworkConnected(applicationContext)) {
            FidoErrorDialogs.showNetworkError(supportFragmentManager, TAG, 201)
            return
        }
        startFidoRegister()
    }

    /**
     * Only sets the result; callers call finish themselves when needed. The flag is true whenever
     * the two ids differ, including when exactly one of them is null.
     */
    private fun finishWithLoginChanged() {
        val isChangedLoginStatus = loginStatusAtStart != loginManager.getCurrentYid(applicationContext)
        val intent = Intent()
        intent.putExtra("jp.co.weltalin.yconnect.EXTRA_IS_CHANGED_LOGIN_STATUS", isChangedLoginStatus)
        setResult(RESULT_OK, intent)
    }

    override fun onPositiveClick(errorDialogFragment: ErrorDialogFragment) {
        super.onPositiveClick(errorDialogFragment)
        // Routes by dialog code: 203 signs again, 202 (biometrics unavailable after a sign check)
        // returns the result and closes, and 204 opens device management. Other codes do nothing
        // beyond the base call.
        when (errorDialogFragment.errorDialogConfig.requestCode) {
            203 -> startFidoSign()
            202 -> {
                finishWithLoginChanged()
                finish()
            }
            204 -> openAuthDeviceManage()
            else -> {
            }
        }
    }

    override fun onNegativeClick(dialog: ErrorDialogFragment) {
        super.onNegativeClick(dialog)
    }

    private fun showRegisteredState() {
        val button = findViewById<Button>(R.id.register_button)!!
        // Hidden because setup is done; sendUltPageView also leaves the register link out for this
        // page name.
        button.visibility = View.GONE
        val status = findViewById<TextView>(R.id.setting_status_text)!!
        status.text = "設定済み"
        sendUltPageView("account_management_registered")
        settingStatus = SettingStatus.REGISTERED
    }

    private fun showUnregisteredState() {
        val button = findViewById<Button>(R.id.register_button)!!
        // Register button shown again so the user can set up.
        button.visibility = View.VISIBLE
        val status = findViewById<TextView>(R.id.setting_status_text)!!
        status.text = "未設定"
        sendUltPageView("account_management_unregistered")
        settingStatus = SettingStatus.UNREGISTERED
    }

    private fun showFailedState() {
        val button = findViewById<Button>(R.id.register_button)!!
        // Register button stays available after a failed sign check so the user can register
        // again.
        button.visibility = View.VISIBLE
        val status = findViewById<TextView>(R.id.setting_status_text)!!
        status.text = "認証失敗"
        sendUltPageView("account_management_failed")
        settingStatus = SettingStatus.FAILURE
    }

    // Disables the view for one second to ignore repeated taps
    fun checkRepeate(view: View) {
        view.isEnabled = false
        Handler().postDelayed({ view.isEnabled = true }, 1000)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Device list (100) and device management (104) only prompt for a refresh when they
            // come back canceled; other result codes are ignored.
            100, 104 -> if (resultCode == RESULT_CANCELED) {
                showSettingsUpdateDialog()
            }
            101 -> {
                val result = LoginResult.parseResult(data)
                // A missing or unparsable registration result is treated as a retriable
                // registration error.
                if (result == null) {
                    FidoErrorDialogs.showRegisterRetry(supportFragmentManager, TAG, 200)
                    return
                }
                if (result is LoginResult.Success) {
                    showRegisteredState()
                    return
                }
                if (result is LoginResult.Failure) {
                    val error = result.error
                    if (error is FidoRegisterException) {
                        // Registration needs a login first: a refresh token is issued under code
                        // 103, and its success calls startFidoRegister again.
                        if (error.isLoginRequired()) {
                            startRefreshTokenIssue()
                            return
                        }
                        // An already-completed registration is shown the same way as a fresh
                        // success.
                        if (error.isAlreadyCompleted()) {
                            showRegisteredState()
                            return
                        }
                        // A user cancel leaves the screen unchanged.
                        if (error.isCancel()) {
                            return
                        }
                        // The first matching check wins. A no-biometrics-prompt error leads to
                        // dialog 204 only when Custom Tabs are supported, because 204 opens a
                        // Custom Tab. Otherwise the error falls through to the timeout and other
                        // checks.
                        if (error.isRegisteredNumberLimit()) {
                            FidoErrorDialogs.showRegisterLimitError(
                                supportFragmentManager,
                                TAG,
                                200
                            )
                        } else if (error.isNotAvailable()) {
                            FidoErrorDialogs.showBiometricSetupError(
                                supportFragmentManager,
                                TAG,
                                205
                            )
                        } else if (error.isNoBiometricsPrompt() && CustomTabsHelper.isCustomTabsSupported(
                                applicationContext
                            )
                        ) {
                            FidoErrorDialogs.showDeviceListRetry(supportFragmentManager, TAG, 204)
                        } else if (error.isTimedOut()) {
                            FidoErrorDialogs.showRetryError(supportFragmentManager, TAG, 206)
                        } else if (error.isActivityDestroyed()) {
                            FidoErrorDialogs.showCredentialAccessError(
                                supportFragmentManager,
                                TAG,
                                207
                            )
                        } else {
                            FidoErrorDialogs.showRegisterRetry(supportFragmentManager, TAG, 200)
                        }
                        return
                    }
                    // A failure with any other exception type gets the generic retry dialog.
                    FidoErrorDialogs.showRegisterRetry(supportFragmentManager, TAG, 200)
                }
            }
            102 -> {
                val result = LoginResult.parseResult(data)
                // Unlike registration, a missing sign result draws the failed state instead of
                // showing a dialog.
                if (result == null) {
                    showFailedState()
                    return
                }
                if (result is LoginResult.Success) {
                    showRegisteredState()
                    return
                }
                if (result is LoginResult.Failure) {
                    val error = result.error
                    if (error is FidoSignException) {
                        // Dialog code 202; its positive button or a cancel closes this screen with
                        // the login-changed result.
                        if (error.isNotAvailable()) {
                            FidoErrorDialogs.showBiometricSetupError(
                                supportFragmentManager,
                                TAG,
                                202
                            )
                            return
                        }
                        // No credential is registered, so the unregistered state offers the
                        // register button.
                        if (error.isUnregistered()) {
                            showUnregisteredState()
                            return
                        }
                    }
                    // Any other failure, including errors that are not a FidoSignException, draws
                    // the failed state.
                    showFailedState()
                }
            }
            // Only a successful refresh-token issue leads on to registration; any other result
            // code ends the flow.
            103 -> if (resultCode == RESULT_OK) {
                startFidoRegister()
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The result must be set before the default handling, which finishes the activity on back,
        // so the caller receives the login-changed flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithLoginChanged()
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // New-task flags open the viewer in its own task, separate from this screen's task.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        startActivity(intent)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Read on every creation, including recreation, so later comparisons use the id at the
        // latest creation.
        loginStatusAtStart = loginManager.getCurrentYid(applicationContext)
        // A fresh start signs at once. After recreation, the saved state is redrawn without a new
        // sign check.
        if (savedInstanceState == null) {
            startFidoSign()
            return
        }
        // A missing or null saved status fails the safe cast, so the screen stays as laid out.
        val status = savedInstanceState.getSerializable("setting_status") as? SettingStatus?
            ?: return
        settingStatus = status
        when (status) {
            SettingStatus.UNREGISTERED -> showUnregisteredState()
            SettingStatus.REGISTERED -> showRegisteredState()
            SettingStatus.FAILURE -> showFailedState()
        }
    }

    /**
     * Uses the sid and only the first slk/pos pair. A missing manager or a missing value skips the
     * event silently.
     */
    private fun sendLinkUltEvent(linkData: UltLinkData) {
        val manager = loginManager.getNotification() ?: return
        val sid = linkData.getSid() ?: return
        val slk = linkData.slkPosList.first().slk ?: return
        val pos = linkData.slkPosList.first().pos ?: return
        manager.sendUltClick(sid, slk, pos)
    }

    private fun sendUltPageView(page: String) {
        val manager = loginManager.getNotification() ?: return
        val pageData = YConnectUlt.createUltParameter(
            "configuration",
            YJLoginManager.hasValidToken(this),
            page,
            "new"
        )
        val links: MutableList<UltLinkData> = ArrayList()
        links.add(deviceListUlt)
        links.add(helpUlt)
        // The register link is reported only when the register button is visible.
        if (page != "account_management_registered") {
            links.add(registerUlt)
        }
        manager.sendUltLinks(pageData, links)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are set on each resume; each call replaces the previous listener on the same
        // view.
        findViewById<TextView>(R.id.device_list_link)!!
            .setOnClickListener { onDeviceListClick(it) }
        findViewById<TextView>(R.id.help_link)!!
            .setOnClickListener { onHelpClick(it) }
        findViewById<Button>(R.id.register_button)!!
            .setOnClickListener { onRegisterClick(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The enum is Serializable, so it fits the bundle. A null value here restores nothing in
        // onPostCreate.
        outState.putSerializable("setting_status", settingStatus)
    }

    override fun onCancelled(errorDialogFragment: ErrorDialogFragment) {
        super.onCancelled(errorDialogFragment)
        // Dismissing dialog 202 without a button closes the screen, the same as its positive
        // button.
        if (errorDialogFragment.errorDialogConfig.requestCode == 202) {
            finishWithLoginChanged()
            finish()
        }
    }

    companion object {
        /**
         * The link-data objects below are created once per process and reused for every click and
         * page-view event.
         */
        private val TAG = AccountManagementActivity::class.java.simpleName
        private val registerUlt = UltLinkData("contents").apply { addParam("register", "0") }
        private val deviceListUlt = UltLinkData("contents").apply { addParam("device_list", "0") }
        private val helpUlt = UltLinkData("contents").apply { addParam("help", "0") }
    }

    init {
        // Initialized at construction, so the manager is available to every lifecycle callback.
        loginManager = YJLoginManager.getInstance()
    }

    /**
     * Saved across recreation and mapped back to its show*State method in onPostCreate.
     */
    enum class SettingStatus {
        REGISTERED,
        UNREGISTERED,
        FAILURE
    }
}
