/*
 * Shows a cancelable yes/no logout confirmation dialog, with an optional third button, and passes
 * each choice to the hosting context when it implements LogoutListener. Each button click and each
 * cancel reports to the listener first and then dismisses the fragment, allowing state loss. The
 * listener is bound in onAttach and cleared in onDetach, so callbacks made while detached are
 * dropped. The third-button flag is set by the caller, written out in onSaveInstanceState and read
 * back in onCreateDialog.
 */
package jp.co.weltalin.yconnect.sso.logout

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import listener.LogoutListener

class LogoutDialogFragment : DialogFragment() {
    companion object {
        private const val TITLE = "ログアウトしますか？"
        private const val YES = "はい"
        private const val NO = "いいえ"
        private const val LOGIN_ANOTHER_ACCOUNT = "別のIDでログイン"
        private const val KEY_ENABLE_LOGIN_ANOTHER_ACCOUNT = "enable_login_another_account"

        fun newInstance() = LogoutDialogFragment()
    }

    private var listener: LogoutListener? = null
    private var logoutDialog: AlertDialog.Builder? = null
    private var enableLoginAnotherAccount = true

    /**
     * One handler serves all three buttons: which selects the matching LogoutListener callback,
     * and the dialog is dismissed whichever button was pressed.
     */
    private val clickListener = DialogInterface.OnClickListener { _, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> listener?.onNoClicked()
            DialogInterface.BUTTON_POSITIVE -> listener?.onLogoutClicked()
            DialogInterface.BUTTON_NEUTRAL -> listener?.onAnotherAccountClicked()
        }
        dismissAllowingStateLoss()
    }

    /**
     * Call before the dialog is created. The flag is saved in the state bundle and restored
     * after recreation.
     */
    fun enableLoginAnotherAccount(enableLoginAnotherAccount: Boolean) {
        this.enableLoginAnotherAccount = enableLoginAnotherAccount
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement LogoutListener, choices still dismiss the dialog but
        // reach no one.
        if (context is LogoutListener) {
            listener = context
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancelled()
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // After recreation the saved flag wins; the field's current value is only the fallback
        // when the key is absent.
        savedInstanceState?.let {
            enableLoginAnotherAccount = it.getBoolean(KEY_ENABLE_LOGIN_ANOTHER_ACCOUNT, enableLoginAnotherAccount)
        }
        val builder = AlertDialog.Builder(activity!!)
            .setTitle(TITLE)
            .setCancelable(true)
            .setPositiveButton(YES, clickListener)
            .setNegativeButton(NO, clickListener)
        logoutDialog = builder
        // With the flag false the neutral button is never set, so the dialog offers only the yes
        // and no buttons.
        if (enableLoginAnotherAccount) {
            builder.setNeutralButton(LOGIN_ANOTHER_ACCOUNT, clickListener)
        }
        return logoutDialog!!.create()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_ENABLE_LOGIN_ANOTHER_ACCOUNT, enableLoginAnotherAccount)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
