/*
 * Room entity for gps_table: each row holds a data string, its creation time and an optional send
 * time.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gps_table")
internal data class GpsTable(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = "data")
    val data: String,
    @ColumnInfo(name = "create_time")
    val createTime: Long,
    @ColumnInfo(name = "send_time")
    val sendTime: Long?
)
