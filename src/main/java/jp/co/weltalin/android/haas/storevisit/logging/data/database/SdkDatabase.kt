package jp.co.weltalin.android.haas.storevisit.logging.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

/** The store-visit logging database ("HaasSdkStorevisit", version 8 after DBExecutor's migrations). */
@Database(
    entities = [HistoryTable::class, WifiTable::class, BleTable::class, GpsTable::class, SensorTable::class, ActRecognitionTable::class],
    version = 8
)
internal abstract class SdkDatabase : RoomDatabase() {
    abstract val historyDao: HistoryDao
    abstract val wifiDao: WifiDao
    abstract val bleDao: BleDao
    abstract val gpsDao: GpsDao
    abstract val sensorDao: SensorDao
    abstract val actRecognitionDao: ActRecognitionDao
}
