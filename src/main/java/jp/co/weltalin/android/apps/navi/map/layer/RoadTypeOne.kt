/*
 * Supplies eq operands, the feature's road property and the string "1", so a numeric 1 would not
 * match.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性が"1"であるかの比較 */
internal object RoadTypeOne : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("road")
        builder.literal("1")
    }
}
