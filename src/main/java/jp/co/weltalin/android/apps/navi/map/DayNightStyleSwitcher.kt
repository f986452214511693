/*
 * Copies the current scene and situation variant of each map layer onto its base layer in the
 * loaded Mapbox style. It walks every style layer and skips ids that already end in a scene or
 * situation suffix. For each remaining id it looks for a layer named id plus buildLayerSuffix().
 * When that variant exists and both layers are of the same kind, it posts the matching apply
 * routine to the main thread. It returns false only when no style is loaded yet.
 */
package jp.co.weltalin.android.apps.navi.map

import android.os.Handler
import android.os.Looper
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.generated.BackgroundLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer

/**
 * 昼夜自動切替の対象ラベルを定義し、地図のスタイル定義を対象ラベルのレイヤーで塗り替えるためのオペレーションをまとめる
 *
 * @param scene Scene
 * @param situation Situation
 */
class DayNightStyleSwitcher(scene: Scene, situation: Situation) :
    DayNightStyler(scene, situation) {

    /**
     * 地図のスタイルを昼夜情報を加味して切り替える
     * @param mapboxMap MapboxMap
     * @return Boolean 実行状態（適用済みならtrue、未適用ならfalse）
     */
    fun updateLayerStyles(mapboxMap: MapboxMap): Boolean {
        // With no style loaded, nothing is scheduled and the caller sees false.
        val style = mapboxMap.style ?: return false

        // レイヤーから対象となるスタイルレイヤーを検索する
        style.styleLayers.forEach { layerInfo ->
            val id = layerInfo.id

            // サフィックスが付いたレイヤーはスキップ
            if (hasDayNightSuffix(id)) return@forEach

            // If no layer has this derived variant id, the base layer keeps its current look.
            val suffixId = layerInfo.id + buildLayerSuffix()

            val suffixLayer = style.getLayer(suffixId) ?: return@forEach

            val layer = style.getLayer(id)
            // The copies run later on the main looper, so true is returned before any property has
            // actually been applied. Layer kinds are checked inside the posted block, and a pair
            // of mismatched kinds is silently skipped.
            Handler(Looper.getMainLooper()).post {
                // 背景
                if (layer is BackgroundLayer && suffixLayer is BackgroundLayer) {
                    applyBackgroundStyle(style, layerInfo.id, suffixId)
                }

                // 塗りつぶし
                else if (layer is FillLayer && suffixLayer is FillLayer) {
                    applyFillStyle(style, layerInfo.id, suffixId)
                }

                // ライン
                else if (layer is LineLayer && suffixLayer is LineLayer) {
                    applyLineStyle(style, layerInfo.id, suffixId)
                }

                // シンボル
                else if (layer is SymbolLayer && suffixLayer is SymbolLayer) {
                    // Symbol layers also get their icon and text sizes copied, which no other
                    // layer kind receives.
                    applySymbolStyle(style, layerInfo.id, suffixId)
                    // 大きさ
                    applySizeStyle(style, layerInfo.id, suffixId)
                }
            }

        }
        return true
    }
}
