/*
 * getRepPoint hands a Moment's points to choosePoint, so each subclass only decides which point
 * represents the moment, or null.
 */
package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point

/**
 * Moment ベクトルを取得するクラス
 *
 * Abstract 実装
 */
abstract class MomentVecAbstract : MomentVec {

    internal abstract fun choosePoint(points: List<Point>): Point?

    override fun getRepPoint(moment: Moment): Point? {
        return choosePoint(moment.points)
    }
}
