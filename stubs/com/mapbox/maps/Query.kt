// Stand-in for Mapbox Maps SDK v10's rendered-feature query (com.mapbox.maps). With no renderer,
// a feature counts as drawn at a pixel when its layer is visible, its source is a GeoJSON source,
// and its point lies within TAP_TOLERANCE pixels of the queried one.
package com.mapbox.maps

import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature

class RenderedQueryGeometry(val screenCoordinate: ScreenCoordinate)

class RenderedQueryOptions(val layerIds: List<String>?, val filter: Any?)

class QueriedFeature(val feature: Feature, val source: String, val sourceLayer: String?, val state: Any?)

fun interface QueryFeaturesCallback {
    fun run(features: Expected<String, List<QueriedFeature>>)
}
