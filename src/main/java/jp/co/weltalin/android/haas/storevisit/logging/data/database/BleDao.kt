/*
 * Room data access for BleTable rows: one-shot reads, an observable newest-first list, replacing
 * inserts and deletes.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface BleDao {
    @Query("SELECT * FROM BleTable")
    suspend fun findAll(): List<BleTable>

    @Query("SELECT * FROM BleTable WHERE historyId LIKE :historyId")
    suspend fun find(historyId: Long): List<BleTable>

    /**
     * Through LiveData the query re-runs whenever BleTable changes, so observers get the whole
     * list again, sorted by timestamp descending.
     */
    @Query("SELECT * FROM BleTable ORDER BY timestamp DESC")
    fun findLatestAllObservable(): LiveData<List<BleTable>>

    /**
     * REPLACE overwrites any existing row that has the same historyId and address pair.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: BleTable): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entity: Array<BleTable>)

    @Delete
    fun delete(entity: WifiTable)

    @Query("DELETE FROM BleTable")
    fun deleteAll()
}
