/*
 * Wraps RoadType2Zoom12Match in all, so the result is true only when road equals "2" and the zoom
 * is no higher than 12.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ExcludeRoadType2Zoom12 : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(RoadType2Zoom12Match)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
