/*
 * Room data-access interface for GpsTable rows. Suspend calls insert, delete and read rows,
 * blocking calls read by historyId or empty the table, and a LiveData query tracks each
 * historyId's latest fix.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GpsDao {

    /**
     * Room's default abort strategy makes a duplicate historyId throw rather than overwrite the
     * existing row.
     */
    @Insert
    suspend fun insert(entity: GpsTable): Long

    @Insert
    suspend fun insertAll(entity: Array<GpsTable>)

    @Delete
    suspend fun delete(entity: GpsTable)

    @Query("SELECT * FROM GpsTable Where historyId = :historyId")
    suspend fun find(historyId: Long): List<GpsTable>

    @Query("SELECT * FROM GpsTable Where historyId = :historyId")
    fun findFromHistoryId(historyId: Long): List<GpsTable>

    @Query("SELECT * FROM GpsTable")
    suspend fun findAll(): List<GpsTable>

    /**
     * Keeps, for each historyId, the row whose timestamp equals that group's maximum; Room
     * re-emits the list whenever GpsTable changes.
     */
    @Query("SELECT GPS.* FROM GpsTable as GPS "
            + " INNER JOIN"
            + " (SELECT historyId As latestHistoryId, MAX(timestamp) as latestTimestamp"
            + " FROM GpsTable GROUP BY historyId ) AS GPS_Max"
            + " ON GPS.historyId = GPS_Max.latestHistoryId"
            + " WHERE GPS.timestamp = GPS_Max.latestTimestamp"
    )
    fun findLatestAllObservable(): LiveData<List<GpsTable>>

    @Query("DELETE FROM GpsTable")
    fun deleteAll()
}
