/*
 * Combines the check built by RoadZeroFilter and zoom at most 10 under all, via
 * UnknownRoadZoom10Match; both must hold for the expression to be true.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ExcludeUnknownRoadZoom10 : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.all(UnknownRoadZoom10Match)
    }

    /**
     * Any argument that is not an expression builder, null included, makes the cast throw.
     */
    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
