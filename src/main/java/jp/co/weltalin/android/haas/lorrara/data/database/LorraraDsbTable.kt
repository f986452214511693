/*
 * Room row for one stored dsb record; an id left at 0 is assigned on insert, and the age purge
 * reads time as epoch milliseconds.
 */
package jp.co.weltalin.android.haas.lorrara.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "LorraraDsbTable")
internal data class LorraraDsbTable(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val dataset: String,
    val sdkVersion: String,
    val encoded: String,
    val data: String,
    val serviceKey: String,
    val time: Long,
    val keyVersion: String,
)
