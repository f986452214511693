package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import jp.co.weltalin.android.haas.storevisit.logging.model.LocalPointData

/** The capture history (HistoryTable); the queries of HistoryDao_Impl. */
@Dao
internal interface HistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(historyTable: HistoryTable): Long

    @Query("SELECT * FROM historytable WHERE historyId = :historyId ORDER BY createTime DESC")
    suspend fun find(historyId: Long): HistoryTable?

    @Query("SELECT * FROM historytable ORDER BY createTime DESC")
    fun findAll(): List<HistoryTable>

    @Query("SELECT createTime FROM historytable WHERE sendTime IS NULL ORDER BY createTime ASC LIMIT 1")
    suspend fun findOldestUnsentHistoryTime(): Long?

    @Transaction
    @Query("SELECT * FROM historytable WHERE sendTime IS NULL AND createTime >= :from AND createTime <= :to ORDER BY createTime")
    suspend fun findUnsentPointData(from: Long, to: Long): List<LocalPointData>

    @Query("DELETE FROM historytable")
    fun deleteAll()

    @Query("DELETE FROM historytable WHERE createTime <= :to")
    suspend fun deleteData(to: Long)

    @Query("DELETE FROM historytable WHERE sendTime IS NOT NULL")
    suspend fun deleteSentData()

    @Query("UPDATE historytable SET sendTime = :sendTime WHERE createTime >= :from AND createTime <= :to")
    suspend fun updateSendTime(from: Long, to: Long, sendTime: Long): Int
}
