/*
 * Gives a Mapbox interpolate builder a linear zoom curve that rises from 2 at zoom 7 to 5 at 16
 * and 6 from 17 on.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ズームに応じて線形補間するストップ定義。
 */
internal object JamLineOffsetStopsD : (Expression.InterpolatorBuilder) -> Unit {
    override fun invoke(interpolate: Expression.InterpolatorBuilder) {
        with(interpolate) {
            linear()
            zoom()
            // The curve starts at zoom 7 with a nonzero value, so lower zooms clamp to 2, and zoom
            // 10 gives 3.0.
            stop { literal(7); literal(2.0) }
            stop { literal(16); literal(5.0) }
            stop { literal(17); literal(6.0) }
            stop { literal(22); literal(6.0) }
        }
    }
}
