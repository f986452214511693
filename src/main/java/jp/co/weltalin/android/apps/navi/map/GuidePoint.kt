/*
 * Holds one route guidance point as a location, a road type code, a resolution flag and a mutable
 * progress value. The factory starts from the given location and a road type derived from its
 * name: 1 if the name contains パーキングエリア, otherwise 2. That point is marked resolved 0. If the JSON
 * guidePoint.CarGuidePoint array holds a "point" entry with at least two coordinates, the factory
 * returns that position instead, marked resolved 1. equals and hashCode ignore progress.
 */
package jp.co.weltalin.android.apps.navi.map

import org.json.JSONArray
import org.json.JSONObject

/**
 * 経路案内に使う案内ポイント情報
 */
class GuidePoint constructor(val location: LatLng?, val roadType: Int) {
    // -1: 未設定, 0: 引数の位置を使用, 1: CarGuidePointの座標を使用
    var resolved: Int = -1
        /**
         * Only the internal constructor sets this, so instances built with the public constructor
         * stay at -1.
         */
        private set
    /**
     * Progress is not part of equality or hashing, so changing it never changes how a point
     * compares.
     */
    var progress: Int = 0

    internal constructor(location: LatLng?, roadType: Int, resolve: Int) : this(location, roadType) {
        resolved = resolve
    }

    companion object FACTORY {
        /**
         * 駐車場種別
         *
         * @param roadTypeName String
         * @return Int 駐車場種別
         */
        private fun parseRoadType(roadTypeName: String?): Int =
            roadTypeName?.let {
                // A null name also yields 2.
                if (it.contains("パーキングエリア")) 1 else 2
            } ?: 2

        fun create(
            jsonData: JSONObject,
            location: LatLng?,
            roadTypeName: String?
        ): GuidePoint {
            val result = GuidePoint(location, parseRoadType(roadTypeName), 0)

            // 駐車場
            val guidePoint = jsonData.optJSONObject("guidePoint")
            // A missing guidePoint object or CarGuidePoint array yields the default point.
            val cars = guidePoint?.optJSONArray("CarGuidePoint") ?: return result
            for (i in 0 until cars.length()) {
                val car = cars.optJSONObject(i)
                car?.let {
                    // The first usable "point" entry wins and returns at once; entries of other
                    // types are skipped. Its RoadType field overrides the name-based type when
                    // present.
                    if ("point" == it.optString("Type")) {
                        // 駐車場種類
                        val type = it.optInt("RoadType", parseRoadType(roadTypeName))
                        // ポイント
                        val point: JSONArray = it.optJSONArray("Coordinates") ?: return@let
                        // Coordinates are in [longitude, latitude] order; for example, [139.7,
                        // 35.6] becomes LatLng(35.6, 139.7). An entry with fewer than two values
                        // is skipped and the loop continues.
                        if (point.length() > 1) {
                            val lat = point.optDouble(1)
                            val lng = point.optDouble(0)
                            val parking = LatLng(lat, lng)
                            return GuidePoint(parking, type, 1)
                        }
                    }
                }
            }
            // Reached when no entry supplies a usable coordinate.
            return result
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        // Requires the exact class, so instances of a subclass never equal a GuidePoint.
        if (GuidePoint::class.java != other.javaClass) {
            return false
        }
        other as GuidePoint
        // Also covers the case where both locations are null.
        if (location == other.location && roadType == other.roadType && resolved == other.resolved) {
            return true
        }
        if (location == null) {
            return false
        }
        return location.equals(other.location) && roadType == other.roadType && resolved == other.resolved
    }

    /**
     * progress is left out, matching equals. A null location hashes to roadType alone.
     */
    override fun hashCode(): Int {
        return location?.let {
            val latitudeBits = java.lang.Double.doubleToLongBits(it.latitude)
            val longitudeBits = java.lang.Double.doubleToLongBits(it.longitude)
            (((latitudeBits xor latitudeBits) ushr 32).toInt() + 31) * 31 +
                    ((longitudeBits xor longitudeBits) ushr 32).toInt() + roadType
        } ?: roadType
    }
}
