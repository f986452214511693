/*
 * Exposes the oldest unsent history time by delegating to a LocalHistoryDataSource built from the
 * given context.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context

class HistoryRepository(context: Context) {

    private val dataSource = LocalHistoryDataSource(context = context)

    suspend fun getOldestUnsentHistoryTime() = dataSource.getOldestUnsentHistoryTime()
}
