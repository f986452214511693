package jp.co.weltalin.storevisit.moment.grouping

import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point

/** Splits a time-ordered segment of points into moments (points measured at one place). */
interface Grouping {
    fun generateMoment(measurement: List<Point>): List<Moment>
}
