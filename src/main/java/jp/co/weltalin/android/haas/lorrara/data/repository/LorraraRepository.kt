/*
 * Works as the same facade as the dsb repository, but for LorraraTable records passed as string
 * maps; the SDK state reaches only the network source.
 */
package jp.co.weltalin.android.haas.lorrara.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.lorrara.data.database.LorraraTable
import jp.co.weltalin.android.haas.lorrara.util.HaasSdkLorraraState

internal class LorraraRepository(context: Context, state: HaasSdkLorraraState) {
    private val networkDataSource = NetworkLorraraDataSource(state)
    private val localDataSource = LocalLorraraDataSource(context)

    /**
     * Takes no limit, unlike the dsb repository's getData.
     */
    suspend fun getData() = localDataSource.getData()

    /**
     * This is not a suspend function, so any work the network source does runs on the caller's
     * thread.
     */
    fun sendData(hashMap: HashMap<String, String>): Boolean = networkDataSource.sendData(hashMap)

    suspend fun deleteData(table: LorraraTable) {
        localDataSource.deleteData(table)
    }

    suspend fun deleteOldKey(currentKeyVersion: String) {
        localDataSource.deleteOldKey(currentKeyVersion)
    }

    suspend fun saveData(ultParam: HashMap<String, String>) {
        localDataSource.saveRecord(ultParam)
    }
}
