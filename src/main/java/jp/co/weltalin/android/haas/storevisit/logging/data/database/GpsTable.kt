/*
 * One stored location fix keyed by historyId, holding coordinates, motion and accuracy readings
 * and a timestamp, read and written through GpsDao.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class GpsTable(
    @PrimaryKey
    @ColumnInfo(name = "historyId")
    var historyId: Long,
    @ColumnInfo(name = "lat")
    var lat: Double,
    @ColumnInfo(name = "lng")
    var lng: Double,
    @ColumnInfo(name = "altitude")
    var altitude: Double = 0.0,
    @ColumnInfo(name = "bearing")
    var bearing: Float = 0F,
    @ColumnInfo(name = "speed")
    var speed: Float = 0F,
    @ColumnInfo(name = "accuracy")
    var accuracy: Float = 0F,
    @ColumnInfo(name = "horizontalAccuracy")
    var horizontalAccuracy: Float = 0F,
    @ColumnInfo(name="timestamp")
    var timestamp: Long,
)
