/*
 * Supplies zoom and 10 to the <= in RoadType1Zoom10Match; since zoom is fractional, 10.0 passes
 * while 10.01 already fails.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ZoomAtMost10Road1Clause : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal(10L)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
