/*
 * Adds two operands in order, an == on road against "1" and a <= of zoom against 10, which
 * ExcludeRoadType1Zoom10 combines with all.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ RoadType1Zoom10Match : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadTypeEquals1Zoom10)
        builder.lte(ZoomAtMost10Road1Clause)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
