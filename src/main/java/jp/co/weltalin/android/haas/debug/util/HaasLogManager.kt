/*
 * Keeps a running text log of SDK status changes in a private SharedPreferences file for the debug
 * app. The listener receives each status callback and routes it through addData, which reads the
 * stored string, appends a timestamped entry and writes it back. loadData splits that string into
 * entries and clearData resets it. All three hold the same ReentrantLock, so concurrent appends in
 * this process do not lose each other's read-modify-write. The preferences are opened when the
 * object is first used, so DebugApplication.context must be ready by then.
 */
package jp.co.weltalin.android.haas.debug.util

import android.content.Context
import android.text.format.DateFormat
import java.util.Date
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import jp.co.weltalin.android.haas.lorrara.util.LorraraSendStatusType
import jp.co.weltalin.android.haas.core.util.BaseServiceType
import jp.co.weltalin.android.haas.debug.DebugApplication
import jp.co.weltalin.android.haas.location.util.HaasLastLocationStatusType
import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSecureSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSensorEventStatusType
import jp.co.weltalin.android.haas.location.util.HaasSurroundingStatusType
import jp.co.weltalin.android.haas.location.util.HaasUserBasicInfoStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType
import jp.co.weltalin.android.haas.util.CheckLocationOptInStatusType
import jp.co.weltalin.android.haas.util.ForceStopStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState

object HaasLogManager {
    private const val PREF_NAME = "haas_test"
    private const val LOGS_KEY = "result"
    private val pref = DebugApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val lock = ReentrantLock()

    /**
     * Appends one entry made of a "yyyy/MM/dd HH:mm:ss [id-service]" header, a newline and the
     * status text. Entries are separated by commas, so the whole log lives in one preference
     * string that grows with every call.
     */
    fun addData(id: Int, service: String, status: String, date: Date) {
        lock.withLock {
            // A missing key reads as empty, which is what marks the first entry.
            val currentLogs = pref.getString(LOGS_KEY, "") ?: ""
            val edit = pref.edit()

            // The comma goes only between entries. On an empty log the new entry is stored alone;
            // on the next call the stored text becomes old entry, comma, new entry, which loadData
            // later returns as two items.
            val newValue = "${if (currentLogs != "") "$currentLogs," else ""}${toDateString(date.time)} [$id-$service]\n$status"
            edit.putString(LOGS_KEY, newValue)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next read under the lock already sees this entry.
            edit.apply()
        }
    }

    fun clearData() {
        lock.withLock {
            val edit = pref.edit()
            edit.putString(LOGS_KEY, "")
            edit.apply()
        }
    }

    /**
     * Returns entries in the order they were added. An empty log gives an empty list rather than
     * splitting "" into a list holding one empty string.
     */
    fun loadData(): List<String> {
        lock.withLock {
            val loadedData = pref.getString(LOGS_KEY, "")
            if (loadedData != "") {
                return loadedData?.split(",") ?: emptyList()
            }
            return emptyList()
        }
    }

    /**
     * Formats a millisecond timestamp with the platform DateFormat in the device's default time
     * zone, to second precision.
     */
    private fun toDateString(timestamp: Long): String {
        return DateFormat.format("yyyy/MM/dd HH:mm:ss", timestamp).toString()
    }

    /**
     * Each status callback forwards the enum's value text unchanged, so the stored lines are
     * exactly the strings HaasLogFilterType matches against. Only the two send callbacks build
     * their own text.
     */
    val listener = object : HaasSdkState.HaasSdkStateListener {
        override fun onChanged(id: Int, service: BaseServiceType, status: HaasLastLocationStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: HaasSensorEventStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: HaasSecureSendStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: CheckLocationOptInStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: HaasSensorEventSaveStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: SvSaveStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: SvSendStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: HaasSendStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: HaasSaveStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: LorraraSendStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        // Records the saved time of the sent location behind the prefix that
        // HaasLogFilterType.SentTimeHaas looks for, while date stays the entry's own timestamp.
        override fun onSentLocation(id: Int, service: BaseServiceType, savedTime: Date, date: Date) {
            addData(id, service.value, "onSentHaas. ${toDateString(savedTime.time)}", date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: ForceStopStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: HaasUserBasicInfoStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: SvPolygonStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: SvSurroundingStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        override fun onChanged(id: Int, service: BaseServiceType, status: HaasSurroundingStatusType, date: Date) {
            addData(id, service.value, status.value, date)
        }

        // Same as onSentLocation but with the prefix used by SentTimeSv.
        override fun onSentPoint(id: Int, service: BaseServiceType, savedTime: Date, date: Date) {
            addData(id, service.value, "onSentSv. ${toDateString(savedTime.time)}", date)
        }
    }
}
