// Stand-in for Mapbox Maps SDK v10's layer helpers on a Style (com.mapbox.maps).
@file:JvmName("LayerUtils")
package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style

fun Style.getLayer(layerId: String): Layer? = findLayer(layerId)

fun Style.addLayer(layer: Layer) = insertLayer(layer, null)

/** Directly above the layer named (on top when it is missing). */
fun Style.addLayerAbove(layer: Layer, above: String?) =
    insertLayer(layer, indexOfLayer(above)?.plus(1))

/** Directly below the layer named (on top when it is missing). */
fun Style.addLayerBelow(layer: Layer, below: String?) = insertLayer(layer, indexOfLayer(below))

fun Style.addLayerAt(layer: Layer, index: Int?) = insertLayer(layer, index)
