/*
 * Emits the stop pair zoom 17 to -8; from here up to zoom 22 the value stays flat.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoom 17 => -8 */
internal object JamWidthStop17 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(17L)
        builder.literal(-8.0)
    }
}
