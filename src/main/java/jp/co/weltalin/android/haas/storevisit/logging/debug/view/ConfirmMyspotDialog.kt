/*
 * Debug dialog for viewing and editing myspots through DebugMyspotDataSource. The list,
 * last-update time and toggle label are read once, when the dialog is built. Each change goes
 * through a confirmation dialog whose OK runs the data-source call, shows a toast and closes this
 * dialog, so reopening shows the new state.
 */
package jp.co.weltalin.android.haas.storevisit.logging.debug.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.haas.storevisit.R
import jp.co.weltalin.android.haas.storevisit.logging.debug.util.DebugMyspotDataSource

internal class ConfirmMyspotDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each instance builds its own data source, but all of them use one preferences file, so
        // state persists between openings.
        val dataSource = DebugMyspotDataSource(requireContext())
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_myspot, null)
        view.findViewById<TextView>(R.id.myspotList)!!.text =
            dataSource.getMyspot().joinToString("\n")
        view.findViewById<TextView>(R.id.lastUpdated)!!
            .text = dataSource.getMyspotTimeString()

        view.findViewById<Button>(R.id.deleteAllButton)!!.setOnClickListener {
            showConfirmDialog(
                title = "マイスポットを削除しますか？",
                callback = {
                    dataSource.deleteMyspot()
                    Toast.makeText(
                        requireActivity(),
                        R.string.success_delete_myspot,
                        Toast.LENGTH_LONG
                    ).show()
                }
            )
        }
        view.findViewById<Button>(R.id.myspotAddButton)!!.setOnClickListener {
            try {
                val lat = view.findViewById<EditText>(R.id.myspotLatEdit)!!.text.toString().toDouble()
                val lon = view.findViewById<EditText>(R.id.myspotLonEdit)!!.text.toString().toDouble()
                val threshold = view.findViewById<EditText>(R.id.myspotThresholdEdit)!!.text.toString()
                    .toInt()
                // Values are parsed before confirming, so the title shows exactly what will be
                // stored.
                showConfirmDialog(
                    title = "緯度=$lat, 経度=$lon, 閾値=$threshold \nを追加しますか？",
                    callback = {
                        dataSource.addMyspot(lat, lon, threshold)
                        Toast.makeText(
                            requireActivity(),
                            R.string.success_add_myspot,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                )
            } catch (e: Exception) {
                view.findViewById<Button>(R.id.myspotAddButton)!!.error = "数字を入力"
            }
        }
        view.findViewById<Button>(R.id.myspotButton)!!.let {
            // The label reflects the state at creation time; it is not updated after toggling,
            // because the dialog is dismissed.
            it.text =
                getString(if (dataSource.isMyspotDisabled()) R.string.enable_myspot else R.string.disable_myspot)
            it.setOnClickListener {
                // State is re-read on each click, so the branch matches the stored flag.
                if (dataSource.isMyspotDisabled()) {
                    // Enabling goes through enableMyspot, which deletes the list, so the body
                    // warns of the reset.
                    showConfirmDialog(
                        title = "マイスポットを有効にしますか？",
                        body = "マイスポットは初期化されます",
                        callback = {
                            dataSource.enableMyspot()
                            Toast.makeText(
                                requireActivity(),
                                R.string.success_enable_myspot,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    )
                } else {
                    showConfirmDialog(
                        title = "マイスポットを無効にしますか？",
                        body = "現在のマイスポットは削除されます。",
                        callback = {
                            dataSource.disableMyspot()
                            Toast.makeText(
                                requireActivity(),
                                R.string.success_disable_myspot,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    )
                }
            }
        }
        return AlertDialog.Builder(requireActivity())
            .setView(view)
            .create()
    }

    /**
     * Shows a nested OK/Cancel dialog; a null body leaves out the message.
     */
    private fun showConfirmDialog(title: String, body: String? = null, callback: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(body)
            .setPositiveButton("OK") { _, _ ->
                callback()
                // Closes this DialogFragment, not the confirmation, which closes itself; the
                // callback runs first, so its write and toast happen before dismissal.
                dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
