/*
 * Room queries over LorraraTable that read a bounded batch, insert and delete rows, and purge rows
 * by key version or by age.
 */
package jp.co.weltalin.android.haas.lorrara.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface LorraraDao {

    @Query("SELECT * FROM LorraraTable LIMIT :limit")
    suspend fun findWithLimit(limit: Long): List<LorraraTable>

    @Insert
    suspend fun insertAll(vararg entity: LorraraTable)

    @Delete
    suspend fun delete(vararg entity: LorraraTable)

    @Query("DELETE  FROM LorraraTable")
    suspend fun deleteAll(): Int

    @Query("DELETE FROM LorraraTable WHERE keyVersion < :retainKeyVersion")
    suspend fun deleteOldKeyVersion(retainKeyVersion: String)

    /**
     * The cutoff is now minus 7776000 seconds (90 days), scaled to milliseconds, so time must hold
     * epoch milliseconds.
     */
    @Query("DELETE FROM LorraraTable  WHERE LorraraTable.time <= (strftime('%s', 'now') - 7776000) * 1000")
    suspend fun deleteOldTime()
}
