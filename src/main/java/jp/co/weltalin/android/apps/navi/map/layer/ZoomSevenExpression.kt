package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** zoom と 7 のオペランド（LessThanZoomFilter の中で zoom < 7 になる） */
internal object ZoomSevenExpression : (Expression.ExpressionBuilder) -> Unit {
    override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.zoom()
        builder.literal(7L)
    }
}
