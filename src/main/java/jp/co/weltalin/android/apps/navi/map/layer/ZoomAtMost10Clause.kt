/*
 * Gives a <= its operands in order, current zoom then 10, so the test is zoom <= 10; reversed, it
 * would mean zoom >= 10.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ ZoomAtMost10Clause : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal(10L)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
