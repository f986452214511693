/*
 * Room data access for the act_recognition table: it reads all rows or a time-ordered page,
 * inserts and updates rows, and prunes rows by timestamp.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface ActRecognitionDao {

    @Query("SELECT * FROM act_recognition")
    suspend fun findAll(): List<ActRecognitionTable>

    /**
     * Returns at most limit rows with timestamp at or after time, oldest first, so a caller can
     * page forward from the last timestamp it has seen.
     */
    @Query("SELECT * FROM act_recognition WHERE timestamp >= :time ORDER BY timestamp ASC LIMIT :limit")
    suspend fun find(time: Long, limit: Int): List<ActRecognitionTable>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(entity: ActRecognitionTable): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: ActRecognitionTable): Int

    /**
     * Removes only rows strictly older than time and returns how many were deleted.
     */
    @Query("DELETE FROM act_recognition WHERE timestamp < :time")
    fun delete(time: Long): Int

    @Query("DELETE FROM act_recognition")
    fun deleteAll()
}
