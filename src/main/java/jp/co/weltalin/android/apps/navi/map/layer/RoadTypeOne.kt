package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import function.SingleArgFunction

/** road属性が"1"であるかの比較 */
internal object RoadTypeOne : SingleArgFunction<Expression.ExpressionBuilder, Unit> {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("road")
        builder.literal("1")
    }
}
