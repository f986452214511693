/*
 * Puts a tile set on the vector source builder it receives: TileJSON string "2.1.0" with a
 * one-element tiles list holding the URL JamInfoLayers.resolveUrl returns for the held layers.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import com.mapbox.maps.extension.style.sources.TileSet
import com.mapbox.maps.extension.style.sources.generated.VectorSource
import kotlin.jvm.internal.Lambda

internal class /* synthetic */ JamVectorSourceConfigurer1(
    private val layers: JamInfoLayers
) : Lambda<Unit>(1), (Any?) -> Unit {
    fun configureVectorSource(builder: VectorSource.Builder) {
        builder.tileSet(
            TileSet.Builder("2.1.0", listOf(JamInfoLayers.resolveUrl(layers))).build(),
        )
    }

    override fun invoke(p1: Any?) =
        configureVectorSource(builder = p1 as VectorSource.Builder)
}
