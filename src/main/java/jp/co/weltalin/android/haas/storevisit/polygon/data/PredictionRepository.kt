/*
 * Estimates which POI polygon a GPS fix most likely falls in. predict parses each POI's WKT shape
 * and builds an octagon around the fix, sized by its accuracy. It intersects the octagon with
 * every parsed shape, picks the largest overlap and reports that overlap's share of the octagon's
 * area. Parse failures change the shared SDK state, and any later error is logged and yields null.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import jp.co.weltalin.android.haas.core.extension.filterNotNullValues
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.polygon.geometry.SvGeometry
import jp.co.weltalin.android.haas.storevisit.polygon.geometry.SvPoint
import jp.co.weltalin.android.haas.storevisit.polygon.geometry.SvWktReader
import jp.co.weltalin.android.haas.storevisit.polygon.model.GpsData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PoiShapeData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PredictResult
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

internal class PredictionRepository(private val state: HaasSdkSvState) {

    // GPS の精度を半径とした円を多角形で近似する
    private fun createCirclePolygon(gps: GpsData): SvGeometry {
        val point = SvPoint(x = gps.lng, y = gps.lat)
        // Converts accuracy from meters to degrees. The longitude radius grows with
        // 1/cos(latitude), so at the equator 100 m gives about 0.1/111.32 ≈ 0.000898°.
        val radiusMetersX = gps.accuracy * 0.001 / (111.32 * abs(cos(point.y * Math.PI / 180)))
        val radiusMetersY = gps.accuracy * 0.001 / 110.574
        // 0..CIRCLE_POINT_NUM gives nine vertices. The first and last sit at angles 0 and 2π, and
        // after 6-decimal formatting they match, which closes the ring.
        val polygon = (0..CIRCLE_POINT_NUM).map {
            val rad = (it.toDouble() / CIRCLE_POINT_NUM) * 2 * Math.PI
            SvPoint(
                x = point.x + radiusMetersX * cos(rad),
                y = point.y + radiusMetersY * sin(rad)
            )
        }.joinToString(",") { String.format(Locale.US, "%.6f", it.x) + " " + String.format(Locale.US, "%.6f", it.y) }
        return SvWktReader.read("POLYGON(($polygon))")
    }

    fun predict(gps: GpsData, poiShapeData: List<PoiShapeData>): PredictResult? {
        // Keyed by gid, so a later shape with a repeated gid replaces an earlier one and also
        // leaves the map smaller than the input list.
        val map = poiShapeData.associate {
            it.gid to runCatching {
                SvWktReader.read(it.shape)
            }.getOrNull()
        }.filterNotNullValues()
        // WKT の読み込みに失敗したものがあれば状態変更
        if (map.size < poiShapeData.size) {
            state.changeStatus(SvPolygonStatusType.EventInvalidWKT)
        }
        return runCatching {
            val circle = createCirclePolygon(gps)
            val intersect = map.mapValues {
                it.value.intersection(circle)
            }
            // An empty map gives null, and a zero-area maximum means nothing overlaps the circle.
            // Both cases produce an empty gid with accuracy 0.0.
            val max = intersect.maxByOrNull { it.value.area }
            if (max == null || max.value.area == 0.0) {
                PredictResult("", accuracy = 0.0)
            } else {
                // Example: an overlap covering 0.3 of the circle's area gives 0.3. The ratio is
                // capped at 1.0.
                val p = (max.value.area / circle.area).coerceAtMost(1.0)
                PredictResult(max.key, p)
            }
        }.onFailure {
            SdkLog.debug(TAG, "error in predict.", it)
        }.getOrNull()
    }

    companion object {
        private val TAG = "PredictionRepository"
        private const val CIRCLE_POINT_NUM = 8
    }
}
