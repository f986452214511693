/*
 * Supplies eq operands, the road property and the string "0", compared as strings, so value types
 * matter.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性が"0"であるかの比較 */
internal object RoadTypeZero : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("road")
        builder.literal("0")
    }
}
