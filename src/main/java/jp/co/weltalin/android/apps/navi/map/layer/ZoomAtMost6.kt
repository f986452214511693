/*
 * Supplies operands zoom then 6 for RoadTypeZeroAtLowZoom's lte, so zoom 6.0 passes and 6.01
 * fails.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoomが6以下を判定するexpression */
internal object ZoomAtMost6 : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal(6L)
    }
}
