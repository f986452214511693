/*
 * Wraps RoadTypeZeroAtLowZoom in an all, which holds only for road "0" at zoom 6 or lower.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性"0"かつzoomが6以下の場合を否定条件の中身として組み立てるexpression */
internal object NotRoadTypeZeroAtLowZoom : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(RoadTypeZeroAtLowZoom)
    }
}
