/*
 * Emits two conditions, road equals "1" and zoom <= 8, for an enclosing all; zoom 8 passes, 8.1
 * fails.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性"1"かつzoomが8以下の場合に対象として判定するexpression */
internal object RoadTypeOneAtMidZoom : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadTypeOne)
        builder.lte(ZoomAtMost8)
    }
}
