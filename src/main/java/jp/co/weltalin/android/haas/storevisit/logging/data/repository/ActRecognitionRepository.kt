/*
 * Forwards activity transition events to a local data source for storage, and reads a stored
 * ActRecognitionTable row back by time, adding no logic of its own.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context
import com.google.android.gms.location.ActivityTransitionEvent
import jp.co.weltalin.android.haas.storevisit.logging.data.database.ActRecognitionTable

internal class ActRecognitionRepository(context: Context) {
    private val dataSource = LocalActRecognitionDataSource(context)

    fun addData(event: ActivityTransitionEvent) {
        dataSource.addData(event)
    }

    suspend fun getData(time: Long): ActRecognitionTable? = dataSource.getData(time)
}
