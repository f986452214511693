package jp.co.weltalin.storevisit.moment.vector

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point

/** Chooses (or builds) the one point that stands for a moment; null when it has none. */
interface MomentVec {
    fun getRepPoint(moment: Moment): Point?
}
