package jp.co.weltalin.android.haas.storevisit.polygon.data

import androidx.room.RoomDatabase
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao

internal abstract class SdkDatabase : RoomDatabase() {
    /**
     * Both DAOs are abstract, so only a concrete subclass can supply them.
     */
    abstract val poiShapeInfoDao: PoiShapeInfoDao
    abstract val gpsDao: GpsDao
}
