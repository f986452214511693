/*
 * Appends one lt comparison whose operands come entirely from ZoomSevenExpression, so that object
 * decides their order.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** 否定条件の中で使うzoomのlt比較 */
internal object LessThanZoomFilter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.lt(ZoomSevenExpression)
    }
}
