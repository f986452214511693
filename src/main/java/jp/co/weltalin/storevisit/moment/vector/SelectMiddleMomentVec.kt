/*
 * Picks index size / 2, so four or five points give index 2; an empty list gives null.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * Moment から特徴ベクトルの取得クラス
 *
 * 中程 Point (size / 2) を選択
 */
class SelectMiddleMomentVec : MomentVecAbstract() {
    override fun choosePoint(points: List<Point>): Point? {
        return points.getOrNull(points.size / 2)
    }
}
