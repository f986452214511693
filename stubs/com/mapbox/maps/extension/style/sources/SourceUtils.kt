// Stand-in for Mapbox Maps SDK v10's source helpers on a Style (com.mapbox.maps).
@file:JvmName("SourceUtils")
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style

fun Style.addSource(source: Source) {
    require(!sources.containsKey(source.sourceId)) { "Source ${source.sourceId} already exists" }
    sources[source.sourceId] = source
}

fun Style.getSource(sourceId: String): Source? = sources[sourceId]

inline fun <reified T : Source> Style.getSourceAs(sourceId: String): T? = getSource(sourceId) as? T
