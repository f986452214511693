package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.expressions.generated.Expression

/**
 * "road" プロパティが "0" に一致するかを判定する式。
 */
internal val RoadZeroFilter: Expression.ExpressionBuilder.() -> Unit = {
    eq {
        get("road")
        // This is a string literal, so a numeric 0 in "road" does not match.
        literal("0")
    }
}
