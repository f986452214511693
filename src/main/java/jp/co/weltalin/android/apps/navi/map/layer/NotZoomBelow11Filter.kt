/*
 * Appends an lt over ZoomBelow11's operands, giving zoom < 11: true at 10.9, false at 11.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoomが11未満否定のMapboxフィルター */
internal object NotZoomBelow11Filter : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.lt(ZoomBelow11)
    }
}
