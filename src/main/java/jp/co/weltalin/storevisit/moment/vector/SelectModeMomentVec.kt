package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * Moment から特徴ベクトルの取得クラス
 *
 * 頻繁に出現する bssids を最も多く含む Point を選択する
 */
class SelectModeMomentVec : MomentVecAbstract() {
    /**
     * Ties go to the earliest point. Empty input gives a null max and index -1, so the result is
     * null.
     */
    override fun choosePoint(points: List<Point>): Point? {
        // allWifis: 全ての点の bssids が含まれる
        val allWifis: List<String> = mutableListOf<String>().apply {
            points.forEach { p ->
                addAll(p.wifi.map { it.bssid })
            }
        }

        // frequentBssids: 2 回以上出現する bssids が含まれる
        val frequentBssids = allWifis.toSet().associateWith { v -> allWifis.count { it == v } }.filterValues { it >= 2 }.keys

        // intersect: 各点の bssids の中で 2 回以上出現するものの数
        val wifis = points.map { p -> p.wifi }
        val bssids = wifis.map { w -> w.map { it.bssid } }
        // Set intersection counts each BSSID once per point. A BSSID seen twice within one scan
        // still counts as frequent.
        val intersect: List<Int> = bssids.map { frequentBssids.intersect(it).size }

        // 2 回以上出現する bssid が最も多い点を返す
        return points.getOrNull(intersect.indexOf(intersect.maxOrNull()))
    }
}
