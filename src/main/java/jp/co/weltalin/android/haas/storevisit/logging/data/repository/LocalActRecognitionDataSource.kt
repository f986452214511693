/*
 * Writes activity transitions to, and reads them from, actRecognitionDao through DBExecutor,
 * unwrapping its Result wrapper into plain values or defaults.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context
import com.google.android.gms.location.ActivityTransitionEvent
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.storevisit.logging.data.database.ActRecognitionTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.DBExecutor

internal class LocalActRecognitionDataSource(val context: Context) {

    fun addData(event: ActivityTransitionEvent): Long {
        // The time stored is when the transition was registered here.
        val data =
            ActRecognitionTable(
                activityType = event.activityType,
                transitionType = event.transitionType,
                timestamp = System.currentTimeMillis()
            )

        // A non-Success result returns 0, as does a Success carrying null, so the caller gets 0
        // instead of an exception when the insert reports no value.
        val result = DBExecutor.exec(context) { it.actRecognitionDao.insert(data) } as? Result.Success ?: return 0
        return result.data ?: 0L
    }

    /**
     * Suspends while DBExecutor.execute runs the query, and yields the first row that find(time,
     * 1) returns, or null when there is none or the call does not succeed.
     */
    suspend fun getData(time: Long): ActRecognitionTable? {
        val data = DBExecutor.execute(context) { db ->
            db.actRecognitionDao.find(time, 1).firstOrNull()
        } as? Result.Success ?: return null
        return data.data
    }
}
