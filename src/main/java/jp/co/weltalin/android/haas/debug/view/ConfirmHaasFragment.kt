/*
 * A debug screen that shows the stored HAAS log lines from HaasLogManager in a ListView and
 * summarizes how many sv and haas save and send events were logged yesterday. Every count comes
 * from plain substring matching: a line counts when it contains both a status value and a date or
 * hour string built by yesterdayStr or dateStr. Clicking the summary texts opens hourly histories,
 * and the filter button narrows the list to lines containing chosen patterns. Options-menu entries
 * open child dialogs or clear all logs, and the GUID is loaded on a background coroutine.
 */
package jp.co.weltalin.android.haas.debug.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.debug.util.HaasLogFilterType
import jp.co.weltalin.android.haas.debug.util.HaasLogManager
import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.storevisit.logging.debug.view.ConfirmMyspotDialog
import jp.co.weltalin.android.haas.storevisit.polygon.debug.ConfirmGpsPolygonDialog
import jp.co.weltalin.android.haas.util.getGuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ConfirmHaasFragment : Fragment() {

    /**
     * Runs once the view exists, so requireView is valid here. The list starts unfiltered, because
     * an empty pattern list means every line is shown.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ListView
        updateList(listOf())

        // Guid
        updateGuid()

        // 取得回数
        val svSaveCount = result.svSavedCount
        // Each read of result reruns its getter, which reloads and rescans all logs, so these four
        // reads scan the logs four times.
        val haasSaveCount = result.haasSavedCount
        // 送信回数
        val svSendCount = result.svSentCount
        val haasSendCount = result.haasSendCount

        requireView().findViewById<TextView>(R.id.recentSaveLogText)!!.text =
            "取得回数：" + "sv=" + svSaveCount + ", haas=" + haasSaveCount
        requireView().findViewById<TextView>(R.id.recentSaveLogText)!!.setOnClickListener(showSaveAlert())
        requireView().findViewById<TextView>(R.id.recentSendLogText)!!.text =
            "送信回数：" + "sv=" + svSendCount + ", haas=" + haasSendCount
        requireView().findViewById<TextView>(R.id.recentSendLogText)!!.setOnClickListener(showSendAlert())
        requireView().findViewById<TextView>(R.id.filterButton)!!.setOnClickListener(
            showHaasLogFilter { pattern ->

                updateList(pattern)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.debug, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_haas, container, false)
    }

    /**
     * Returns true only for the five ids handled here; any other id returns false so other
     * handlers can process it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_pending_jobs -> showPendingJobsAlert()
            R.id.force_stop -> showForceStopAlert()
            R.id.action_clear_logs -> showHaasClearLog()
            R.id.action_gps_polygon -> showGpsPolygonAlert()
            R.id.action_myspot -> showMyspotAlert()
            else -> return false
        }
        return true
    }

    private fun showForceStopAlert() {
        // Showing the dialog on childFragmentManager ties it to this fragment; each dialog uses
        // its own tag.
        ConfirmForceStopDialog().run {
            show(this@ConfirmHaasFragment.childFragmentManager, "force_stop")
        }
    }

    private fun showGpsPolygonAlert() {
        ConfirmGpsPolygonDialog().run {
            show(this@ConfirmHaasFragment.childFragmentManager, "gps_polygon")
        }
    }

    private fun showPendingJobsAlert() {
        ConfirmJobSchedulerDialog().run {
            show(this@ConfirmHaasFragment.childFragmentManager, "pending_jobs")
        }
    }

    private fun showMyspotAlert() {
        ConfirmMyspotDialog().run {
            show(this@ConfirmHaasFragment.childFragmentManager, "myspot")
        }
    }

    private fun showHaasClearLog() {
        AlertDialog.Builder(context)
            .setTitle("HAASのログを削除します")
            .setMessage("保存してあるログを全て削除して良いですか？")
            .setPositiveButton("OK") { _: DialogInterface?, _: Int ->
                HaasLogManager.clearData()
                // The list is not reloaded after clearing; the screen is left through the back
                // action instead.
                requireActivity().onBackPressed()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Each click reloads the logs and builds 121 rows, one per hour from the current hour
     * (hoursAgo 0) back to 120 hours ago. A line counts toward a row when it contains the saved
     * status and that hour's "yyyy/MM/dd HH" string, so at 14:xx the row for hoursAgo 3 matches
     * lines of hour 11 that day.
     */
    private fun showSaveAlert() = View.OnClickListener {
        val svLogs = HaasLogManager.loadData().filter { it.contains(SvSaveStatusType.EventSaved.value) }
        val haasLogs = HaasLogManager.loadData().filter { it.contains(HaasSaveStatusType.EventSaved.value) }
        val log = (0..120).joinToString(separator = "\n") {
            val sv = svLogs.filter { log -> log.contains(dateStr(it)) }.size
            val haas = haasLogs.filter { haas -> haas.contains(dateStr(it)) }.size
            "${dateStr(it)}:00〜 : sv=$sv, haas=$haas"
        }
        AlertDialog.Builder(context)
            .setTitle("取得回数の履歴")
            .setMessage(log)
            .setPositiveButton("CLOSE", null)
            .show()
    }

    /**
     * Works the same as showSaveAlert, but matches the sent status values instead of the saved
     * ones.
     */
    private fun showSendAlert() = View.OnClickListener {
        val svLogs = HaasLogManager.loadData().filter { it.contains(SvSendStatusType.EventSent.value) }
        val haasLogs = HaasLogManager.loadData().filter { it.contains(HaasSendStatusType.EventSent.value) }
        val log = (0..120).joinToString(separator = "\n") {
            val sv = svLogs.filter { log -> log.contains(dateStr(it)) }.size
            val haas = haasLogs.filter { haas -> haas.contains(dateStr(it)) }.size
            "${dateStr(it)}:00〜 : sv=$sv, haas=$haas"
        }
        AlertDialog.Builder(context)
            .setTitle("送信回数の履歴")
            .setMessage(log)
            .setPositiveButton("CLOSE", null)
            .show()
    }

    /**
     * The checked array is new on each click, so earlier choices are not kept. On OK, the pattern
     * lists of the checked types are merged and de-duplicated, so a pattern shared by two checked
     * types is kept once. If nothing is checked, the result is empty and updateList shows every
     * line.
     */
    private fun showHaasLogFilter(updateFilter: (List<String>) -> Unit) = View.OnClickListener {
        val logFilterTypes = HaasLogFilterType.values()
        val items = logFilterTypes.map { it.value }.toTypedArray()
        val checked = BooleanArray(logFilterTypes.size)
        AlertDialog.Builder(context)
            .setTitle("ログのフィルター")
            .setMultiChoiceItems(items, checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton("OK") { _, _ ->
                val filteredLogFilterTypes = checked.mapIndexed { index, b ->
                    if (b) logFilterTypes[index].pattern else null
                }.filterNotNull().flatten().distinct()
                updateFilter(filteredLogFilterTypes)
            }
            .show()
    }

    /**
     * A failure in getGuid, including requireContext throwing when the fragment is detached, is
     * caught, and the exception message is shown in place of the GUID.
     */
    private fun updateGuid(): Job = GlobalScope.launch(Dispatchers.IO) {
        val guid = try {
            getGuid(requireContext())
        } catch (e: Throwable) {
            e.message
        }
        launch(Dispatchers.Main) {
            // substring(0..7) keeps the first 8 characters and needs at least 8 to be present. A
            // null value, such as an exception without a message, shows eight dashes.
            val guidText = guid?.substring(0..7) ?: "--------"
            // The view may be gone by the time the IO work finishes; in that case nothing is
            // updated.
            val root = view ?: return@launch
            root.findViewById<TextView>(R.id.guidText)!!.text = guidText
        }
    }

    /**
     * A new adapter replaces the old one on each call, so a call with a new filter rebuilds the
     * list from scratch. A line is kept when any pattern occurs anywhere in it.
     */
    private fun updateList(filteredPattern: List<String>) {
        val adapter = HaasLogAdapter(requireContext())
        requireView().findViewById<ListView>(R.id.listView)!!.adapter = adapter
        val data = HaasLogManager.loadData()
        data.forEach { log ->
            if (filteredPattern.isEmpty() || filteredPattern.any { log.contains(it) }) {
                adapter.add(HaasLogAdapter.HaasLogData(log))
                // Selecting the last added item on each add leaves the list positioned at the
                // final matching line.
                requireView().findViewById<ListView>(R.id.listView)!!.setSelection(adapter.count - 1)
            }
        }
    }

    private val result: Result
        get() {
            // The trailing space in the date format makes a line match only when yesterday's date
            // is followed by a space.
            val allLogs = HaasLogManager.loadData().filter { it.contains(yesterdayStr()) }

            val svSavedCount = allLogs.filter { it.contains(SvSaveStatusType.EventSaved.value) }.size
            val haasSavedCount = allLogs.filter { it.contains(HaasSaveStatusType.EventSaved.value) }.size

            val svSentCount = allLogs.filter { it.contains(SvSendStatusType.EventSent.value) }.size
            val haasSendCount = allLogs.filter { it.contains(HaasSendStatusType.EventSent.value) }.size
            return Result(
                svSavedCount, haasSavedCount,
                svSentCount, haasSendCount
            )
        }

    private fun yesterdayStr(): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd ", Locale.JAPAN)
        val yesterday = Calendar.getInstance()
        // Adding -1 to DATE rolls across month and year boundaries.
        yesterday.add(Calendar.DATE, -1)
        return sdf.format(yesterday.time)
    }

    fun dateStr(hoursAgo: Int): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd HH", Locale.JAPAN)
        val calendar = Calendar.getInstance()
        // Subtracting hours also rolls the date back, so 130 hours ago from 02:xx falls several
        // days earlier at hour 20.
        calendar.add(Calendar.HOUR, -hoursAgo)
        return sdf.format(calendar.time)
    }

    /**
     * Holds the four counts for yesterday that onActivityCreated shows in the summary texts.
     */
    data class Result(
        val svSavedCount: Int,
        val haasSavedCount: Int,
        val svSentCount: Int,
        val haasSendCount: Int
    )
}
