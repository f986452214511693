package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import android.net.wifi.ScanResult
import com.google.android.gms.location.LocationResult
import java.util.UUID
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.common.model.adv
import jp.co.weltalin.android.haas.storevisit.logging.model.LocalPointData

/** The capture history (HistoryTable); the queries of HistoryDao_Impl. */
@Dao
internal interface HistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(historyTable: HistoryTable): Long

    @Query("SELECT * FROM historytable WHERE historyId = :historyId ORDER BY createTime DESC")
    suspend fun find(historyId: Long): HistoryTable?

    @Query("SELECT * FROM historytable ORDER BY createTime DESC")
    fun findAll(): List<HistoryTable>

    @Query("SELECT createTime FROM historytable WHERE sendTime IS NULL ORDER BY createTime ASC LIMIT 1")
    suspend fun findOldestUnsentHistoryTime(): Long?

    @Transaction
    @Query("SELECT * FROM historytable WHERE sendTime IS NULL AND createTime >= :from AND createTime <= :to ORDER BY createTime")
    suspend fun findUnsentPointData(from: Long, to: Long): List<LocalPointData>

    @Query("DELETE FROM historytable")
    fun deleteAll()

    @Query("DELETE FROM historytable WHERE createTime <= :to")
    suspend fun deleteData(to: Long)

    @Query("DELETE FROM historytable WHERE sendTime IS NOT NULL")
    suspend fun deleteSentData()

    @Query("UPDATE historytable SET sendTime = :sendTime WHERE createTime >= :from AND createTime <= :to")
    suspend fun updateSendTime(from: Long, to: Long, sendTime: Long): Int

    /** One capture and the rows of each sensor under its new history id, stored together; the history id. */
    @Transaction
    suspend fun insertHistoryAndSensorInTransaction(
        db: SdkDatabase,
        wifiList: List<ScanResult>,
        bleList: List<android.bluetooth.le.ScanResult>,
        locationResult: LocationResult?,
        sensorData: SerializeSensorData?,
        createTime: Long
    ): Long {
        val historyId = insert(HistoryTable(uuid = UUID.randomUUID().toString(), createTime = createTime))
        wifiList.forEach { db.wifiDao.insert(WifiTable(historyId, it.SSID ?: "", it.BSSID ?: "", it.level, it.frequency, createTime)) }
        bleList.forEach { db.bleDao.insert(BleTable(historyId, it.device.name ?: "", it.device.address, it.rssi, it.adv, createTime)) }
        locationResult?.lastLocation?.let {
            db.gpsDao.insert(GpsTable(historyId, it.latitude, it.longitude, it.altitude, it.bearing, it.speed, it.accuracy, it.accuracy, it.time))
        }
        sensorData?.let {
            db.sensorDao.insert(SensorTable(historyId, it.press, it.accelerometer.x, it.accelerometer.y, it.accelerometer.z,
                it.magnetic.x, it.magnetic.y, it.magnetic.z, createTime))
        }
        return historyId
    }

    /** The captures made up to timeThreshold and the activity transitions before it. */
    @Transaction
    suspend fun deleteDataInTransaction(db: SdkDatabase, timeThreshold: Long) {
        deleteData(timeThreshold)
        db.actRecognitionDao.delete(timeThreshold)
    }

    /** The captures already sent. */
    @Transaction
    suspend fun deleteSentDataInTransaction(db: SdkDatabase) {
        deleteSentData()
    }
}
