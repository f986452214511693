/*
 * Gives a Mapbox interpolate builder a linear zoom curve: 0 at zoom 9, -4 at 16, and -5 from 17
 * on.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ズームに応じて線形補間するストップ定義。
 */
internal object JamLineOffsetStopsC : (Expression.InterpolatorBuilder) -> Unit {
    override fun invoke(interpolate: Expression.InterpolatorBuilder) {
        with(interpolate) {
            linear()
            zoom()
            stop { literal(9); literal(0.0) }
            // Between zooms 16 and 17 the slope steepens, so zoom 16.5 gives -4.5, and past 22 the
            // value holds at -5.
            stop { literal(16); literal(-4.0) }
            stop { literal(17); literal(-5.0) }
            stop { literal(22); literal(-5.0) }
        }
    }
}
