/*
 * Room access to `h g_table`: insert rows, list them by ascending expire_time, delete by id,
 * delete all, or delete all but the newest rows.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface SecureHaasGpsDao {
    @Insert
    suspend fun insertAll(vararg entity: SecuredHaasGpsTable)

    /**
     * expire_time is the column behind the entity's ts property.
     */
    @Query("SELECT * FROM `h g_table` ORDER BY expire_time ASC")
    suspend fun find(): List<SecuredHaasGpsTable>

    /**
     * Deletes only the listed ids, so an empty list deletes nothing.
     */
    @Query("DELETE FROM `h g_table` WHERE id IN (:idList)")
    suspend fun deleteById(idList: List<Int>): Int

    /**
     * Keeps the rows with the largest expire_time, up to expire of them, and deletes the rest,
     * returning the count. For example, with 250 rows and expire 200, the 50 oldest go. With
     * expire 0 the subquery is empty, so every row is deleted.
     */
    @Query("DELETE FROM `h g_table` WHERE id NOT IN " +
        "(SELECT id FROM `h g_table` ORDER BY expire_time DESC LIMIT :expire)")
    suspend fun deleteExpiredCache(expire: Int): Int

    @Query("DELETE FROM `h g_table`")
    suspend fun deleteAll(): Int
}
