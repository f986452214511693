/*
 * Adds an == built by RoadZeroFilter and zoom <= 10 from ZoomAtMost10Clause;
 * ExcludeUnknownRoadZoom10 wraps the pair in all.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ UnknownRoadZoom10Match : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadZeroFilter)
        builder.lte(ZoomAtMost10Clause)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
