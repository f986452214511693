/*
 * Shows an alert asking for an additional permission. The positive button opens this app's details
 * page in system settings, and any dismissal reports RESULT_OK to the target fragment.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.apps.navi.R

class FineLocationPermissionDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle(R.string.device_check_additional_permission_title)
                .setMessage(R.string.device_check_additional_permission_message)
                .setNegativeButton(R.string.device_check_additional_permission_negative) { _, _ -> }
                .setPositiveButton(R.string.device_check_additional_permission_positive) { _, _ ->
                    if (activity == null) return@setPositiveButton
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package URI selects which app's details page the settings screen opens.
                    intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                    startActivity(intent)
                }
        return dialog.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // RESULT_OK is sent whichever button closed the dialog, so the target cannot tell
        // acceptance from refusal.
        targetFragment?.let {
            it.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
        }

        super.onDismiss(dialog)
    }
}
