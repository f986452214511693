/*
 * Stores polygon logs as JSON strings in their own preferences file, separate from
 * HaasLogManager's. The listener hands each PolygonLog to addData, which serializes it and appends
 * it under a ReentrantLock to one tab-separated string. loadData splits that string on tabs and
 * clearData empties it.
 */
package jp.co.weltalin.android.haas.debug.util

import android.content.Context
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import jp.co.weltalin.android.haas.debug.DebugApplication
import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog
import jp.co.weltalin.android.haas.storevisit.polygon.util.HaasSdkSvPolygonState

object HaasPolygonLogManager {
    private const val PREF_POLYGON_LOG_NAME = "haas_polygon_test"
    private const val LOGS_KEY = "result"
    private val pref = DebugApplication.context.getSharedPreferences(PREF_POLYGON_LOG_NAME, Context.MODE_PRIVATE)
    private val lock = ReentrantLock()

    fun clearData() {
        lock.withLock {
            pref.edit().putString(LOGS_KEY, "").apply()
        }
    }

    fun loadData(): List<String> {
        lock.withLock {
            val loadedData = pref.getString(LOGS_KEY, "")
            // Blank storage counts as no logs, as do missing or empty storage.
            if (loadedData.isNullOrBlank()) {
                return emptyList()
            }

            return loadedData.split("\t")
        }
    }

    private fun addData(log: PolygonLog) {
        lock.withLock {
            val currentLogs = pref.getString(LOGS_KEY, "") ?: ""
            val edit = pref.edit()

            // If toJson throws, the log is dropped and storage is left untouched. The return exits
            // addData itself, since withLock is inline.
            val logData = kotlin.runCatching { log.toJson() }.getOrNull() ?: return
            val newValue = "${if (currentLogs != "") "$currentLogs\t" else ""}$logData"
            edit.putString(LOGS_KEY, newValue)
            edit.apply()
        }
    }

    val listener = object : HaasSdkSvPolygonState.HaasSdkSvPolygonListener {
        override fun onLog(log: PolygonLog) {
            addData(log)
        }
    }
}
