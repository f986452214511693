/*
 * Gives a Mapbox interpolate builder a linear zoom curve: 0 at zoom 9, -7 at 16, and -8 from 17
 * on.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * ズームに応じて線形補間するストップ定義。
 */
internal object JamLineOffsetStopsB : (Expression.InterpolatorBuilder) -> Unit {
    override fun invoke(interpolate: Expression.InterpolatorBuilder) {
        with(interpolate) {
            linear()
            zoom()
            // Below zoom 9 the value stays 0, and zoom 12.5, halfway to 16, gives -3.5.
            stop { literal(9); literal(0.0) }
            stop { literal(16); literal(-7.0) }
            stop { literal(17); literal(-8.0) }
            stop { literal(22); literal(-8.0) }
        }
    }
}
