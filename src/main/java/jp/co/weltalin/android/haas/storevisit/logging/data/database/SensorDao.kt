package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The motion sensor values of each capture (SensorTable); the queries of SensorDao_Impl. */
@Dao
internal interface SensorDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(sensorTable: SensorTable): Long

    @Delete
    fun delete(sensorTable: SensorTable)

    @Query("DELETE FROM sensortable")
    fun deleteAll()

    @Query("SELECT * FROM sensortable WHERE historyId = :historyId")
    suspend fun find(historyId: Long): SensorTable?

    @Query("SELECT * FROM sensortable ORDER BY timestamp DESC")
    fun findAll(): List<SensorTable>

    @Query("SELECT * FROM sensortable ORDER BY timestamp DESC LIMIT 1")
    fun findLatestObservable(): LiveData<SensorTable>
}
