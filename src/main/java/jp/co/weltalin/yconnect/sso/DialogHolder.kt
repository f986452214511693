/*
 * Keeps at most one loading dialog per holder, added under dialogTag, and dismisses any held
 * dialog before adding a new one.
 */
package jp.co.weltalin.yconnect.sso

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

// ダイアログ制御用クラス
internal class DialogHolder(private val activity: FragmentActivity, val dialogTag: String) {
    var dialog: SSODialogFragment? = null
        private set

    fun dismissDialog() {
        dialog?.dismissAllowingStateLoss()
    }

    fun showDialog() {
        dialog?.dismissAllowingStateLoss()
        dialog = SSODialogFragment.newInstance()
        dialog!!.arguments = Bundle().apply {
            putString("Message", "読み込み中...")
        }
        // commitAllowingStateLoss lets the dialog appear even after state is saved.
        activity.supportFragmentManager.beginTransaction()
            .add(dialog!!, dialogTag)
            .commitAllowingStateLoss()
    }
}
