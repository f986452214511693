/*
 * Feeds a linear, zoom-driven interpolate expression four ascending stops: 0 at zoom 9, -7 at 16,
 * and -8 at 17 and 22.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ズームレベルに応じて値を線形補間するインターポレーション */
internal object JamWidthInterpolation : (Expression.InterpolatorBuilder) -> Unit {

    fun applyInterpolation(builder: Expression.InterpolatorBuilder) {
        builder.linear()

        builder.zoom()

        builder.stop(JamWidthStopZero)

        // Halfway between zoom 9 and 16, zoom 12.5 gives -3.5.
        builder.stop(JamWidthStop16)

        builder.stop(JamWidthStop17)

        builder.stop(JamWidthStop22)
    }

    override fun invoke(builder: Expression.InterpolatorBuilder) {
        applyInterpolation(builder)
    }
}
