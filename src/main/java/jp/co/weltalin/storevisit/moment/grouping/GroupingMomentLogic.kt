/*
 * Splits a list of Points into Moments by the Wi-Fi similarity of neighbouring points.
 * generateMoment filters each point's BSSIDs, scores each adjacent pair with calcSim, and then
 * momentsFrom turns the score sequence into runs of similar points. Input where every point is in
 * a vehicle or on a bicycle yields no moments.
 */
package jp.co.weltalin.storevisit.moment.grouping

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.common.entity.Wifi
import jp.co.weltalin.storevisit.moment.common.entity.WifiSetObject
import jp.co.weltalin.storevisit.moment.common.function.divOrZero
import jp.co.weltalin.storevisit.moment.common.function.filterGlobalAddress
import jp.co.weltalin.storevisit.moment.common.function.intersect
import jp.co.weltalin.storevisit.moment.common.function.tweakRssi

class GroupingMomentLogic : Grouping {

    companion object {
        private const val simThreshold = 0.38
        private const val withInRssi = 11.0
        const val lenThreshold = 2
    }

    enum class ActivityType(val activity: String) {
        WALKING("WALKING"),
        RUNNING("RUNNING"),
        IN_VEHICLE("IN_VEHICLE"),
        ON_BICYCLE("ON_BICYCLE"),
        STILL("STILL"),
        ON_FOOT("ON_FOOT"),
        UNKNOWN("UNKNOWN")
    }

    /**
     * simList[i] links points i and i+1. A run grows while sim ≥ 0.38, and a break keeps the run
     * only if it has more than two points. For example, sims [0.5, 0.1, 0.6] over p0..p3 discard
     * [p0,p1], then emit [p2,p3] at the end, where two points are enough.
     */
    private fun momentsFrom(filteredMeasurement: List<Point>, simList: List<Double>): List<Moment?> {
        var list = mutableListOf(filteredMeasurement.first())
        return simList.mapIndexed { i, sim ->
            val idx = i + 1
            var moment: Moment? = null
            if (simThreshold <= sim) {
                list.add(filteredMeasurement[idx])
            } else if (lenThreshold >= list.size) {
                list = mutableListOf(filteredMeasurement[idx])
            } else {
                moment = Moment(list)
                list = mutableListOf(filteredMeasurement[idx])
            }
            if (i == simList.lastIndex && lenThreshold <= list.size) {
                moment = Moment(list)
            }
            moment
        }
    }

    /**
     * Dice-style score of 2 × matched A entries over |A| + |B|: if 2 of 3 A entries match among 2
     * B entries, the score is 4/5 = 0.8; two empty lists give 0.
     */
    internal fun calcSim(wifiListA: List<Wifi>, wifiListB: List<Wifi>): Double {
        val setObjectsA = wifiListA.map { WifiSetObject(it.bssid, tweakRssi(it.rssi)) }
        val setObjectsB = wifiListB.map { WifiSetObject(it.bssid, tweakRssi(it.rssi)) }
        return divOrZero(setObjectsA.intersect(setObjectsB, withInRssi).size * 2, setObjectsA.size + setObjectsB.size)
    }

    override fun generateMoment(measurement: List<Point>): List<Moment> {
        // 全ての点が移動中 (乗り物・自転車) なら空を返す
        if (measurement.all { it.activity == ActivityType.IN_VEHICLE.activity || it.activity == ActivityType.ON_BICYCLE.activity }) return emptyList()
        // onEach changes each caller's Point in place.
        val filteredMeasurement = measurement.onEach { it.wifi = it.wifi.filterGlobalAddress() }
        if (filteredMeasurement.isEmpty()) return emptyList()
        val targetSize = filteredMeasurement.size - 1
        val simListIndex: List<IntRange> = 0.until(targetSize).map { it..(it + 1) }
        val simList = simListIndex.map { calcSim(filteredMeasurement[it.first()].wifi, filteredMeasurement[it.last()].wifi) }
        return momentsFrom(filteredMeasurement, simList).filterNotNull()
    }
}
