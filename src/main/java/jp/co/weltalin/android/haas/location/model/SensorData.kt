/*
 * Holds one sensor record; every field except ts is nullable, so readers must handle null.
 */
package jp.co.weltalin.android.haas.location.model

data class SensorData(
    val battery_temperature: Int?,
    val pressure: Float?,
    val ts: Long,
    val bck : String?,
    val play_service_ver : String?,
    val package_name : String?
)
