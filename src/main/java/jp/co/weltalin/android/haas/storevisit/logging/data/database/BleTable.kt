/*
 * Room entity for one Bluetooth LE sighting, keyed by historyId and address together, so each
 * history holds at most one row per device address.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "BleTable",
    primaryKeys = ["historyId", "address"]
)
internal data class BleTable(
        @ColumnInfo(name = "historyId") var historyId: Long,
        @ColumnInfo(name = "name") var name: String = "",
        @ColumnInfo(name = "address") var address: String = "",
        @ColumnInfo(name = "rssi") var rssi: Int = 0,
        @ColumnInfo(name = "adv") var adv: String = "",
        @ColumnInfo(name = "timestamp") var timestamp: Long
)
