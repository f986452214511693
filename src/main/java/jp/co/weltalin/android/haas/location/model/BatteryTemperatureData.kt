/*
 * Holds one battery temperature reading as a mutable integer field.
 */
package jp.co.weltalin.android.haas.location.model

data class BatteryTemperatureData(
    var battery_temperature: Int
)
