/*
 * Room entity for one cached shape row, keyed by the coordinate pair, with a converter from the
 * ContentValues that insert receives.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data.database

import android.content.ContentValues
import androidx.room.Entity

@Entity(primaryKeys = ["lat","lng"])
data class PoiShapeInfoTable(
    var lat: String,
    var lng: String,
    var path: String,
    var updateTime: Long,
    val lastModified: String,
    var length: Long
)

/**
 * Reads each column under its PoiShapeInfo key, so the values must carry all six.
 */
fun ContentValues.toPoiShapeInfoTable(): PoiShapeInfoTable {
    return PoiShapeInfoTable(
        lat = getAsString(PoiShapeInfo.LAT),
        lng = getAsString(PoiShapeInfo.LNG),
        path = getAsString(PoiShapeInfo.FILE_PATH),
        updateTime = getAsLong(PoiShapeInfo.UPDATE_TIME),
        lastModified = getAsString(PoiShapeInfo.LAST_MODIFIED),
        length = getAsLong(PoiShapeInfo.LENGTH)
    )
}
