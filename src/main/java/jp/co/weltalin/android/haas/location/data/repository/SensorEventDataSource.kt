/*
 * Stores battery temperature and pressure readings as timestamped database rows, and gathers live
 * readings from sensor models for the caller. To gather readings, a model is created, its receiver
 * is registered on the main dispatcher, and the returned channel is read on the IO dispatcher,
 * with each value passed to the callback. The receiver is unregistered in a finally block. Stored
 * rows are later marked sent by id, and clearStatus removes rows that are sent or older than five
 * days. The battery path also reports start and completion through the shared state object.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context

import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.database.DBExecutor
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable
import jp.co.weltalin.android.haas.location.data.sensor.BatteryTemperatureModelImpl
import jp.co.weltalin.android.haas.location.data.sensor.PressureModelImpl
import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData
import jp.co.weltalin.android.haas.location.model.PressureData
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSensorEventStatusType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * SensorEventデータの操作を行うDataSource
 *
 * @constructor Create empty Sensor event data source
 */
class SensorEventDataSource(private val context: Context, private val state: HaasSdkHaasState){

    companion object {
        private val TAG = "SensorEventDataSource"
        /**
         * Temperature readings are collected for at most 60 s, a pressure reading is awaited for
         * at most 5 s, and rows older than 5 days are purged.
         */
        private val TEMPERATURE_TIMEOUT_MSEC = TimeUnit.SECONDS.toMillis(60)
        private val PRESSURE_TIMEOUT_MSEC = TimeUnit.SECONDS.toMillis(5)
        private val SENSOR_DATA_EXPIRED = TimeUnit.DAYS.toMillis(5L)
    }

    /**
     * Each gathering call replaces these fields, and its finally block unregisters the instance
     * that call created.
     */
    internal lateinit var sensorEventModel: BatteryTemperatureModelImpl
    internal lateinit var pressureEventModel: PressureModelImpl

    /**
     * 取得したセンサーデータをDBに書き込む
     *
     * @param batteryTemperature 端末バッテリー温度
     * @param pressure 気圧データ
     */
    suspend fun addData(batteryTemperature: BatteryTemperatureData? = null, pressure: PressureData? = null) {

        // If the lookup fails or versionName is null, this yields null, so the row is still
        // written with no version.
        val psVersion = runCatching {
            val packageInfo = context.packageManager.getPackageInfo("com.google.android.gms", 0)
            var version = packageInfo.versionName!!

            // For "21.3.4 (040400-123)", index is 7 and the result is "21.3.4". An index of 0 or
            // -1 keeps the whole string.
            val index = version.indexOf("(", 0, ignoreCase = false)
            if( index > 0 ){
                version = version.substring(0, index).trim()
            }

            version
        }.getOrNull()

        DBExecutor.execute(context = context) { db ->
            val sensorEventDao = db.sensorEventDao

            // Either reading may be null, so each call writes one row stamped with the current
            // epoch milliseconds.
            val sensorEvent = SensorEventTable(
                batteryTemperature = batteryTemperature?.battery_temperature,
                pressure = pressure?.pressure,
                timestamp = Date().time,
                playServiceVer = psVersion,
            )

            sensorEventDao.insertAll(sensorEvent)
        }
    }

    /**
     * 送信済み、期限切れのデータを削除する
     */
    suspend fun clearStatus() {

        DBExecutor.execute(context = context) { db ->
            // 送信済データ削除
            val sensorEventDao = db.sensorEventDao
            sensorEventDao.deleteByStatus(SensorEventTable.SensorEventSendStatus.SEND_COMPLETE.value)

            // timestamp 期限切れ削除
            db.sensorEventDao.deleteByTimestamp(Date().time - SENSOR_DATA_EXPIRED)
        }
    }

    /**
     * すべてのSensorEvent情報を削除する
     */
    suspend fun deleteAll() {
        DBExecutor.execute(context = context) { db ->
            db.sensorEventDao.deleteAll()
        }
    }

    /**
     * Battery temperature data を取得する
     */
    suspend fun getBatteryTemperatureData( callback: suspend (BatteryTemperatureData) -> Unit){
        val startTime = System.currentTimeMillis()

        // TimeoutCancellationException from withTimeout is a CancellationException, so the timeout
        // is swallowed here and the method still reaches EventCompleted.
        try {
            withTimeout(TEMPERATURE_TIMEOUT_MSEC) {
                SdkLog.debug(tag = TAG, msg = "get sensor event data...")
                state.changeStatus(HaasSensorEventStatusType.EventStarted)

                sensorEventModel = BatteryTemperatureModelImpl(context = context)
                var channel: ReceiveChannel<BatteryTemperatureData>? = null
                // The receiver is registered on the main thread, and the channel captured there is
                // read afterwards on IO.
                withContext(Dispatchers.Main) {
                    channel = sensorEventModel.registerReceiver()
                }

                withContext(Dispatchers.IO) {
                    channel?.let {
                        // This loop ends only when the channel closes; otherwise the 60 s timeout
                        // cancels it.
                        for (data in it) {
                            callback.invoke(data)
                        }
                    }
                }
            }
        } catch (e: CancellationException){
        } finally {
            SdkLog.debug(TAG, "sensor check finish.")
            // This also runs after a timeout, so the receiver is unregistered in either case.
            sensorEventModel.unregisterReceiver()
        }

        val dif = System.currentTimeMillis() - startTime
        SdkLog.debug(TAG, "elapsed time : $dif")

        // This is reached whether the channel closed or the timeout expired.
        state.changeStatus(HaasSensorEventStatusType.EventCompleted)
    }

    suspend fun getPressure( callback: suspend (PressureData) -> Unit){

        // The timeout wraps the whole try, so the finally block that unregisters runs inside the 5
        // s window.
        withTimeout(PRESSURE_TIMEOUT_MSEC) {
            try {
                pressureEventModel = PressureModelImpl(context = context)

                var channel: ReceiveChannel<PressureData>? = null
                withContext(Dispatchers.Main) {
                    channel = pressureEventModel.registerReceiver()
                }

                withContext(Dispatchers.IO) {
                    // 1回だけ取りたい
                    runCatching { channel?.receive() }.getOrNull()?.let {
                        callback.invoke(it)
                    }
                }
            } catch (e: CancellationException) {
            } finally {
                pressureEventModel.unregisterReceiver()
            }
        }
    }

    /**
     * すべてのSensorEvent情報を取得する
     */
    suspend fun selectAll(): List<SensorEventTable> {

        val result = DBExecutor.execute(context = context) { db ->
            db.sensorEventDao.getAll()
        }

        // Any non-success result returns an empty list, which looks the same as an empty table.
        return result.let { (it as? Result.Success)?.data?: emptyList() }
    }

    /**
     * 送信ステータスを更新する
     *
     * @param idList センサーイベントIDリスト
     */
    suspend fun updateAlreadySent(idList: List<Int>) {
        // Rows marked SEND_COMPLETE here are deleted by the next clearStatus call.
        DBExecutor.execute(context = context) { db ->
            db.sensorEventDao.updateStatus(
                SensorEventTable.SensorEventSendStatus.SEND_COMPLETE.value,
                idList
            )
        }
    }
}
