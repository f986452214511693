/*
 * Classifies a new fix as a duplicate, fast movement, inside a registered spot, or usable, checked
 * in that order. Each call compares the fix with the previous one kept in preferences, then stores
 * the new fix there whatever the result.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.location.Location
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot
import jp.co.weltalin.android.haas.storevisit.polygon.model.GpsData
import jp.co.weltalin.android.haas.storevisit.polygon.util.CoordinateUtil
import kotlin.math.abs

internal class ValidateLocationRepository(
    private val preferences: SdkPreferences,
) {

    /**
     * The previous fix must be read before updateLastGps overwrites it, or every fix would equal
     * itself and be a Duplicate. On the first call lastGps is null, so only the spot check can
     * reject.
     */
    fun validate(location: Location, myspotList: List<Myspot>): ValidateResult {
        val lastGps: GpsData? = preferences.lastGps
        val currentGps = updateLastGps(location)

        return when {
            lastGps == currentGps -> {
                ValidateResult.Duplicate
            }
            lastGps != null && predictSpeed(lastGps, currentGps) >= FAST_MOVEMENT_THRESHOLD -> {
                ValidateResult.FastMovement(predictSpeed(lastGps, currentGps))
            }
            isLocatedInMyspot(location, myspotList) -> {
                ValidateResult.Myspot
            }
            else -> ValidateResult.Available
        }
    }

    /**
     * Returns on the first spot whose distance is within that spot's own threshold.
     */
    private fun isLocatedInMyspot(location: Location, myspotList: List<Myspot>): Boolean {
        if (myspotList.isEmpty()) return false
        myspotList.forEach { myspot ->
            val distance = CoordinateUtil.distanceBetween(
                location.latitude,
                location.longitude,
                myspot.lat,
                myspot.lng,
            )
            if (distance <= myspot.threshold) return true
        }
        return false
    }

    /**
     * Location.time is in milliseconds, so multiplying by 1000 gives distance per second: a
     * distance of 100 over 10 000 ms gives 10, which is fast movement. Equal times give infinity,
     * so a non-duplicate fix with the same timestamp counts as fast.
     */
    private fun predictSpeed(gps1: GpsData, gps2: GpsData): Float {
        val timeDiff = abs(gps2.time - gps1.time)
        if (timeDiff == 0L) {
            return Float.POSITIVE_INFINITY
        }
        val distance = CoordinateUtil.distanceBetween(
            gps1.lat,
            gps1.lng,
            gps2.lat,
            gps2.lng,
        )
        return distance * 1000 / timeDiff
    }

    private fun updateLastGps(location: Location): GpsData {
        return GpsData(
            time = location.time,
            lat = location.latitude,
            lng = location.longitude,
            accuracy = location.accuracy,
            altitude = location.altitude,
            speed = location.speed,
        ).also {
            preferences.lastGps = it
        }
    }

    sealed class ValidateResult {
        /**
         * バリデートに通り、利用可能なデータ
         */
        object Available : ValidateResult()

        /**
         * 直前のGPSデータと同じもの
         */
        object Duplicate : ValidateResult()

        /**
         * 車や電車など、常歩以上の速度が出ているデータ
         */
        data class FastMovement(val speed: Float) : ValidateResult()

        /**
         * 自宅や会社など来店とみなしてはいけない場所にいるとき
         */
        object Myspot : ValidateResult()
    }

    /**
     * Compared with >=, so exactly 6.33 already counts as fast movement.
     */
    companion object {
        // 22.8 km/h
        //  = 6.333333333333333 m/s
        private const val FAST_MOVEMENT_THRESHOLD = 6.33
    }
}
