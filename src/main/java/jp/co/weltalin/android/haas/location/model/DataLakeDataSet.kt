/*
 * Wraps one SensorData; p and d default to fixed strings when omitted.
 */
package jp.co.weltalin.android.haas.location.model

data class DataLakeDataSet(
    val p: String = "haas_datalake",
    val d: String = "sensor",
    val data: SensorData
)
