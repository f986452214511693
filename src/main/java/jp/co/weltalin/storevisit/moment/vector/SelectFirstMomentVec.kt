/*
 * Represents a Moment by its first point, or null when it has no points.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * Moment から特徴ベクトルの取得クラス
 *
 * 先頭を選択
 */
class SelectFirstMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        return points.firstOrNull()
    }
}
