/*
 * Links each base layer of the current map style with a companion layer. The companion's id is the
 * base id plus buildLayerSuffix(). Every pair found goes to the apply method inherited from
 * DayNightStyler that fits the layers' type. Lookups happen at once, but each sync is posted to
 * the main looper and runs later as its own message.
 */
package jp.co.weltalin.android.apps.navi.map

import android.os.Handler
import android.os.Looper
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.StyleObjectInfo
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.generated.BackgroundLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer

class DayNightLayerSwitcher(scene: Scene, situation: Situation) : DayNightStyler(scene, situation) {
    companion object {
        /**
         * Syncs only when both layers are the same kind among background, fill, line and symbol.
         * Symbol pairs get both symbol and size styling, and a mismatched pair or any other kind
         * is dropped.
         */
        private fun syncLayerPair(layer: Layer?, dayNightLayer: Layer?, switcher: DayNightLayerSwitcher, style: Style, layerInfo: StyleObjectInfo, dayNightLayerId: String) {
            when {
                layer is BackgroundLayer && dayNightLayer is BackgroundLayer -> switcher.applyBackgroundStyle(style, layerInfo.id, dayNightLayerId)
                layer is FillLayer && dayNightLayer is FillLayer -> switcher.applyFillStyle(style, layerInfo.id, dayNightLayerId)
                layer is LineLayer && dayNightLayer is LineLayer -> switcher.applyLineStyle(style, layerInfo.id, dayNightLayerId)
                layer is SymbolLayer && dayNightLayer is SymbolLayer -> {
                    switcher.applySymbolStyle(style, layerInfo.id, dayNightLayerId)
                    switcher.applySizeStyle(style, layerInfo.id, dayNightLayerId)
                }
                else -> Unit
            }
        }
    }

    fun applyDayNightLayers(mapboxMap: MapboxMap) {
        val style = mapboxMap.style ?: return
        style.styleLayers.forEach { layerInfo ->
            if (hasDayNightSuffix(layerInfo.id)) return@forEach
            val dayNightLayerId = layerInfo.id + buildLayerSuffix()
            val dayNightLayer = style.getLayer(dayNightLayerId) ?: return@forEach
            val layer = style.getLayer(layerInfo.id)
            Handler(Looper.getMainLooper()).post {
                syncLayerPair(layer, dayNightLayer, this, style, layerInfo, dayNightLayerId)
            }
        }
    }
}
