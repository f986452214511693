/*
 * Emits road equals "0" and zoom <= 6; at zoom 6 both can hold, but at 6.5 the zoom test fails.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** road属性"0"かつzoomが6以下の場合に対象として判定するexpression */
internal object RoadTypeZeroAtLowZoom : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadTypeZero)
        builder.lte(ZoomAtMost6)
    }
}
