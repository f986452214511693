/*
 * Bundles a list of DataLakeDataSet records with the string tk.
 */
package jp.co.weltalin.android.haas.location.model

data class SensorDataStorageSendData(
    val r: List<DataLakeDataSet>,
    val tk: String
)
