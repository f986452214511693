/*
 * Adds an all expression whose operands RoadType2Zoom8Match supplies; a feature with road "2" at
 * zoom 9 fails it, and at zoom 8 it passes.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ExcludeRoadType2Zoom8 : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(RoadType2Zoom8Match)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
