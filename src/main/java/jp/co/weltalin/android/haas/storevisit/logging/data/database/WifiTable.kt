/*
 * Room entity for one Wi-Fi reading; rssi and frequency default to 0.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.Entity

@Entity
    data class WifiTable(var historyId: Long, var ssid: String, var bssid: String, var rssi: Int = 0, var frequency: Int = 0, var timestamp: Long)
