/*
 * Emits the last stop, zoom 22 to -8; beyond it interpolate holds the final output -8.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoom 22 => -8 */
internal object JamWidthStop22 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(22L)
        builder.literal(-8.0)
    }
}
