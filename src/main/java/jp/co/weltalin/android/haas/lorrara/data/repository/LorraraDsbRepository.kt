/*
 * Thin facade over a local and a network dsb data source, each created once per repository: reads,
 * deletes, key purges and saves go to local storage, and only sendData goes to the network.
 */
package jp.co.weltalin.android.haas.lorrara.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.lorrara.data.database.LorraraDsbTable
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkingLoggingDsbData

internal class LorraraDsbRepository(context: Context) {
    private val networkDataSource = NetworkDsbLorraraDataSource()
    private val localDataSource = LocalDsbLorraraDataSource(context)

    suspend fun getData(limit: Long) = localDataSource.getData(limit)

    /**
     * Returns the network source's success flag unchanged; the record is neither stored nor
     * removed here.
     */
    suspend fun sendData(dsbData: LorraraNetworkingLoggingDsbData): Boolean = networkDataSource.sendData(dsbData)

    suspend fun deleteData(table: LorraraDsbTable) {
        localDataSource.deleteData(table)
    }

    suspend fun deleteOldKey(currentKeyVersion: String) {
        localDataSource.deleteOldKey(currentKeyVersion)
    }

    suspend fun saveData(dsbData: LorraraNetworkingLoggingDsbData) {
        localDataSource.saveRecord(dsbData)
    }
}
