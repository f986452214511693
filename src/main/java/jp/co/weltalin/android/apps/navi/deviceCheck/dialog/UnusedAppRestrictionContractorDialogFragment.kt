/*
 * Shows an alert dialog that offers to open the system screen for unused-app restrictions, and
 * reports the choice to the target fragment through its onActivityResult with the target request
 * code. Opening settings reports RESULT_CANCELED, while choosing not to protect or cancelling the
 * dialog reports RESULT_OK. The host activity must be MainActivity, because onCreateDialog casts
 * to it.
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
 * 加入の場合のみの付加されたダイアログ
 *
 */
class UnusedAppRestrictionContractorDialogFragment : DialogFragment() {

    /**
     * Does nothing when no target fragment is set, and never passes a data Intent.
     */
    private fun notifyActivityResult(resultCode: Int) {
        targetFragment?.onActivityResult(
                targetRequestCode,
                resultCode,
                null
        )
    }

    override fun onCancel(dialog: DialogInterface) {
        // A back press or outside tap is reported the same way as the "not protect" button.
        notifyActivityResult(Activity.RESULT_OK)
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity as MainActivity
        val builder = AlertDialog.Builder(activity)

        builder.setMessage(R.string.unused_app_restriction_contractor_dialog_description)

        // 設定画面を開く
        builder.setPositiveButton(R.string.unused_app_restriction_dialog_setting_button) { _, _ ->
            val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(activity, activity.packageName)
            // This runs on the activity, so the settings screen's result goes to the activity's
            // onActivityResult with request code 312, not to this fragment.
            activity.startActivityForResult(intent, 312)
            // 設定画面に遷移したら呼び出し元に通知する
            notifyActivityResult(Activity.RESULT_CANCELED)
        }

        // 「保護しない」を押すと同時にダイアログを閉じる
        builder.setNegativeButton(R.string.unused_app_restriction_dialog_not_protect_button) { _, _ ->
            notifyActivityResult(Activity.RESULT_OK)
        }

        return builder.create()
    }

}
