/*
 * Reads, writes and deletes logging records in a local database table. Each method runs its work
 * inside its own DBExecutor block on the given context. Records are saved with the current
 * wall-clock time and a key version. They are read back up to a limit, and removed either one at a
 * time or by key version.
 */
package jp.co.weltalin.android.haas.lorrara.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.lorrara.data.database.LorraraDsbTable
import jp.co.weltalin.android.haas.lorrara.data.database.DBExecutor
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.core.model.Result

internal class LocalDsbLorraraDataSource(private val context: Context) {
    suspend fun getData(limit: Long): List<LorraraDsbTable> {
        val data =
            DBExecutor.execute(context) { it.lorraraDsbDao.findWithLimit(limit) } as? Result.Success
        return data?.data ?: emptyList()
    }

    suspend fun deleteData(data: LorraraDsbTable) {
        DBExecutor.execute(context) { it.lorraraDsbDao.delete(data) }
    }

    suspend fun deleteOldKey(currentKeyVersion: String) {
        DBExecutor.execute(context) {
            // A blank or empty key version skips the delete, so no rows are removed.
            if (currentKeyVersion.isNotBlank()) {
                it.lorraraDsbDao.deleteOldKeyVersion(currentKeyVersion)
            }
        }
    }

    suspend fun saveRecord(dsbData: LorraraNetworkingLoggingDsbData) {
        DBExecutor.execute(context) { database ->
            val r = dsbData.r.first()
            database.lorraraDsbDao.insertAll(
                LorraraDsbTable(
                    dataset = r.d,
                    sdkVersion = r.data.__lsdkv,
                    encoded = r.data.agp_enc,
                    data = r.data.agp_data,
                    serviceKey = r.data.service,
                    time = System.currentTimeMillis(),
                    keyVersion = r.data.__lkeyv
                )
            )
            // Time-based pruning runs in the same executor block, right after the insert.
            database.lorraraDsbDao.deleteOldTime()
        }
    }

    companion object {
        private const val TAG = "LocalDsbLorraraDataSource"
    }
}
