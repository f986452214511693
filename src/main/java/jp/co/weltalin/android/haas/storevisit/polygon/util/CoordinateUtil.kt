package jp.co.weltalin.android.haas.storevisit.polygon.util

import android.location.Location

/** Distances on the earth between two coordinates. */
internal object CoordinateUtil {
    /** The distance in metres between two points (WGS84), as android.location.Location measures it. */
    fun distanceBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
        val result = FloatArray(1)
        Location.distanceBetween(lat1, lng1, lat2, lng2, result)
        return result[0]
    }
}
