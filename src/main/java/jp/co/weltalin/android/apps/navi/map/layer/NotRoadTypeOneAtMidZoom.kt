/*
 * Wraps RoadTypeOneAtMidZoom's two comparisons in an all, so the result is true only when both
 * hold.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性"1"かつzoomが8以下の場合を否定条件の中身として組み立てるexpression */
internal object NotRoadTypeOneAtMidZoom : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(RoadTypeOneAtMidZoom)
    }
}
