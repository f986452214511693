/*
 * Holds a scene and a situation and supplies per-layer-kind routines that copy a fixed list of
 * style properties from a source layer to a display layer in a Mapbox Style. Each apply routine
 * calls copyStyleProperty once per property name. copyStyleProperty writes a value only when the
 * source defines it, so properties the source lacks keep their current display value.
 * buildLayerSuffix joins the situation suffix and then the scene suffix to name the variant layer
 * for the current state. hasDayNightSuffix recognises ids ending in any of the four suffixes.
 * Scene and situation are private and no method here reassigns them, so a new instance is needed
 * for a new state.
 */
package jp.co.weltalin.android.apps.navi.map

import com.mapbox.maps.Style
import com.mapbox.maps.StylePropertyValueKind

/**
 * 昼夜自動切替の対象ラベルを定義し、地図のスタイル定義を対象ラベルのレイヤーで塗り替えるためのオペレーションをまとめる
 *
 * @param scene Scene
 * @param situation Situation
 */
open class DayNightStyler(private var scene: Scene, private var situation: Situation) {

    /**
     * レイヤーIDからスタイルプロパティ取得して設定する
     * @param style Style
     * @param displayLayerId String 表示用のレイヤーID
     * @param sourceLayerId String 値を取得してくるレイヤーID
     * @param propertyName String スタイルプロパティ名
     */
    private fun copyStyleProperty(
        style: Style,
        displayLayerId: String,
        sourceLayerId: String,
        propertyName: String
    ) {
        // The source value is read whatever its kind, so constants and expressions are both
        // carried over as-is.
        val pv = style.getStyleLayerProperty(sourceLayerId, propertyName)
        // An UNDEFINED kind means the source layer has no such property, and writing it would
        // reset the display layer's value.
        if (pv.kind != StylePropertyValueKind.UNDEFINED) {
            style.setStyleLayerProperty(displayLayerId, propertyName, pv.value)
        }
    }

    /**
     * 背景レイヤーのスタイルをコピーする
     */
    fun applyBackgroundStyle(style: Style, displayLayerId: String, sourceLayerId: String) {
        // Background layers copy colour, opacity and pattern.
        copyStyleProperty(style, displayLayerId, sourceLayerId, "background-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "background-opacity")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "background-pattern")
    }

    /**
     * 塗りつぶしレイヤーのスタイルをコピーする
     */
    fun applyFillStyle(style: Style, displayLayerId: String, sourceLayerId: String) {
        // Fill layers copy antialiasing, colour, opacity, outline colour and pattern.
        copyStyleProperty(style, displayLayerId, sourceLayerId, "fill-antialias")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "fill-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "fill-opacity")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "fill-outline-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "fill-pattern")
    }

    /**
     * ラインレイヤーのスタイルをコピーする
     */
    fun applyLineStyle(style: Style, displayLayerId: String, sourceLayerId: String) {
        // Only blur, colour and opacity are copied, so line width and other line properties stay
        // as the display layer defines them.
        copyStyleProperty(style, displayLayerId, sourceLayerId, "line-blur")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "line-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "line-opacity")
    }

    /**
     * シンボルレイヤーのスタイルをコピーする
     */
    fun applySymbolStyle(style: Style, displayLayerId: String, sourceLayerId: String) {
        // Icon and text paint properties are copied, and the icon image itself is copied too, so a
        // variant layer can swap the icon.
        copyStyleProperty(style, displayLayerId, sourceLayerId, "icon-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "icon-halo-blur")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "icon-halo-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "icon-halo-width")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "icon-opacity")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "text-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "text-halo-blur")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "text-halo-color")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "text-halo-width")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "text-opacity")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "icon-image")
    }

    /**
     * 大きさをコピーする
     */
    fun applySizeStyle(style: Style, displayLayerId: String, sourceLayerId: String) {
        // Sizes are kept apart from applySymbolStyle, so a caller chooses whether to copy them;
        // the switcher calls both for symbol layers.
        copyStyleProperty(style, displayLayerId, sourceLayerId, "icon-size")
        copyStyleProperty(style, displayLayerId, sourceLayerId, "text-size")
    }

    /**
     * 昼夜・走行状態に応じたレイヤーIDのサフィックスを作成
     */
    fun buildLayerSuffix(): String =
        when (situation) {
            // Any situation other than DRIVING falls back to the NOT_DRIVING suffix. In the same
            // way, any scene other than NIGHT falls back to DAYTIME, so the result is always one
            // of four combinations.
            Situation.DRIVING -> Situation.DRIVING.suffix
            else -> Situation.NOT_DRIVING.suffix
        } +
                when (scene) {
                    // The scene suffix comes last, so every built suffix ends with a scene suffix.
                    Scene.NIGHT -> Scene.NIGHT.suffix
                    else -> Scene.DAYTIME.suffix
                }

    /**
     * サフィックス（昼夜・走行状態）が付与されているレイヤーかどうか
     * @param id String レイヤーID
     * @return Boolean suffixが付いているレイヤーの場合はtrue、違う場合はfalse
     */
    fun hasDayNightSuffix(id: String): Boolean =
        when {
            // A match on any one of the four suffixes is enough. A base layer whose own id happens
            // to end in one of them is also treated as a variant and skipped by the switcher.
            id.endsWith(Scene.DAYTIME.suffix) -> true
            id.endsWith(Scene.NIGHT.suffix) -> true
            id.endsWith(Situation.NOT_DRIVING.suffix) -> true
            id.endsWith(Situation.DRIVING.suffix) -> true
            else -> false
        }
}
