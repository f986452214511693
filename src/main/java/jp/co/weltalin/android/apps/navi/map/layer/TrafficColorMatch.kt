/*
 * Builds match arguments keyed on the feature's traffic property: "0" is transparent, while "2"
 * and "3" get resource colours resolved through layers.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** 渋滞情報に応じて色を変化させるexpression */
internal class TrafficColorMatch(private val layers: JamInfoLayers) :
    (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.get("traffic")
        // Traffic "1" matches no label, so it gets the trailing fallback colour.
        builder.stop(TrafficClearStop)
        builder.stop(TrafficSlowColorStop(layers))
        builder.stop(TrafficJamColorStop(layers))
        // 渋滞情報なし => トランスペアレント
        builder.rgba(0.0, 0.0, 0.0, 0.0)
    }
}
