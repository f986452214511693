/*
 * Room entity for activity-recognition events. It stores the activity and transition as plain
 * integer codes, with a timestamp.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "act_recognition")
internal data class ActRecognitionTable(
    @PrimaryKey(true) var actRecognitionId: Long = 0,
    @ColumnInfo(name = "activityType") var activityType: Int,
    @ColumnInfo(name = "transitionType") var transitionType: Int,
    @ColumnInfo(name = "timestamp") var timestamp: Long
) {
    /**
     * The codes are not declared in numeric order, so lookups must match on value rather than
     * ordinal.
     */
    enum class ActivityType(val value: Int) {
        WALKING(7),
        RUNNING(8),
        ON_BICYCLE(1),
        IN_VEHICLE(0),
        ON_FOOT(2),
        TILTING(5),
        STILL(3),
        UNKNOWN(4)
        ;
    }

    enum class TransitionType(val value: Int) {
        ENTER(0),
        EXIT(1)
        ;
    }
}
