/*
 * Suspending lookup of the oldest unsent history time, or null when none is available.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

interface HistoryDataSource {
    suspend fun getOldestUnsentHistoryTime(): Long?
}
