/*
 * Provides the zoom and the number 12 as the two sides of a <=, used by RoadType2Zoom12Match to
 * stop matching above zoom 12.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ZoomAtMost12Clause : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal(12L)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
