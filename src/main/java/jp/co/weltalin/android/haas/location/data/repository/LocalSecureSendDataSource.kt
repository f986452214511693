/*
 * Keeps location fixes as encoded rows in a local table, reached through DBExecutor. addData turns
 * each Location into latitude and longitude text, encodes it with TextEncoder and inserts every
 * row in one call. getData and both deletes unwrap the Result, falling back to an empty list or
 * zero.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import android.location.Location
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.network.TextEncoder
import jp.co.weltalin.android.haas.location.data.database.DBExecutor
import jp.co.weltalin.android.haas.location.data.database.SecuredHaasGpsTable

internal class LocalSecureSendDataSource(
    private val context: Context
) {
    companion object {
        private const val API_KEY_NAME = "hs"
        private const val KEYSTORE_ALIAS = "yssens.yssenslocation.haas_sdk"
    }

    suspend fun getData(): List<SecuredHaasGpsTable> {
        val result = DBExecutor.execute(context) { db ->
            db.secureHaasGpsDao.find()
        }
        // anything other than a success yields an empty list
        return (result as? Result.Success)?.data ?: listOf()
    }

    suspend fun addData(locations: List<Location>) {
        DBExecutor.execute(context) { db ->
            db.secureHaasGpsDao.insertAll(
                *locations.map {
                    // Only latitude and longitude go into the encoded text; accuracy and time are
                    // stored beside it as they are.
                    val plainText = "lat=${it.latitude},lon=${it.longitude}"
                    // A new TextEncoder is built for each location, and each row keeps the
                    // keyVersion it returns.
                    val result = TextEncoder(context, KEYSTORE_ALIAS, API_KEY_NAME).encode(plainText)
                    SecuredHaasGpsTable(
                        g = result.text,
                        acc = it.accuracy,
                        ts = it.time / 1000,
                        time = it.time,
                        keyVersion = result.keyVersion
                    )
                }.toTypedArray()
            )
        }
    }

    suspend fun deleteBySent(idList: List<Int>): Int {
        val result = DBExecutor.execute(context) { db ->
            db.secureHaasGpsDao.deleteById(idList)
        }
        // number of deleted rows, or 0 when the operation did not succeed
        return (result as? Result.Success)?.data ?: 0
    }

    /**
     * expire goes unchanged to the DAO, which decides what counts as expired.
     */
    suspend fun deleteExpiredCache(expire: Int): Int {
        val result = DBExecutor.execute(context) { db ->
            db.secureHaasGpsDao.deleteExpiredCache(expire)
        }
        // number of deleted rows, or 0 when the operation did not succeed
        return (result as? Result.Success)?.data ?: 0
    }
}
