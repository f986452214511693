package jp.co.weltalin.android.haas.storevisit.polygon.debug

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.haas.debug.viewmodel.ConfirmPolygonLogViewModel

/**
 * Debug dialog of the debug screen's "GPS polygon" menu: the polygon log (which store, moving,
 * myspot or failure each prediction gave), newest as stored, every type shown. Tapping a store row
 * looks up the store's name.
 */
internal class ConfirmGpsPolygonDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val viewModel = ViewModelProvider(this)[ConfirmPolygonLogViewModel::class.java]
        val adapter = ArrayAdapter<String>(requireActivity(), android.R.layout.simple_list_item_1)
        val list = ListView(requireActivity())
        list.id = android.R.id.list
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> viewModel.loadGidToName(position) }

        viewModel.data.observe(this) { rows ->
            adapter.clear()
            adapter.addAll(rows.orEmpty().map { "${it.time} ${it.title}\n${it.description}" })
        }
        viewModel.changeFilter(ConfirmPolygonLogViewModel.LogType.values().toSet())
        viewModel.updateLog()

        return AlertDialog.Builder(requireActivity())
            .setTitle("GPS polygon")
            .setView(list)
            .setPositiveButton("CLOSE", null)
            .create()
    }
}
