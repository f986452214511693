// Stand-in for Mapbox Maps SDK v10's generated layer types (com.mapbox.maps): the setters that
// the app calls, each keeping its value under the style-spec property name.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor

class BackgroundLayer(layerId: String) : Layer(layerId, null) {
    override fun getType() = "background"
    fun backgroundColor(color: Int) = apply { properties["background-color"] = Expression.color(color) }
    fun backgroundColor(color: String) = apply { properties["background-color"] = color }
    fun backgroundOpacity(opacity: Double) = apply { properties["background-opacity"] = opacity }
}

class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override fun getType() = "fill"
    fun fillColor(color: Int) = apply { properties["fill-color"] = Expression.color(color) }
    fun fillColor(color: String) = apply { properties["fill-color"] = color }
    fun fillColor(color: Expression) = apply { properties["fill-color"] = color }
    fun fillOpacity(opacity: Double) = apply { properties["fill-opacity"] = opacity }
}

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override fun getType() = "line"
    fun lineJoin(join: LineJoin) = apply { properties["line-join"] = join.value }
    fun lineCap(cap: LineCap) = apply { properties["line-cap"] = cap.value }
    fun lineColor(color: Int) = apply { properties["line-color"] = Expression.color(color) }
    fun lineColor(color: String) = apply { properties["line-color"] = color }
    fun lineColor(color: Expression) = apply { properties["line-color"] = color }
    fun lineWidth(width: Double) = apply { properties["line-width"] = width }
    fun lineWidth(width: Expression) = apply { properties["line-width"] = width }
    fun lineOffset(offset: Double) = apply { properties["line-offset"] = offset }
    fun lineOffset(offset: Expression) = apply { properties["line-offset"] = offset }
    fun lineOpacity(opacity: Double) = apply { properties["line-opacity"] = opacity }
    fun lineDasharray(dashes: List<Double>) = apply { properties["line-dasharray"] = dashes }
}

class CircleLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override fun getType() = "circle"
    fun circleColor(color: Int) = apply { properties["circle-color"] = Expression.color(color) }
    fun circleRadius(radius: Double) = apply { properties["circle-radius"] = radius }
}

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {
    override fun getType() = "symbol"
    fun iconImage(image: String) = apply { properties["icon-image"] = image }
    fun iconImage(image: Expression) = apply { properties["icon-image"] = image }
    fun iconAnchor(anchor: IconAnchor) = apply { properties["icon-anchor"] = anchor.value }
    fun iconOffset(offset: List<Double>) = apply { properties["icon-offset"] = offset }
    fun iconSize(size: Double) = apply { properties["icon-size"] = size }
    fun iconSize(size: Expression) = apply { properties["icon-size"] = size }
    fun iconRotate(rotate: Double) = apply { properties["icon-rotate"] = rotate }
    fun iconRotate(rotate: Expression) = apply { properties["icon-rotate"] = rotate }
    fun iconRotationAlignment(alignment: IconRotationAlignment) =
        apply { properties["icon-rotation-alignment"] = alignment.value }
    fun iconAllowOverlap(allow: Boolean) = apply { properties["icon-allow-overlap"] = allow }
    fun iconIgnorePlacement(ignore: Boolean) = apply { properties["icon-ignore-placement"] = ignore }
    fun textField(field: String) = apply { properties["text-field"] = field }
    fun textField(field: Expression) = apply { properties["text-field"] = field }
    fun textFont(font: List<String>) = apply { properties["text-font"] = font }
    fun textSize(size: Double) = apply { properties["text-size"] = size }
    fun textColor(color: Int) = apply { properties["text-color"] = Expression.color(color) }
    fun textColor(color: String) = apply { properties["text-color"] = color }
    fun textColor(color: Expression) = apply { properties["text-color"] = color }
    fun textHaloColor(color: Int) = apply { properties["text-halo-color"] = Expression.color(color) }
    fun textHaloColor(color: String) = apply { properties["text-halo-color"] = color }
    fun textHaloWidth(width: Double) = apply { properties["text-halo-width"] = width }
    fun textAnchor(anchor: TextAnchor) = apply { properties["text-anchor"] = anchor.value }
    fun textRadialOffset(offset: Double) = apply { properties["text-radial-offset"] = offset }
    fun textAllowOverlap(allow: Boolean) = apply { properties["text-allow-overlap"] = allow }
    fun textIgnorePlacement(ignore: Boolean) = apply { properties["text-ignore-placement"] = ignore }
}

fun symbolLayer(layerId: String, sourceId: String, block: SymbolLayer.() -> Unit): SymbolLayer =
    SymbolLayer(layerId, sourceId).apply(block)

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)

fun fillLayer(layerId: String, sourceId: String, block: FillLayer.() -> Unit): FillLayer =
    FillLayer(layerId, sourceId).apply(block)
