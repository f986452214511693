/*
 * Shows an alert that token refresh failed, offering re-login through LoginLauncher or cancel.
 * Callers add it with showAllowingStateLoss, which commits the transaction even after the host's
 * state has been saved.
 */
package jp.co.weltalin.android.apps.navi.auth

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.apps.navi.R
import app.login2.LoginLauncher

/**
 * トークンリフレッシュ失敗の通知ダイアログ
 */
public class TokenRefreshFailureDialogFragment : DialogFragment() {

    /**
     * ダイアログ表示用の静的なメソッド・定数
     */
    companion object {

        /**
         * このダイアログを [FragmentManager] に登録した時のタグ
         */
        @JvmField
        val TAG: String = TokenRefreshFailureDialogFragment::class.java.simpleName

        /**
         * ダイアログを表示する
         */
        @JvmStatic
        fun showAllowingStateLoss(fm: FragmentManager) {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // onSaveInstanceState, but the dialog may then be lost on state restore.
            fm.beginTransaction()
                .add(TokenRefreshFailureDialogFragment(), TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Both the AlertDialog and the fragment are made non-cancelable, so back presses and outside
     * taps do not close it; only the two buttons do.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.confirm_tokenrefresh_fail)
            .setPositiveButton(R.string.relogin) { _, _ ->
                activity?.let {
                    // Does nothing if the fragment is no longer attached to an activity.
                    LoginLauncher().launchLoginLegacy(it)
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
            .also { isCancelable = false }
}
