/*
 * Room DAO for WifiTable rows: inserts, deletes and queries keyed by historyId or timestamp.
 * Suspend methods run off the caller's thread, plain methods block, and LiveData methods re-emit
 * whenever WifiTable changes.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface WifiDao {
    @Insert
    suspend fun insertAll(vararg entity: WifiTable)
    @Insert
    fun insert(entity: WifiTable): Long
    @Delete
    fun delete(location: WifiTable)
    /**
     * Rows come back oldest first, and the list is empty when the historyId has no rows.
     */
    @Query("SELECT * from WifiTable WHERE historyId=:historyId ORDER BY timestamp")
    suspend fun find(historyId: Long): List<WifiTable>
    /**
     * Matches rows from any of the given historyIds in one list, merged in timestamp order.
     */
    @Query("SELECT * from WifiTable WHERE historyId in (:historyIds) ORDER BY timestamp")
    fun find(historyIds: List<Long>): LiveData<List<WifiTable>>

    /**
     * Returns every row of a single historyId that is at least historyId, or an empty list when
     * none exists.
     */
    @Query("SELECT * FROM WifiTable WHERE historyId=(SELECT DISTINCT historyId from WifiTable WHERE historyId >= :historyId LIMIT 1)")
    suspend fun findFromHistoryId(historyId: Long): List<WifiTable>

    /**
     * The comparison is strict, so a row stamped exactly at time is left out.
     */
    @Query("SELECT * from WifiTable WHERE timestamp > :time ORDER BY timestamp")
    fun findAfter(time: Long): LiveData<List<WifiTable>>
    /**
     * There is no ORDER BY, so which 20 rows come back is not fixed.
     */
    @Query("SELECT * from WifiTable LIMIT 20")
    fun findAll(): List<WifiTable>
    /**
     * Returns at most one row, the one with the highest historyId; the list is empty on an empty
     * table.
     */
    @Query("SELECT * from WifiTable ORDER BY historyId desc LIMIT 1")
    fun findLatestAll(): List<WifiTable>
    @Query("SELECT * from WifiTable ORDER BY historyId desc LIMIT 1")
    fun findLatestAllObservable(): LiveData<List<WifiTable>>
    /**
     * Emits the newest timestamp, or null while the table is empty.
     */
    @Query("SELECT timestamp from WifiTable ORDER BY timestamp desc LIMIT 1")
    fun findLatestTimestampObservable(): LiveData<Long>
    @Query("DELETE FROM WifiTable")
    fun deleteAll()
}
