/*
 * Supplies operands zoom then 11 for NotZoomBelow11Filter's lt, which is true up to but excluding
 * zoom 11.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoomが11未満を判定するexpression */
internal object ZoomBelow11 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal(11L)
    }
}
