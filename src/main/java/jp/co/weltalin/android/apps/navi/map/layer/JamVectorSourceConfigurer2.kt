/*
 * Holds one JamInfoLayers and, when invoked with a vector source builder, sets its tile set to a
 * single tile URL resolved from those layers.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.sources.TileSet
import com.mapbox.maps.extension.style.sources.generated.VectorSource
import kotlin.jvm.internal.Lambda

internal class /* synthetic */ JamVectorSourceConfigurer2(
    private val layers: JamInfoLayers
) : Lambda<Unit>(1), (Any?) -> Unit {
    /**
     * The URL is resolved on every call rather than at construction, so each call asks resolveUrl
     * afresh.
     */
    fun configureVectorSource(builder: VectorSource.Builder) {
        builder.tileSet(
            TileSet.Builder("2.1.0", listOf(JamInfoLayers.resolveUrl(layers))).build(),
        )
    }

    override fun invoke(p1: Any?) =
        configureVectorSource(builder = p1 as VectorSource.Builder)
}
