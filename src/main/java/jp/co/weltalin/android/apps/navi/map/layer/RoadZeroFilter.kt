/*
 * Adds two arguments, in order, to an expression builder: the feature's road property, then the
 * string literal 0.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

/**
 * "road" プロパティが "0" に一致するかを判定する式。
 */
internal object /* synthetic */ RoadZeroFilter : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("road")
        builder.literal("0")
    }

    /**
     * Casts the untyped argument to an ExpressionBuilder, so null or any other type throws.
     */
    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
