/*
 * Gives a Mapbox interpolate builder a linear zoom curve: 0 at zoom 9, -4 at 16, and -5 from 17
 * on.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ズームに応じて線形補間するストップ定義。
 */
internal object JamLineOffsetStopsA : (Expression.InterpolatorBuilder) -> Unit {
    override fun invoke(interpolate: Expression.InterpolatorBuilder) {
        with(interpolate) {
            linear()
            zoom()
            // Stop zooms must ascend, and values clamp outside 9–22, so zoom 12.5, halfway to 16,
            // yields -2.0.
            stop { literal(9); literal(0.0) }
            stop { literal(16); literal(-4.0) }
            stop { literal(17); literal(-5.0) }
            stop { literal(22); literal(-5.0) }
        }
    }
}
