/*
 * Runs the same batch read, insert and purge queries as LorraraDao, but over LorraraDsbTable.
 */
package jp.co.weltalin.android.haas.lorrara.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface LorraraDsbDao {

    /**
     * There is no ORDER BY, so which rows fill the limit is left to SQLite.
     */
    @Query("SELECT * FROM LorraraDsbTable LIMIT :limit")
    suspend fun findWithLimit(limit: Long): List<LorraraDsbTable>

    @Insert
    suspend fun insertAll(vararg entity: LorraraDsbTable)

    @Delete
    suspend fun delete(vararg entity: LorraraDsbTable)

    @Query("DELETE FROM LorraraDsbTable")
    suspend fun deleteAll(): Int

    /**
     * keyVersion is stored as TEXT, so this comparison orders versions character by character.
     */
    @Query("DELETE  FROM LorraraDsbTable WHERE keyVersion < :retainKeyVersion")
    suspend fun deleteOldKeyVersion(retainKeyVersion: String)

    @Query("DELETE  FROM LorraraDsbTable  WHERE LorraraDsbTable.time <= (strftime('%s', 'now') - 7776000) * 1000")
    suspend fun deleteOldTime()
}
