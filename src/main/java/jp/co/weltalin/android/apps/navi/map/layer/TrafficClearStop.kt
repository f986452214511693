/*
 * Emits match label "0" with a fully transparent output, so traffic value "0" draws nothing
 * visible.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** 渋滞（0） => トランスペアレント */
internal object TrafficClearStop : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("0")
        builder.rgba(0.0, 0.0, 0.0, 0.0)
    }
}
