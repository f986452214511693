/*
 * Emits road == "2" followed by zoom <= 8; ZoomAtMost8Road2Clause gives the zoom side and
 * RoadTypeEquals2Zoom8 the road side.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression
import kotlin.jvm.internal.Lambda

internal object /* synthetic */ RoadType2Zoom8Match : Lambda<Unit>(1), (Any?) -> Unit {
    fun invoke(builder: Expression.ExpressionBuilder) {
        builder.eq(RoadTypeEquals2Zoom8)
        builder.lte(ZoomAtMost8Road2Clause)
    }

    override fun invoke(p1: Any?) = invoke(builder = p1 as Expression.ExpressionBuilder)
}
