// Stand-in for Mapbox Maps SDK v10 (com.mapbox.maps), which this registry does not serve: the
// renderer is absent; a Style here is a plain store of the layers, sources, images and
// properties that the app sets, so that the app can read them back.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source

/** A style object's id and type, as Style.styleLayers and styleSources list them. */
data class StyleObjectInfo(val id: String, val type: String)

enum class StylePropertyValueKind { UNDEFINED, CONSTANT, EXPRESSION, TRANSITION }

/** A property as the style holds it: its kind and value. */
class StylePropertyValue(val value: Any?, val kind: StylePropertyValueKind)

class Style(val styleURI: String = "") {
    internal val layers = ArrayList<Layer>()
    internal val sources = LinkedHashMap<String, Source>()
    private val images = LinkedHashMap<String, Bitmap>()

    val styleLayers: List<StyleObjectInfo>
        get() = layers.map { StyleObjectInfo(it.layerId, it.getType()) }

    val styleSources: List<StyleObjectInfo>
        get() = sources.values.map { StyleObjectInfo(it.sourceId, it.getType()) }

    fun isStyleLoaded(): Boolean = true

    fun styleLayerExists(layerId: String): Boolean = findLayer(layerId) != null

    fun styleSourceExists(sourceId: String): Boolean = sources.containsKey(sourceId)

    internal fun findLayer(layerId: String): Layer? = layers.firstOrNull { it.layerId == layerId }

    /** Adds the layer at the given index of the stack (the top when null or out of range). */
    internal fun insertLayer(layer: Layer, index: Int?) {
        require(findLayer(layer.layerId) == null) { "Layer ${layer.layerId} already exists" }
        val at = if (index == null || index < 0 || index > layers.size) layers.size else index
        layers.add(at, layer)
        layer.attachedTo = this
    }

    internal fun indexOfLayer(layerId: String?): Int? =
        layerId?.let { id -> layers.indexOfFirst { it.layerId == id }.takeIf { it >= 0 } }

    fun removeStyleLayer(layerId: String): Boolean {
        val layer = findLayer(layerId) ?: return false
        layers.remove(layer)
        layer.attachedTo = null
        return true
    }

    fun removeStyleSource(sourceId: String): Boolean {
        require(layers.none { it.sourceId == sourceId }) { "Source $sourceId is in use" }
        return sources.remove(sourceId) != null
    }

    fun getStyleLayerProperty(layerId: String, property: String): StylePropertyValue {
        val layer = findLayer(layerId)
        if (layer == null || !layer.properties.containsKey(property)) {
            return StylePropertyValue(null, StylePropertyValueKind.UNDEFINED)
        }
        val value = layer.properties[property]
        val kind = if (value is com.mapbox.maps.extension.style.expressions.generated.Expression &&
            !value.isLiteral()) StylePropertyValueKind.EXPRESSION else StylePropertyValueKind.CONSTANT
        return StylePropertyValue(value, kind)
    }

    fun setStyleLayerProperty(layerId: String, property: String, value: Any?): Boolean {
        val layer = findLayer(layerId) ?: return false
        layer.properties[property] = value
        return true
    }

    fun addImage(imageId: String, bitmap: Bitmap): Boolean {
        images[imageId] = bitmap
        return true
    }

    fun addImage(imageId: String, bitmap: Bitmap, sdf: Boolean): Boolean = addImage(imageId, bitmap)

    fun getStyleImage(imageId: String): Bitmap? = images[imageId]

    fun hasStyleImage(imageId: String): Boolean = images.containsKey(imageId)

    fun removeStyleImage(imageId: String): Boolean = images.remove(imageId) != null

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    companion object {
        const val MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11"
    }
}
