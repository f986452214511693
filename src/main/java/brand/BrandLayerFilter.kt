/*
 * Hides brand icons on one Mapbox symbol layer. The layer and its filter at construction are
 * looked up once. applyBrandFilter then either sets a filter that drops features whose brand
 * property matches a selected icon file, or puts the saved filter back.
 */
package brand

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIconRepository

/**
 * ブランドアイコンを表示させないためのブランドアイコンに対するFilter設定クラス
 *
 * @constructor
 *
 * @param layerId Mapboxが管理するレイヤーID
 * @param style Mapbox.getStyle()で取得したMapboxが管理するスタイル
 */
internal class BrandLayerFilter(layerId: String, style: Style) {

    /** layerId からSymbolLayerを作成 */
    private val layer = createLayer(layerId, style)

    /** layerに対する初期フィルター(遅延初期化) */
    private var defaultFilter: Expression? = null

    /**
     * Saving the starting filter here lets applyBrandFilter restore it after its own filter has
     * replaced it.
     */
    init {
        // 初期フィルターの遅延初期化
        if (defaultFilter == null && layer != null) this.defaultFilter = getFilter(layer)
    }

    /**
     * layerIdからSymbolLayerを作成
     *
     * @param layerId Mapboxが管理するレイヤーID
     *
     * @return SymbolLayer 作成されたSymbolLayer
     */
    private fun createLayer(layerId: String, style: Style): SymbolLayer? {
        // A missing layer gives null; a layer of another type makes this cast throw
        // ClassCastException.
        return style.getLayer(layerId) as SymbolLayer?
    }

    /**
     * layerに対しての現在のExpressionを取得して返す
     *
     * @param layer Filterを変更するlayer
     *
     * @return 現在のフィルター Expression
     */
    private fun getFilter(layer: SymbolLayer): Expression? {
        return layer.filter
    }

    /**
     * brandに対してフィルタをかける
     * ブランドアイコンはMapboxがbrandというプロパティで管理しているので、brandID指定による
     * ブランドのフィルタをする事ができる
     *
     * @param definition ブランドアイコンの定義
     * @param hideGenreList 現在選択されているジャンルのID
     *
     */
    fun applyBrandFilter(
        definition: BrandIconRepository,
        hideGenreList: List<Long>,
    ) {
        val selectedIconFiles: List<String>? =
            definition.getSelectedIconFiles(hideGenreList)

        // Without the layer, the call does nothing beyond the repository lookup above.
        layer ?: return

        if (!selectedIconFiles.isNullOrEmpty()) {
            // Files a and b give all(brand != a, brand != b). This replaces the whole filter of
            // the layer instead of adding to the default one; when no default was saved, the else
            // branch uses literal(true), which shows every feature.
            val array = Array(selectedIconFiles.size) {
                Expression.neq(Expression.get("brand"), Expression.literal(selectedIconFiles[it]))
            }
            layer.filter(Expression.all(*array))
        } else {
            // 選択されたアイコンが無い場合は初期Filterに戻す
            layer.filter(defaultFilter ?: Expression.literal(true))
        }
    }
}
