package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import android.location.Location
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.network.TextEncoder
import jp.co.weltalin.android.haas.location.data.database.DBExecutor
import jp.co.weltalin.android.haas.location.data.database.HaasGpsTable

/**
 * Local data source that access local storage.
 *
 * @property context context
 */
internal class LocalLocationDataSource(private val context: Context) {
    companion object {
        /** Keystore alias. */
        private const val KEYSTORE_ALIAS = "yssens.yssenslocation.haas_sdk"

        /** API key name. */
        private const val API_KEY_NAME = "hs"
    }

    /**
     * Add data to local storage.
     *
     * @param locations data list
     */
    suspend fun addData(locations: List<Location>) {
        DBExecutor.execute(context) {
            // The encoded text holds ts in whole seconds, with milliseconds truncated
            // (1,700,000,001,999 ms becomes 1,700,000,001). The ts column keeps the raw
            // milliseconds.
            val data = locations.map { location ->
                val rowData = "ts=${location.time / 1000},lat=${location.latitude}," +
                    "lon=${location.longitude},acc=${location.accuracy}"
                val encryptedData = TextEncoder(
                    context, KEYSTORE_ALIAS, API_KEY_NAME
                ).encode(rowData)

                // kv stores the key version the text was encoded with, so rows can still be
                // matched to their key later.
                HaasGpsTable(
                    data = encryptedData.text,
                    time = location.time,
                    keyVersion = encryptedData.keyVersion
                )
            }.toTypedArray()
            it.haasGpsDao.insertAll(*data)
        }
    }

    /**
     * Get data from local storage.
     *
     * @return location data list
     */
    suspend fun getData(): List<HaasGpsTable> {
        val result = DBExecutor.execute(context) {
            it.haasGpsDao.find()
        }
        // Any non-success result becomes an empty list, so callers cannot tell a failure from an
        // empty table.
        return (result as? Result.Success<List<HaasGpsTable>>)?.data ?: emptyList()
    }

    /**
     * Delete the given rows from local storage.
     *
     * @param idList ids of the rows to delete
     * @return count of deleted rows
     */
    suspend fun deleteBySent(idList: List<Long>): Int {
        val result = DBExecutor.execute(context) {
            it.haasGpsDao.deleteById(idList)
        }
        // A failed delete reports 0, the same as deleting from an empty table.
        return (result as? Result.Success<Int>)?.data ?: 0
    }
}
