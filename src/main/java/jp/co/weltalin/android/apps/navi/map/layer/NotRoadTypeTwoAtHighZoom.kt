/*
 * Wraps RoadTypeTwoAtHighZoom in an all, which is true only for road "2" at zoom 10 or lower.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性"2"かつzoomが10以下の場合を否定条件の中身として組み立てるexpression */
internal object NotRoadTypeTwoAtHighZoom : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(RoadTypeTwoAtHighZoom)
    }
}
