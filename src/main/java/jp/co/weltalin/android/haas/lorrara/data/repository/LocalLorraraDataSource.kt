/*
 * Wraps database access for LorraraTable records by running each read, delete and insert through
 * DBExecutor.execute with the given context. Reads unwrap a Result and fall back to an empty list.
 * Saves build a row from a string map and then prune old rows. Key cleanup passes the current key
 * version to the DAO as the one to keep.
 */
package jp.co.weltalin.android.haas.lorrara.data.repository

import android.content.Context

import java.util.HashMap

import jp.co.weltalin.android.haas.lorrara.data.database.LorraraTable
import jp.co.weltalin.android.haas.lorrara.data.database.DBExecutor
import jp.co.weltalin.android.haas.core.model.Result

internal class LocalLorraraDataSource(private val context: Context) {
    suspend fun getData(): List<LorraraTable> {
        val result = DBExecutor.execute(context) {
            // Passes 9 as the row limit to the DAO query.
            it.lorraraDao.findWithLimit(9)
        }
        // A non-Success result or a null payload both yield an empty list, so callers never see a
        // failure.
        return if (result is Result.Success) {
            (result.data as List<LorraraTable>?) ?: emptyList()
        } else {
            emptyList()
        }
    }

    suspend fun deleteData(data: LorraraTable) {
        DBExecutor.execute(context) {
            it.lorraraDao.delete(data)
        }
    }

    suspend fun saveRecord(param: HashMap<String, String>) {
        DBExecutor.execute(context) {
            // Missing parameters are stored as empty strings, and time is the insertion time in
            // epoch milliseconds.
            val lorraraTable = LorraraTable(
                sigType = param["sigtype"] ?: "",
                encoded = param["agp_enc"] ?: "",
                data = param["agp_data"] ?: "",
                time = System.currentTimeMillis(),
                keyVersion = param["__lkeyv"] ?: ""
            )
            it.lorraraDao.insertAll(lorraraTable)
            // Prune records that have become too old after each insert
            it.lorraraDao.deleteOldTime()
        }
    }

    suspend fun deleteOldKey(currentKeyVersion: String) {
        DBExecutor.execute(context) {
            // A blank version skips the deletion, so an empty or whitespace-only string is never
            // passed as the version to retain.
            if (currentKeyVersion.isNotBlank()) {
                it.lorraraDao.deleteOldKeyVersion(retainKeyVersion = currentKeyVersion)
            }
        }
    }

    companion object {
        private val TAG = "LocalLorraraDataSource"
    }
}
