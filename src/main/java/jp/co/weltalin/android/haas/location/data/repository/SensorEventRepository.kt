/*
 * Presents one entry point for sensor data, sending each write, read, status update and delete to
 * the local SensorEventDataSource. Only postData goes to NetworkSensorEventDataSource. Both
 * sources get the same context and state. Each method only passes its arguments and result
 * through, with no checks of its own.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable
import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData
import jp.co.weltalin.android.haas.location.model.PressureData
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

/**
 * センサーデータを扱う リポジトリ
 */
class SensorEventRepository(context: Context, state: HaasSdkHaasState) {
    private val localDataSource = SensorEventDataSource(context, state)
    private val networkDataSource = NetworkSensorEventDataSource(context, state)

    suspend fun addData(batteryTemperature: BatteryTemperatureData) {
        localDataSource.addData(batteryTemperature = batteryTemperature)
    }

    suspend fun addData(pressure: PressureData) {
        localDataSource.addData(pressure = pressure)
    }

    /**
     * Forwards to the local source's clearStatus.
     */
    suspend fun cleanOldData() {
        localDataSource.clearStatus()
    }

    /**
     * Forwards the row ids to the local source's updateAlreadySent.
     */
    suspend fun completed(idList: List<Int>) {
        localDataSource.updateAlreadySent(idList)
    }

    suspend fun deleteAll() {
        localDataSource.deleteAll()
    }

    /**
     * Returns the network result unchanged and does not update or delete any local rows itself.
     */
    suspend fun postData(data: List<SensorEventTable>): Boolean {
        return networkDataSource.addData(data)
    }

    suspend fun getAllData(): List<SensorEventTable> {
        return localDataSource.selectAll()
    }

    /**
     * The callback receives a nullable value and is passed straight to the local source.
     */
    suspend fun getBatteryTemperature(callback: suspend (BatteryTemperatureData?) -> Unit) {
        localDataSource.getBatteryTemperatureData(callback)
    }

    suspend fun getPressure(callback: suspend (PressureData?) -> Unit) {
        localDataSource.getPressure(callback)
    }
}
