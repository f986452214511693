/*
 * Supplies get("road") and the text "1" as the sides of an ==; a feature without a road property
 * yields null there and so fails the check.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ RoadTypeEquals1Zoom8 : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("road")
        builder.literal("1")
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
