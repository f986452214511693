/*
 * Room entity storing one row of sensor readings: optional pressure, accelerometer and magnetic
 * axes, and a timestamp.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * historyId is the primary key, so the table holds at most one row per historyId.
 */
@Entity
    data class SensorTable (
        @PrimaryKey
        var historyId: Long,
        var pressure: Float?,
        var accelerometerX: Float? = null,
        var accelerometerY: Float? = null,
        var accelerometerZ: Float? = null,
        var magneticX: Float? = null,
        var magneticY: Float? = null,
        var magneticZ: Float? = null,
        var timestamp: Long
)
