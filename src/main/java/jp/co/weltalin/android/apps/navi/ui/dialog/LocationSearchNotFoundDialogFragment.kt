/*
 * Builds an alert with a title and one OK button that only closes it. Neither back, an outside
 * touch, nor cancel can dismiss it.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.apps.navi.R

class LocationSearchNotFoundDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(R.string.search_info_searching_location)
        builder.setPositiveButton(R.string.btn_ok) {
            _,_ -> dismiss()
        }
        // Returning true for the back key consumes it; other keys return false and are handled
        // normally.
        builder.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }

        // Set before the dialog is returned, which blocks cancel through the fragment as well as
        // through the dialog.
        isCancelable = false
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }
}
