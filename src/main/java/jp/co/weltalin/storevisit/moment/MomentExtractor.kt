/*
 * Reduces measurements to representative points: copies sort by time, split at gaps of five
 * minutes or more, become moments, and momentVec maps each moment to at most one point, dropping
 * nulls.
 */
package jp.co.weltalin.storevisit.moment

import java.util.concurrent.TimeUnit
import jp.co.weltalin.storevisit.moment.common.entity.Moment
import jp.co.weltalin.storevisit.moment.common.entity.Point
import jp.co.weltalin.storevisit.moment.grouping.Grouping
import jp.co.weltalin.storevisit.moment.grouping.GroupingMomentLogic
import jp.co.weltalin.storevisit.moment.vector.AverageMomentVec
import jp.co.weltalin.storevisit.moment.vector.MomentVec

object MomentExtractor {
    private val grouping: Grouping = GroupingMomentLogic()
    private val momentVec: MomentVec = AverageMomentVec()

    private val FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5)

    // Splits the time-sorted points wherever two neighbours are at least five minutes apart
    internal fun createSegmentList(pointList: List<Point>): List<List<Point>> {
        val res: MutableList<List<Point>> = mutableListOf()
        var prev = 0
        for (i in 0 until pointList.size - 1) {
            if (pointList[i + 1].time - pointList[i].time >= FIVE_MINUTES) {
                res.add(pointList.subList(prev, i + 1))
                prev = i + 1
            }
        }
        // Adds the last segment, so times 0, 1 and 7 minutes split after index 1 into [0,1] and
        // [7]; empty input gives one empty segment.
        res.add(pointList.subList(prev, pointList.size))
        return res
    }

    fun extract(measurement: List<Point>): List<Point> {
        val copiedPoint = measurement.map { it.copy() }
        return copiedPoint
            .sortedBy { point: Point -> point.time }
            .let { points -> createSegmentList(points) }
            .map { points -> if (points.size > 2) grouping.generateMoment(points) else points.map { Moment(listOf(it)) } }
            .flatten()
            .mapNotNull { moment -> momentVec.getRepPoint(moment) }
    }
}
