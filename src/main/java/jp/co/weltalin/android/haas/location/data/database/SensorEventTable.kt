/*
 * Room entity for sensor_event_table, with nullable sensor readings that default to 0 or null and
 * a status stored as an Int that defaults to STORE, which is 1.
 */
package jp.co.weltalin.android.haas.location.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sensor_event_table")
data class SensorEventTable(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "bt") val batteryTemperature: Int? = 0,
    @ColumnInfo(name = "atm") val pressure: Float? = 0F,
    @ColumnInfo(name = "timestamp") val timestamp: Long = 0,
    @ColumnInfo(name = "pver") val playServiceVer: String? = null,
    @ColumnInfo(name = "status") val status: Int = SensorEventSendStatus.STORE.value
) {
    /**
     * The status column stores value, 1 or 2, and queries filter on these ints, so changing them
     * would leave existing rows unmatched.
     */
    enum class SensorEventSendStatus(val value: Int) {
        /** センサーイベントレコードのストア  */
        STORE(0x01),

        /** センサーイベントレコードの送信完了  */
        SEND_COMPLETE(0x02);
    }
}
