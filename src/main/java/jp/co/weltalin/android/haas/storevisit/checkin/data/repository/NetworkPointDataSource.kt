/*
 * Builds a check-in report from one PointData snapshot, posts it through CheckInApi and returns
 * the point ID that was generated locally. The device model and SDK level, the floor and position
 * options, rounded GPS, pressure, Wi-Fi and BLE readings are all gathered into a single
 * CheckInApiPostParameter. Missing GPS stops the call before any request is made. Other missing
 * sensors fall back to zero or empty lists, so a report is still sent without them.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.repository

import android.os.Build
import java.util.UUID
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.data.network.CheckInApi
import jp.co.weltalin.android.haas.storevisit.checkin.data.network.CheckInApiPostParameter
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.model.adv
import kotlin.math.round

internal class NetworkPointDataSource {

    companion object {
        val TAG = NetworkPointDataSource::class.java.simpleName
    }

    /**
     * ポイントデータを追加します。
     *
     * @param gid 店舗ID
     * @param floor 階数
     * @param position 位置
     * @param data ポイントデータ
     * @param cassette カセット
     * @return 地点IDを返します。
     */
    suspend fun addData(
        gid: String,
        floor: Int,
        position: Int,
        data: PointData,
        cassette: CassetteType
    ): UUID? {
        SdkLog.debug(TAG, "checkIn post")
        // The same ID is sent as the report's uuid and returned to the caller, but only once the
        // post has completed without throwing.
        val pointId = UUID.randomUUID()
        val device = CheckInApiPostParameter.Device(Build.MODEL, Build.VERSION.SDK_INT)
        val option = CheckInApiPostParameter.Option(floor, position)
        // 位置情報は小数点以下3桁に丸める
        val gps = data.gps?.let {
            // Example: a latitude of 35.68127 times 1000 gives 35681.27, which rounds to 35681.0
            // and divides back to 35.681; kotlin.math.round sends exact halves to the even
            // neighbour.
            CheckInApiPostParameter.Sensor.GPS(
                lat = round(it.lastLocation.latitude.times(1000)).div(1000),
                lng = round(it.lastLocation.longitude.times(1000)).div(1000),
                accuracy = it.lastLocation.accuracy,
                altitude = it.lastLocation.altitude
            )
        } ?: return null
        // Pressure becomes 0F when either sensorData or its press value is null.
        val press = data.sensorData?.press ?: 0F
        val wifi = data.wifi?.map {
            CheckInApiPostParameter.Sensor.Wifi(
                ssid = it.SSID,
                bssid = it.BSSID,
                rssi = it.level,
                frequency = it.frequency
            )
        } ?: emptyList()
        val ble = data.ble?.map {
            // A BLE device that reports no name is sent with an empty string rather than null.
            CheckInApiPostParameter.Sensor.Ble(
                name = it.device.name ?: "",
                bssid = it.device.address,
                rssi = it.rssi,
                adv = it.adv
            )
        } ?: emptyList()

        // The cassette is sent as its value, not as the enum, and the timestamp is createTime
        // divided by 1000.
        val report = CheckInApiPostParameter(
            uuid = pointId.toString(),
            gid = gid,
            device = device,
            option = option,
            timestamp = data.createTime.div(1000),
            sensor = CheckInApiPostParameter.Sensor(
                gps = gps,
                pressure = press,
                wifi = wifi,
                ble = ble
            ),
            cassette = cassette.value
        )
        // Any Throwable thrown while posting or awaiting is logged and turned into null, so
        // callers cannot tell a failed request apart from a snapshot without GPS.
        try {
            val access = "YOUR_APP_ID"
            CheckInApi.postAsync(access, report).await()
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "request failed.", e)
            return null
        }
        SdkLog.debug(TAG, "success.")
        return pointId
    }
}
