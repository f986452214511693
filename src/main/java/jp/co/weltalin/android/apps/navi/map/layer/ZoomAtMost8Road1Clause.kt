/*
 * Feeds zoom and 8 into the <= of RoadType1Zoom8Match, so that check holds from the lowest zoom up
 * to and including 8.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ZoomAtMost8Road1Clause : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal(8L)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
