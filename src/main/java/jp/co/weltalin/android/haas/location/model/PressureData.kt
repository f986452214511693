/*
 * Holds one pressure reading as a mutable Float field named pressure.
 */
package jp.co.weltalin.android.haas.location.model

data class PressureData(
    var pressure: Float
)
