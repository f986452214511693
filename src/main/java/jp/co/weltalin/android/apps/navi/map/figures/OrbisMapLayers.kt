/*
 * Draws fixed Orbis points on a Mapbox map as two symbol layers, each fed by its own GeoJSON
 * source: one layer shows the Orbis icon and one shows a rotated direction arrow. updateOrbisPois
 * drives the whole path. It clears the shared poiFeatures list, registers bitmap images with the
 * style when they are missing, and creates the sources and layers once. It then rebuilds the
 * features from the enabled fixed entries and pushes one collection to both sources. Each feature
 * stores image keys as properties, which the layers read through "{orbisIcon}" and "{directIcon}",
 * and both layers show only from zoom 12 up.
 */
package jp.co.weltalin.android.apps.navi.map.figures

import android.graphics.Bitmap
import android.graphics.Matrix
import app.map.addImages
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import orbis.OrbisCache
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.orbis.OrbisRequestParam
import jp.co.weltalin.android.apps.navi.utility.UiUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Orbis情報用地図情報表示レイヤー。
 *
 */
class OrbisMapLayers(private val map: MapboxMap, private val activity: MainActivity) {
    // アイコン追加済か。
    private var orbisIconsAdded: Boolean = false

    // 方向アイコン追加済か
    private var directIconsAdded: Boolean = false

    // アイコンレイヤー
    private val orbisIconLayer: SymbolLayer =
        SymbolLayer(LAYER_ORBIS_ICON, SOURCE_ORBIS_ICON)

    // アイコン方向レイヤー
    private val directIconLayer: SymbolLayer =
        SymbolLayer(LAYER_DIRECT_LAYER, SOURCE_DIRECT_LAYER)

    // 表示POI
    private var poiFeatures: CopyOnWriteArrayList<Feature> = CopyOnWriteArrayList<Feature>()


    // レイヤー・ソースID定義
    companion object {
        // 方向アイコンレイヤーのID
        private const val LAYER_DIRECT_LAYER = "orbis_direct_layer"

        // POI表示用SOURCE
        private const val SOURCE_ORBIS_ICON = "orbis_icon_source"

        // 方向アイコン用SOURCE
        private const val SOURCE_DIRECT_LAYER = "orbis_direct_source"

        // アイコンレイヤーID
        private const val LAYER_ORBIS_ICON = "orbis_icon_layer"

        // このレイヤーの下に追加する
        private const val ID_LAYER_LABEL_ON_SUBMAP = "on-labels"
    }

    /**
     * 方向アイコンを追加する。
     *
     */
    private fun addDirectIcons() {
        val style = map.style ?: return
        // The flag alone is not trusted, because a new style has none of the images; checking one
        // known key makes a reloaded style get the images again.
        if (directIconsAdded && style.hasStyleImage("directIcon_0_l")) {
            return
        }
        directIconsAdded = true

        val icons = HashMap<String, Bitmap>()
        // The twelve angles 0, 30, …, 330 match the values bearingBucket can return, and each
        // angle gets a big and a small image.
        for (i in 0..359 step 30) {
            val direct_l = UiUtils.getDrawableBitmap(activity, R.drawable.orbis_icon_direct_big)
            val direct_s = UiUtils.getDrawableBitmap(activity, R.drawable.orbis_icon_direct_small)

            // 方向アイコンを回転させる
            val matrix = Matrix().also {
                // The drawable is turned 180 degrees back, so bucket 0 rotates by -180 and bucket
                // 90 rotates by -90.
                it.postRotate(i - 180f)
            }
            // createBitmap with a matrix returns a new rotated and filtered bitmap, whose bounds
            // grow for angles that are not multiples of 90.
            icons["directIcon_${i}_l"] = Bitmap.createBitmap(direct_l, 0, 0, direct_l.width, direct_l.height, matrix, true)
            icons["directIcon_${i}_s"] = Bitmap.createBitmap(direct_s, 0, 0, direct_s.width, direct_s.height, matrix, true)
        }
        style.addImages(icons)
    }

    /**
     * orbisアイコンを追加する
     *
     */
    private fun addOrbisIcons() {
        val style = map.style ?: return
        // As with the arrows, the image check re-adds the icons when the style was replaced after
        // the flag was set.
        if (orbisIconsAdded && style.hasStyleImage("orbisIcon_s")) {
            return
        }
        orbisIconsAdded = true

        val icons = HashMap<String, Bitmap>()
        icons["orbisIcon_s"] = UiUtils.getDrawableBitmap(activity, R.drawable.ic_orbis_s)
        icons["orbisIcon_l"] = UiUtils.getDrawableBitmap(activity, R.drawable.ic_orbis_l)

        style.addImages(icons)
    }

    /**
     * 方向を30度単位に丸める
     */
    private fun bearingBucket(direction: Int): String {
        // Rounds to the nearest 30-degree step, and % 12 folds a full turn back to 0: 355 gives
        // 11.83, which rounds to 12 and becomes "0"; 100 gives 3.33, which rounds to 3 and becomes
        // "90".
        val roundDirect = Math.round(direction / 30.0) % 12 * 30
        return roundDirect.toString()
    }

    // 大小アイコン返却
    private fun iconSuffix(): String =
        if (activity.isNaviRunning() || activity.isLargeIconMode()) {
            "_l"
        } else {
            "_s"
        }


