package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One capture of a store-visit point: its id, its uuid, the timeline, when it was made and when sent. */
@Entity
data class HistoryTable(
    @PrimaryKey(autoGenerate = true) val historyId: Long = 0,
    val uuid: String? = null,
    val timelineId: Long? = null,
    val createTime: Long,
    val sendTime: Long? = null
)
