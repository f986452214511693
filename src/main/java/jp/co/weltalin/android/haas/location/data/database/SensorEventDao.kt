/*
 * Room access to sensor_event_table, where each row carries an Int status taken from
 * SensorEventSendStatus. Rows can be inserted and read all at once or by status; getAsc reads them
 * oldest timestamp first, capped at num. They can be re-flagged by a bulk or per-id status update,
 * each returning the updated count, and removed by age, by status, or all together.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Status arguments take SensorEventSendStatus.value ints. A negative num in getAsc returns every
 * matching row, because SQLite treats a negative LIMIT as no limit. deleteByTimestamp removes only
 * rows strictly older than expire.
 */
@Dao
internal interface SensorEventDao {

    /**
     * センサーイベントレコードが追加される
     */
    @Insert
    suspend fun insertAll(vararg entities: SensorEventTable)

    /**
     * すべてのセンサーイベントレコードを取得
     */
    @Query("SELECT * FROM sensor_event_table ORDER BY id ASC")
    suspend fun getAll(): List<SensorEventTable>

    /**
     * 指定されたステータスのセンサーイベントレコードを昇順で取得
     * 取得可能なレコー数は指定できる
     */
    @Query("SELECT * FROM sensor_event_table WHERE status = :status ORDER BY timestamp ASC LIMIT :num")
    suspend fun getAsc(status: Int, num: Int): List<SensorEventTable>

    /**
     * 指定されたステータスのセンサーイベントレコードを取得
     */
    @Query("SELECT * FROM sensor_event_table WHERE status = :status")
    suspend fun getByStatus(status: Int): List<SensorEventTable>

    /**
     * 指定した時間より前に取得したものを削除
     */
    @Query("DELETE FROM sensor_event_table WHERE timestamp < :expire")
    suspend fun deleteByTimestamp(expire: Long)

    /**
     * This returns no count. Because Room's autoGenerate uses AUTOINCREMENT, new ids keep counting
     * up from the old maximum after the table is emptied.
     */
    @Query("DELETE FROM sensor_event_table")
    suspend fun deleteAll()

    /**
     * 指定したステータスのセンサーイベントレコードを削除
     */
    @Query("DELETE FROM sensor_event_table WHERE status = :status")
    suspend fun deleteByStatus(status: Int)

    /**
     * センサーイベントレコードのステータス変更
     * ステータスはアップデートされた件数が帰ってくる
     */
    @Query("UPDATE sensor_event_table SET status = :status WHERE id IN (:idList)")
    suspend fun updateStatus(status: Int, idList: List<Int>): Int

    /**
     * センサーイベントレコードのステータス変更
     * ステータスはアップデートされた件数が帰ってくる
     */
    @Query("UPDATE sensor_event_table SET status = :status")
    suspend fun updateStatus(status: Int): Int
}
