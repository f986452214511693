/*
 * Supplies road == "2" and zoom <= 12 to the builder; ExcludeRoadType2Zoom12 nests them in all, so
 * both must be true together.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ RoadType2Zoom12Match : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadTypeEquals2Zoom12)
        builder.lte(ZoomAtMost12Clause)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
