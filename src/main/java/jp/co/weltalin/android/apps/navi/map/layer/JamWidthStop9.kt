/*
 * Emits the stop pair zoom 9 to 0, the same input and output as JamWidthStopZero.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoom 9 => 0 */
internal object JamWidthStop9 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(9L)
        builder.literal(0.0)
    }
}
