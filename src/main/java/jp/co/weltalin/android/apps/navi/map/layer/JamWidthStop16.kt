/*
 * Emits the stop pair zoom 16 to -7 for JamWidthInterpolation; the input literal must come before
 * the output.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoom 16 => -7 */
internal object JamWidthStop16 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(16L)
        builder.literal(-7.0)
    }
}
