package jp.co.weltalin.android.haas.lorrara.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One network measurement kept until it is sent (LorraraDao_Impl's columns): its signal type, the
 * encrypted value, its key data, when it was stored (epoch milliseconds) and the key's version.
 */
@Entity
internal data class LorraraTable(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sigType: String,
    val encoded: String,
    val data: String,
    val time: Long,
    val keyVersion: String,
)
