package jp.co.weltalin.android.haas.location.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table name contains a space, so every query must backquote it.
 */
@Entity(tableName = "h g_table")
internal data class SecuredHaasGpsTable(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "g") val g: String,
    @ColumnInfo(name = "acc") val acc: Float,
    @ColumnInfo(name = "expire_time") val ts: Long,
    @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "key_version") val keyVersion: String
)
