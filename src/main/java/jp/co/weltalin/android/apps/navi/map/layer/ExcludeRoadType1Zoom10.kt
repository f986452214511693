/*
 * Adds to the builder an all expression filled by RoadType1Zoom10Match, so it holds only where
 * road is "1" and zoom is at most 10.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ExcludeRoadType1Zoom10 : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(RoadType1Zoom10Match)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
