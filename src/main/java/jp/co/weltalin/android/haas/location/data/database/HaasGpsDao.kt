/*
 * Room access to sdk_gps_table, with every method deprecated: insert rows, read them all in id
 * order, delete all rows, or delete by a list of ids.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface HaasGpsDao {

    /**
     * 位置情報が暗号化されるテーブル
     */
    @Deprecated("今後は利用しない")
    @Insert
    suspend fun insertAll(vararg entity: HaasGpsTable)

    @Deprecated("今後は利用しない")
    @Query("SELECT * FROM sdk_gps_table ORDER BY id ASC")
    suspend fun find(): List<HaasGpsTable>

    /**
     * Returns the number of rows deleted.
     */
    @Deprecated("今後は利用しない")
    @Query("DELETE FROM sdk_gps_table")
    suspend fun deleteAll(): Int

    @Deprecated("今後は利用しない")
    @Query("DELETE FROM sdk_gps_table WHERE id IN (:idList)")
    suspend fun deleteById(idList: List<Long>): Int
}