    /**
     * 方向アイコンレイヤーを追加する
     */
    private fun addDirectLayer() {
        val style = map.style ?: return

        // updateOrbisPois clears poiFeatures before this runs, so the source normally starts empty
        // and gets its data from the later featureCollection call.
        val source = geoJsonSource(SOURCE_DIRECT_LAYER) {
            featureCollection(FeatureCollection.fromFeatures(poiFeatures))
        }
        style.addSource(source)

        // When the "on-labels" layer exists, the icons go just under it; otherwise they are drawn
        // on top of every layer.
        if (style.getLayer(ID_LAYER_LABEL_ON_SUBMAP) != null) {
            style.addLayerBelow(directIconLayer, ID_LAYER_LABEL_ON_SUBMAP)
        } else {
            style.addLayer(directIconLayer)
        }

        // The properties are set after the layer has been added, so the setters act on the layer
        // already in the style.
        directIconLayer.apply {
            iconAnchor(IconAnchor.CENTER)
            iconImage("{directIcon}")
            iconAllowOverlap(true)
            iconIgnorePlacement(true)
            // MAP alignment turns the arrows with the map, so they keep their geographic direction
            // when the map bearing changes.
            iconRotationAlignment(IconRotationAlignment.MAP)
        }

        // 12未満はレイヤ−を非表示にする
        val expression = Expression.gte(Expression.zoom(), Expression.literal(12))
        directIconLayer.filter(expression)
    }

    /**
     * Orbisアイコンレイヤーを追加する
     *
     */
    private fun addOrbisLayer() {
        val style = map.style ?: return

        val source = geoJsonSource(SOURCE_ORBIS_ICON) {
            featureCollection(FeatureCollection.fromFeatures(poiFeatures))
        }
        style.addSource(source)

        if (style.getLayer(ID_LAYER_LABEL_ON_SUBMAP) != null) {
            style.addLayerBelow(orbisIconLayer, ID_LAYER_LABEL_ON_SUBMAP)
        } else {
            style.addLayer(orbisIconLayer)
        }

        orbisIconLayer.apply {
            iconAnchor(IconAnchor.CENTER)
            iconImage("{orbisIcon}")
            iconAllowOverlap(true)
            iconIgnorePlacement(true)
        }
        // 12未満はレイヤ−を非表示にする
        val expression = Expression.gte(Expression.zoom(), Expression.literal(12))
        orbisIconLayer.filter(expression)
    }

    /**
     * レイヤーが未追加であれば追加する。
     *
     */
    private fun ensureLayers() {
        val style = map.style ?: return

        // Only the icon layer id is checked, because both layers are always added together here.
        // The arrows are added first, so the Orbis icon layer ends up above them in both placement
        // cases.
        if (style.getLayer(LAYER_ORBIS_ICON) == null) {
            addDirectLayer()
            addOrbisLayer()
        }
    }

    /**
     *  Orbisアイコンを更新する
     *
     * @param orbisPoiList 更新Orbisリスト。
     */
    fun updateOrbisPois(orbisPoiList: ArrayList<OrbisCache.OrbisDoc>) {

        // Clearing happens before ensureLayers, so sources created in this call begin with no
        // features.
        poiFeatures.clear()

        addOrbisIcons()

        addDirectIcons()

        ensureLayers()

        // The loop iterates over a copy, so changes the caller makes to its list do not affect
        // iteration.
        val copyOrbisList = ArrayList(orbisPoiList)

        copyOrbisList.forEach {
            // Only entries that are enabled and of the fixed Orbis type become features.
            if (it.isValid != OrbisRequestParam.IsValid.ENABLE.value
                || it.getPoiType() != OrbisRequestParam.PoiType.FIXED_ORBIS.value
            ) {
                return@forEach
            }

            val point = Point.fromLngLat(it.getLongitude(), it.getLatitude())

            val feature = Feature.fromGeometry(point)
            val orbisIcon = "orbisIcon"

            val directIcon = "directIcon"

            // 方向アイコンの部分は30単位で丸める
            val roundDirect = bearingBucket(it.getDirection())

            // Gives "orbisIcon_l" while navigation runs or large-icon mode is on, and
            // "orbisIcon_s" otherwise.
            feature.addStringProperty(
                orbisIcon,
                "$orbisIcon${iconSuffix()}"
            )

            // For example, direction 100 in small mode gives "directIcon_90_s", one of the keys
            // addDirectIcons registered.
            feature.addStringProperty(
                directIcon,
                "${directIcon}_$roundDirect${iconSuffix()}"
            )

            poiFeatures.add(feature)

        }

        // With no style loaded, the rebuilt features stay in poiFeatures and nothing is pushed to
        // the map.
        val style = map.style ?: return

        // A single collection serves both sources, because each feature carries both image
        // properties and each layer reads only its own.
        val featureCollection = FeatureCollection.fromFeatures(poiFeatures)

        (style.getSourceAs<GeoJsonSource>(SOURCE_ORBIS_ICON))?.apply {
            featureCollection(featureCollection)
        }

        (style.getSourceAs<GeoJsonSource>(SOURCE_DIRECT_LAYER))?.apply {
            featureCollection(featureCollection)
        }
    }
}
