package jp.co.weltalin.android.haas.location.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id is Long here but Int in the other tables; autoGenerate replaces the default 0.
 */
@Entity(tableName = "sdk_gps_table")
internal data class HaasGpsTable(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "data") val data: String,
    @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "key_version") val keyVersion: String
)
