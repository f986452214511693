/*
 * Adds the operands road == "1" and zoom <= 8 for ExcludeRoadType1Zoom8; at zoom 8.0 the second
 * holds, at 8.5 it does not.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ RoadType1Zoom8Match : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadTypeEquals1Zoom8)
        builder.lte(ZoomAtMost8Road1Clause)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
