/*
 * Turns stored sensor rows into one upload payload and posts it, reporting the outcome as a
 * Boolean. addData builds the payload with createJson, awaits the result of
 * SensorEventStorageApi.send, and returns false if sending throws. Otherwise it returns the
 * response's isSuccessful flag. The package name is read once at construction and stamped onto
 * every record.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerTelveVel
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable
import jp.co.weltalin.android.haas.location.data.network.SensorEventStorageApi
import jp.co.weltalin.android.haas.location.model.DataLakeDataSet
import jp.co.weltalin.android.haas.location.model.SensorData
import jp.co.weltalin.android.haas.location.model.SensorDataStorageSendData
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

/**
 * センサーデータを扱う Network データソース
 */
class NetworkSensorEventDataSource(
    context: Context,
    val state: HaasSdkHaasState
) {
    private val packageName = context.packageName
    private val customLoggerTelvevel = ReflectionLoggerTelveVel(context)

    /**
     * DB に保存されたデータを送信用の フォーマットに変換します。
     */
    private fun createJson(data: List<SensorEventTable>): SensorDataStorageSendData {
        val sensorList = data.map { item ->
            val ver = item.playServiceVer
            // Integer division truncates, so 12345 ms becomes 12 s.
            val datalakeTimestamp = item.timestamp / 1000 // ミリ秒 -> 秒に変換
            val sensorData = SensorData(
                item.batteryTemperature,
                item.pressure,
                datalakeTimestamp,
                customLoggerTelvevel.getTelvevel(),
                ver,
                packageName
            )
            DataLakeDataSet(data = sensorData)
        }
        // Every row goes into a single payload carrying the same TOKEN, and an empty list still
        // produces a payload.
        return SensorDataStorageSendData(sensorList, TOKEN)
    }

    /**
     * DB用クラスのリストをパラメータ[data]として受け取り、送信します。
     * 実際の送信処理は[SensorEventStorageApi]が行います。
     *
     * @return [Boolean] true の場合は成功・false の場合は失敗
     *         1、リクエストに失敗・例外が発生した場合は false を返します
     *         2、レスポンスコードが 200～299 の場合は true を返します
     */
    suspend fun addData(data: List<SensorEventTable>): Boolean {
        // createJson runs outside the try, so an exception from it is not turned into false.
        val postJson = createJson(data)
        val post = try {
            SensorEventStorageApi.send(postJson).await()
        } catch (t: Throwable) {
            SdkLog.warn(TAG, "request failed.", t)
            return false
        }

        SdkLog.debug(TAG, "response body : ${post.body()}")
        SdkLog.debug(TAG, "Response raw : ${post.raw()}")

        // A response outside 200–299 returns false even though the request finished and its body
        // was logged.
        return post.isSuccessful
    }

    companion object {
        private const val TOKEN = "YOUR_SENSOR_STORAGE_TOKEN"
        private const val TAG = "NetworkSensorEventDataSource"
    }
}
