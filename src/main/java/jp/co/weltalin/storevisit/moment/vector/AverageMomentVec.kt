/*
 * Builds one representative point by averaging each BSSID's RSSI across all points (-60 and -63
 * give -61) and attaching the GPS fix with the smallest accuracy value. The last point itself is
 * changed and returned; null when there are no points.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi

class AverageMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        val lastPoint = points.lastOrNull() ?: return null

        val wifis = mutableListOf<Wifi>().apply { points.forEach { addAll(it.wifi) } }
        val bssidGroup = wifis.groupBy({ it.bssid }, { it })
        val sWifis = bssidGroup.map { (_, v) -> Wifi(v.first().ssid, v.first().bssid, v.map { it.rssi }.average().toInt(), v.first().frequency) }

        val merged = lastPoint.apply { wifi = sWifis }
        val gpss = points.mapNotNull { it.gps }
        val gpsPoint = gpss.minByOrNull { it.accuracy }

        merged.gps = gpsPoint
        return merged
    }
}
