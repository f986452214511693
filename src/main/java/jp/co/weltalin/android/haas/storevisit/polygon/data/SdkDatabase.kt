/*
 * Room database holding the POI shape and GPS tables, with one DAO exposed for each. Room
 * generates the implementation, so a change to either entity's schema needs a higher version.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import androidx.room.Database
import androidx.room.RoomDatabase
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoDao
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfoTable

@Database(entities = [PoiShapeInfoTable::class, GpsTable::class], version = 2)
internal abstract class SdkDatabase : RoomDatabase() {
    abstract val poiShapeInfoDao: PoiShapeInfoDao
    abstract val gpsDao: GpsDao
}
