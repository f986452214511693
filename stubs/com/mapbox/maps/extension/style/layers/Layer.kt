// Stand-in for Mapbox Maps SDK v10's style layers (com.mapbox.maps): a layer keeps its properties
// by their style-spec names; once added to a Style, the style reads and writes the same map.
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

abstract class Layer(val layerId: String, val sourceId: String?) {
    /** The style that holds this layer, once added. */
    internal var attachedTo: com.mapbox.maps.Style? = null

    val properties = LinkedHashMap<String, Any?>()

    abstract fun getType(): String

    protected fun set(name: String, value: Any?) = apply { properties[name] = value }

    /** A value as set: enums by their style-spec value. */
    fun getProperty(name: String): Any? = properties[name]

    fun visibility(visibility: Visibility) = set("visibility", visibility.value)

    val visibility: Visibility?
        get() = Visibility.values().firstOrNull { it.value == properties["visibility"] }

    fun minZoom(minZoom: Double) = set("minzoom", minZoom)
    fun maxZoom(maxZoom: Double) = set("maxzoom", maxZoom)
    fun sourceLayer(sourceLayer: String) = set("source-layer", sourceLayer)
    fun filter(filter: Expression) = set("filter", filter)

    /** The filter as set, or null. */
    val filter: Expression? get() = properties["filter"] as? Expression
}
