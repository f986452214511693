/*
 * Hosts the logout confirmation as a standalone activity. On first creation it sends a
 * confirmation analytics event listing the dialog's three links, then adds LogoutDialogFragment,
 * passing the enableLoginAnotherAccount intent extra (default true). As the fragment's
 * LogoutListener, it sends a click event for each choice and then either finishes or starts the
 * logout or account-selection flow for a result. Any activity result finishes it, so it closes
 * once the launched flow returns.
 */
package jp.co.weltalin.yconnect.sso.logout

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.ult.UltLinkData
import jp.co.weltalin.yconnect.core.ult.YConnectUlt
import listener.LogoutListener

internal class ShowLogoutDialogActivity : FragmentActivity(), LogoutListener {

    companion object {
        /**
         * These codes only tag the launched flows; onActivityResult finishes for any request or
         * result code.
         */
        private const val REQUEST_CODE_LOGOUT = 200
        private const val REQUEST_CODE_SELECT_ACCOUNT_LOGIN = 201
    }

    private var loginManager: YJLoginManager? = null

    private fun showDialogFragment() {
        val enableLoginAnotherAccount = intent.getBooleanExtra("enableLoginAnotherAccount", true)
        val dialog = LogoutDialogFragment.newInstance()
        dialog.enableLoginAnotherAccount(enableLoginAnotherAccount)
        supportFragmentManager.beginTransaction().let {
            it.add(dialog, "dialog")
            // Allowing state loss lets the add proceed even if state was already saved, though the
            // transaction may then be lost.
            it.commitAllowingStateLoss()
        }
    }

    /**
     * page defaults to the same "dialog" section registered in sendConfirmationUlt, and positions
     * "0", "1" and "2" match the logout, another and close links added there.
     */
    private fun sendUltEvent(page: String = "dialog", linkName: String, position: String) {
        loginManager?.notification?.sendUltClick(page, linkName, position)
    }

    private fun sendConfirmationUlt() {
        loginManager?.notification?.apply {
            // The parameters combine the page name "confirmation" with whether a valid token
            // exists for this context when the dialog is about to show.
            val ultParameter = YConnectUlt.createParameters("confirmation", YJLoginManager.hasValidToken(this@ShowLogoutDialogActivity))
            sendUltLinks(
                ultParameter,
                listOf(
                    UltLinkData("dialog").apply {
                        addLink("logout", "0")
                        addLink("another", "1")
                        addLink("close", "2")
                    }
                )
            )
        }
    }

    /* LogoutListener */

    override fun onLogoutClicked() {
        sendUltEvent(linkName = "logout", position = "0")
        loginManager?.startLogoutInvisibleForResult(this@ShowLogoutDialogActivity, REQUEST_CODE_LOGOUT)
    }

    override fun onNoClicked() {
        sendUltEvent(linkName = "close", position = "2")
        finish()
    }

    /**
     * Cancelling reports the same close link and position as the no button, so the two cannot be
     * told apart in these events.
     */
    override fun onCancelled() {
        sendUltEvent(linkName = "close", position = "2")
        finish()
    }

    override fun onAnotherAccountClicked() {
        sendUltEvent(linkName = "another", position = "1")
        loginManager?.startSelectAccountLogin(this@ShowLogoutDialogActivity, REQUEST_CODE_SELECT_ACCOUNT_LOGIN)
    }

    /* Activity */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginManager = YJLoginManager.getInstance()
        // Runs only on first creation; after recreation the dialog is restored by the fragment
        // manager.
        savedInstanceState ?: run {
            sendConfirmationUlt()
            showDialogFragment()
        }
    }
}
