package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import fg.SingleArgFunction
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ RoadZeroFilter : Lambda<Unit>(1), SingleArgFunction {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("road")
        // A string, not a number: Mapbox equality is typed, so a numeric road value never matches.
        builder.literal("1")
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
