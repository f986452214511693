// Stand-in for Mapbox Maps SDK v10's GeoJSON and vector sources (com.mapbox.maps): they keep the
// data and tiles that the app gives them.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.sources.TileSet

class GeoJsonSource(builder: Builder) : Source(builder.sourceId) {
    var data: String? = builder.data
        private set

    override fun getType() = "geojson"

    fun featureCollection(value: FeatureCollection) = apply { data = value.toJson() }
    fun feature(value: Feature) = apply { data = value.toJson() }
    fun geometry(value: Geometry) = apply { data = value.toJson() }
    fun data(value: String) = apply { data = value }

    class Builder(val sourceId: String) {
        internal var data: String? = null
        fun featureCollection(value: FeatureCollection) = apply { data = value.toJson() }
        fun feature(value: Feature) = apply { data = value.toJson() }
        fun geometry(value: Geometry) = apply { data = value.toJson() }
        fun data(value: String) = apply { data = value }
        fun build() = GeoJsonSource(this)
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()

class VectorSource(builder: Builder) : Source(builder.sourceId) {
    val tileSet: TileSet? = builder.tileSet
    val url: String? = builder.url

    override fun getType() = "vector"

    class Builder(val sourceId: String) {
        internal var tileSet: TileSet? = null
        internal var url: String? = null
        fun tileSet(value: TileSet) = apply { tileSet = value }
        fun url(value: String) = apply { url = value }
        fun build() = VectorSource(this)
    }
}

fun vectorSource(id: String, block: VectorSource.Builder.() -> Unit): VectorSource =
    VectorSource.Builder(id).apply(block).build()
