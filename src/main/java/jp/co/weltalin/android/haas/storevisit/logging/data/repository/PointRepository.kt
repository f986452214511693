package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context
import android.os.Build
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerEvent
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.data.repository.SurroundingPointDataSource
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.model.adv
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSurroundingStatusType
import jp.co.weltalin.android.haas.storevisit.logging.data.database.BleTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.DBExecutor
import jp.co.weltalin.android.haas.storevisit.logging.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.HistoryTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.SensorTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.trance
import jp.co.weltalin.android.haas.storevisit.logging.data.database.WifiTable
import jp.co.weltalin.android.haas.storevisit.logging.model.LocalPointData
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot
import jp.co.weltalin.android.haas.storevisit.polygon.util.CoordinateUtil
import jp.co.weltalin.storevisit.SVHaasEncipher
import jp.co.weltalin.storevisit.entity.BleEntity
import jp.co.weltalin.storevisit.entity.DeviceEntity
import jp.co.weltalin.storevisit.entity.GpsEntity
import jp.co.weltalin.storevisit.entity.SensorEntity
import jp.co.weltalin.storevisit.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.entity.WifiEntity
import jp.co.weltalin.storevisit.moment.common.entity.Ble
import jp.co.weltalin.storevisit.moment.common.entity.Gps
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi

/**
 * Store-visit points: captured around the device (not in a myspot), kept in the logging database
 * by capture (HistoryTable and the rows of each sensor), read back unsent as moment points, and
 * sent encrypted (SVHaasEncipher) as a log event of the host app's logger.
 */
internal class PointRepository(private val context: Context, private val state: HaasSdkSvState) {
    private val surroundingDataSource = SurroundingPointDataSource(context, state)
    private val actRecognitionRepository = ActRecognitionRepository(context)

    /** Up to MAX_CAPTURES captures, CAPTURE_INTERVAL apart; those inside a myspot are left out. */
    fun getData(myspotList: List<Myspot>): Flow<PointData> = flow {
        repeat(MAX_CAPTURES) { index ->
            if (index > 0) delay(CAPTURE_INTERVAL)
            val point = surroundingDataSource.getData() ?: return@repeat
            val location = point.gps?.lastLocation
            val inMyspot = location != null && myspotList.any {
                CoordinateUtil.distanceBetween(location.latitude, location.longitude, it.lat, it.lng) <= it.threshold
            }
            if (inMyspot) {
                state.changeStatus(SvSurroundingStatusType.MySpot)
            } else {
                emit(point)
            }
        }
    }

    /** Stores one capture; its history id, or 0 when it could not be stored. */
    suspend fun addData(point: PointData): Long {
        val result = DBExecutor.execute(context) { db ->
            val historyId = db.historyDao.insert(HistoryTable(uuid = UUID.randomUUID().toString(), createTime = point.createTime))
            point.wifi?.forEach {
                db.wifiDao.insert(WifiTable(historyId, it.SSID ?: "", it.BSSID ?: "", it.level, it.frequency, point.createTime))
            }
            point.ble?.forEach {
                db.bleDao.insert(BleTable(historyId, it.device.name ?: "", it.device.address, it.rssi, it.adv, point.createTime))
            }
            point.gps?.lastLocation?.let {
                db.gpsDao.insert(GpsTable(historyId, it.latitude, it.longitude, it.altitude, it.bearing, it.speed, it.accuracy, it.accuracy, it.time))
            }
            point.sensorData?.let {
                db.sensorDao.insert(SensorTable(historyId, it.press, it.accelerometer.x, it.accelerometer.y, it.accelerometer.z,
                    it.magnetic.x, it.magnetic.y, it.magnetic.z, point.createTime))
            }
            historyId
        }
        return (result as? Result.Success)?.data ?: 0L
    }

    suspend fun deleteSentData() {
        DBExecutor.execute(context) { it.historyDao.deleteSentData() }
    }

    suspend fun deleteData(to: Long) {
        DBExecutor.execute(context) { it.historyDao.deleteData(to) }
    }

    suspend fun updateSendTime(from: Long, to: Long) {
        DBExecutor.execute(context) { it.historyDao.updateSendTime(from, to, System.currentTimeMillis()) }
    }

    /** The captures made from..to that are not sent yet, as moment points. */
    suspend fun getUnsentData(from: Long, to: Long): List<Point> {
        val result = DBExecutor.execute(context) { it.historyDao.findUnsentPointData(from, to) }
        return ((result as? Result.Success)?.data ?: emptyList()).mapNotNull { data ->
            // The activity that activity recognition reported from the capture's time on, by name.
            data.toPoint(data.history?.let { actRecognitionRepository.getData(it.createTime)?.trance() } ?: "")
        }
    }

    /** Sends one point (encrypted, in chunks) with the host app's options; false when that failed. */
    fun addData(point: Point, option: Map<String, String>): Boolean = runCatching {
        val tracking = TrackingDataEntity(
            uuid = point.uuid,
            ts = point.time / 1000,
            device = DeviceEntity(Build.MODEL ?: "", Build.VERSION.SDK_INT),
            sdkver = option["sdk_version"] ?: "",
            option = option,
            sensor = SensorEntity(
                wifi = point.wifi.map { WifiEntity(it.bssid, it.ssid, it.frequency, it.rssi) },
                ble = point.ble.map { BleEntity(it.address, it.name, it.rssi, it.adv) },
                pressure = point.pressure,
                gps = point.gps?.let { GpsEntity(it.lat, it.lon, it.accuracy, it.altitude) }
            )
        )
        val chunks = SVHaasEncipher.encipher(tracking)
        val params = HashMap<String, String>()
        chunks.forEachIndexed { index, chunk -> params["d$index"] = chunk }
        ReflectionLoggerEvent(context).doEventBeacon(EVENT_NAME, params)
        true
    }.onFailure {
        SdkLog.warn(TAG, "send failed.", it)
    }.getOrDefault(false)

    private fun LocalPointData.toPoint(activity: String): Point? {
        val history = history ?: return null
        return Point(
            uuid = history.uuid ?: "",
            time = history.createTime,
            activity = activity,
            pressure = sensor.firstOrNull()?.pressure?.toDouble() ?: 0.0,
            gps = gps.firstOrNull()?.let { Gps(it.lat, it.lng, it.accuracy.toDouble(), it.altitude) },
            wifi = wifi.map { Wifi(it.ssid, it.bssid, it.rssi, it.frequency) },
            ble = ble.map { Ble(it.name, it.address, it.rssi, it.adv) }
        )
    }

    companion object {
        private const val TAG = "PointRepository"
        private const val EVENT_NAME = "storevisit_point"
        private const val MAX_CAPTURES = 10
        private val CAPTURE_INTERVAL = TimeUnit.SECONDS.toMillis(30)
    }
}
