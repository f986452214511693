/*
 * Emits match label "3" paired with the congestion_jam colour, looked up through
 * JamInfoLayers.resolveColor with the layers passed in at construction.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import jp.co.weltalin.android.apps.navi.R

/** 渋滞（3）=> 対応するリソース色 */
internal class TrafficJamColorStop(private val layers: JamInfoLayers) :
    (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal("3")
        builder.color(JamInfoLayers.resolveColor(layers, R.color.congestion_jam))
    }
}
