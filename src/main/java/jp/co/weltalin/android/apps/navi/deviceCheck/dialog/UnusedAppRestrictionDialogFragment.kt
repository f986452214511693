/*
 * Shows a titled alert dialog that offers to open the system screen for unused-app restrictions.
 * Both buttons close the dialog, and the target fragment is then told RESULT_OK from onDismiss.
 * The caller therefore learns only that the dialog closed, not which button was chosen. The host
 * activity must be MainActivity, because onCreateDialog casts to it.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.content.IntentCompat
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R

/**
 * 未使用アプリの利用の無効化があった場合のダイアログ
 */
class UnusedAppRestrictionDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity as MainActivity
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(R.string.first_auto_pf_dialog_title)
        builder.setMessage(R.string.first_auto_pf_dialog_description)

        // 設定画面を開く
        builder.setPositiveButton(R.string.unused_app_restriction_dialog_setting_button) { _, _ ->
            val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(activity, activity.packageName)
            // This is the fragment's own startActivityForResult, so the result with request code
            // 317 comes back to this fragment rather than to the activity.
            startActivityForResult(intent, 317)
            // ダイアログを閉じ、onDismissで呼び出し元に通知する
            dismiss()
        }

        // 「保護しない」を押すと同時にダイアログを閉じる
        builder.setNegativeButton(R.string.unused_app_restriction_dialog_not_protect_button) { _, _ ->
        }

        return builder.create()
    }

    /**
     * The AlertDialog closes itself after either button, and also on cancel, so every way out of
     * the dialog reaches this callback and notifies the target once.
     */
    override fun onDismiss(dialog: DialogInterface) {
        targetFragment?.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                null
        )
        super.onDismiss(dialog)
    }
}
