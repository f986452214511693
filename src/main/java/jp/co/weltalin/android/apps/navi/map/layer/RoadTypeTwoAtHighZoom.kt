/*
 * Emits road equals "2" and zoom <= 10 as two sibling conditions, which the enclosing all
 * combines.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性"2"かつzoomが10以下の場合に対象として判定するexpression */
internal object RoadTypeTwoAtHighZoom : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadTypeTwo)
        builder.lte(ZoomAtMost10)
    }
}
