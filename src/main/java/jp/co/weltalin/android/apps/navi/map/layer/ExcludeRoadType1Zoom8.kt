/*
 * Builds an all expression from RoadType1Zoom8Match: true only for features whose road is the
 * string "1" while zoom is 8 or lower.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ExcludeRoadType1Zoom8 : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(RoadType1Zoom8Match)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
