/*
 * Implements HistoryDataSource on the local database, reading the oldest unsent history time from
 * historyDao through DBExecutor.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.storevisit.logging.data.database.DBExecutor

internal class LocalHistoryDataSource(private val context: Context) : HistoryDataSource {
    override suspend fun getOldestUnsentHistoryTime(): Long? {
        // A non-Success result maps to null, the same value as a Success that carries no data.
        val result = DBExecutor.execute(context = context) { db ->
            db.historyDao.findOldestUnsentHistoryTime()
        } as? Result.Success ?: return null
        return result.data
    }
}
