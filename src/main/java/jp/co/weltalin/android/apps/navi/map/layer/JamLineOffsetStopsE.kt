/*
 * Gives a Mapbox interpolate builder a linear zoom curve: 1 at zoom 7, 2 at 16, and 3.5 from 17
 * on.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ズームに応じて線形補間するストップ定義。
 */
internal object JamLineOffsetStopsE : (Expression.InterpolatorBuilder) -> Unit {
    override fun invoke(interpolate: Expression.InterpolatorBuilder) {
        with(interpolate) {
            linear()
            zoom()
            stop { literal(7); literal(1.0) }
            stop { literal(16); literal(2.0) }
            // The step from zoom 16 to 17 is the steepest, so zoom 16.5 gives 2.75, and zooms past
            // 22 stay at 3.5.
            stop { literal(17); literal(3.5) }
            stop { literal(22); literal(3.5) }
        }
    }
}
