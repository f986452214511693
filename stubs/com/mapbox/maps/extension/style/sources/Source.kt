// Stand-in for Mapbox Maps SDK v10's style sources (com.mapbox.maps): a source keeps what the app
// sets on it; the Style holds the sources added to it by id.
package com.mapbox.maps.extension.style.sources

abstract class Source(val sourceId: String) {
    val properties = LinkedHashMap<String, Any?>()
    abstract fun getType(): String
}

/** A tile set as TileJSON gives it. */
class TileSet private constructor(val tilejson: String, val tiles: List<String>, val minZoom: Long?, val maxZoom: Long?) {
    class Builder(private val tilejson: String, private val tiles: List<String>) {
        private var minZoom: Long? = null
        private var maxZoom: Long? = null
        fun minZoom(value: Long) = apply { minZoom = value }
        fun maxZoom(value: Long) = apply { maxZoom = value }
        fun build() = TileSet(tilejson, tiles, minZoom, maxZoom)
    }
}
