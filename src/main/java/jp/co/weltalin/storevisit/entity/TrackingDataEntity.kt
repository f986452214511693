/*
 * Holds one tracking record of identifiers, timestamp, device, sensor, prediction, SDK version and
 * string options, with every field defaulted.
 */
package jp.co.weltalin.storevisit.entity

data class TrackingDataEntity(
    val guid: String = "",
    val uuid: String = "",
    val ts: Long = 0,
    val device: DeviceEntity = DeviceEntity(),
    val sdkver: String = "",
    val option: Map<String, String> = mapOf(),
    val sensor: SensorEntity = SensorEntity(),
    val prediction: PredictionEntity = PredictionEntity()
)
