/*
 * Room access to gps_table: inserts rows, updates them, deletes them by id, by entity or all at
 * once, and reads every row or only the rows due for sending.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface GpsDao {
    @Insert
    suspend fun insert(entity: GpsTable): Long

    @Update
    suspend fun updateAll(vararg entity: GpsTable)

    @Query("DELETE FROM gps_table WHERE id = :id")
    fun delete(id: Long)

    @Delete
    fun delete(gpsTable: GpsTable)

    @Query("SELECT * FROM gps_table")
    suspend fun findAll(): List<GpsTable>

    /**
     * Unsent rows (send_time NULL) always match; with limit 100, a row sent at 100 matches and one
     * sent at 101 does not. Results come oldest first.
     */
    @Query("SELECT * FROM gps_table WHERE send_time IS NULL OR send_time <= :limit ORDER BY create_time")
    suspend fun find(limit: Int): List<GpsTable>

    @Query("DELETE FROM gps_table")
    fun deleteAll(): Int
}
