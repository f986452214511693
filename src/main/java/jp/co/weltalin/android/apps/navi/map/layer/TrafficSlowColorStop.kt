/*
 * Emits match label "2" paired with the congestion_slow colour, resolved through
 * JamInfoLayers.resolveColor each time invoke runs.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import jp.co.weltalin.android.apps.navi.R

/** 渋滞（2）=> 対応するリソース色 */
internal class TrafficSlowColorStop(
    private val layers: JamInfoLayers
) : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("2")
        builder.color(JamInfoLayers.resolveColor(layers, R.color.congestion_slow))
    }
}
