/*
 * Draws the user's favorite locations on a Mapbox map as an icon layer and a name-label layer that
 * share one GeoJSON source, and turns a tap on an icon into a location search. update() is the
 * entry point. When the camera center or zoom has changed, it removes the layers, makes sure the
 * icon image exists, rebuilds the shared feature list from the favorites nearest the center, and
 * creates or refreshes the source. It then re-adds and styles both layers and sets their
 * visibility. Visibility depends on the fragment type stored by setFragmentType and on a flag from
 * the main activity, and onTap only responds while the icon layer is visible.
 */
package jp.co.weltalin.android.apps.navi.map.figures

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import app.domain.DomainRegistry
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.model.SearchCondition
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.ui.favoriteLocation.FavoriteItemList.FavoriteItem
import jp.co.weltalin.android.apps.navi.ui.favoriteLocation.FavoriteKeeper
import jp.co.weltalin.android.apps.navi.utility.UiUtils
import kotlin.math.floor
import kotlin.math.pow
import app.map.findStyleLayer
import app.map.queryRenderedFeaturesAtPoint

class FavoriteLocationFigures(
    private val mapboxMap: MapboxMap?,
    private val context: Context?
) {
    /**
     * Read once at construction. Every layer, source and image call below goes through this
     * instance, and each one is skipped when it is null.
     */
    private val style: Style? = mapboxMap?.style
    /**
     * Both layers draw from favorite_icon_source, the id that updateSource creates, and the other
     * methods look their ids up and remove them by name.
     */
    private val favoriteIconLayer = SymbolLayer("favorite_icon_layer", "favorite_icon_source")
    private val favoriteNameLayer = SymbolLayer("favorite_name_layer", "favorite_icon_source")
    /**
     * Filled by buildFeatures and pushed into the source by updateSource and refreshSource. It is
     * cleared before each rebuild, so it holds only the latest set.
     */
    private val features = CopyOnWriteArrayList<Feature>()

    /**
     * Camera state at the last full rebuild. lastZoom starts as null, so the first update never
     * matches it and always builds.
     */
    private var lastCenter = LatLng()
    private var lastZoom: Double? = null
    /**
     * Set through setFragmentType and read by shouldShowLayers.
     */
    private var fragmentType: UIFragmentManager.UIFragmentType? = null

    private fun addIconImage() {
        // The image id is the drawable's resource number as text. buildFeatures writes the same
        // value into each feature's favoriteIcon property, so the icon layer's {favoriteIcon}
        // token resolves to this bitmap. Adding is skipped when the image already exists, when
        // context is null or when no bitmap is produced.
        style?.takeIf {
            !it.hasStyleImage(R.drawable.favorite_icon.toString())
        }?.let { nonNullStyle ->
            UiUtils.getDrawableBitmap(context ?: return@let, R.drawable.favorite_icon)?.let {
                nonNullStyle.addImage(R.drawable.favorite_icon.toString(), it)
            }
        }
    }

    private fun updateLayers() {
        if (context == null) return
        style?.let {
            // Returning here also skips the property setup below. update calls removeLayers first,
            // so on that path the layers are absent and get re-added.
            if (it.getLayer("favorite_icon_layer") != null) {
                return
            } else if (it.findStyleLayer("on-labels") != null) {
                it.addLayerBelow(favoriteNameLayer, "on-labels")
            } else {
                it.addLayer(favoriteNameLayer)
            }

            it.addLayerAbove(favoriteIconLayer, favoriteNameLayer.layerId)
        }

        val nameColor = ContextCompat.getColor(context, R.color.sky_blue)
        val haloColor = ContextCompat.getColor(context, R.color.gray_light1)

        favoriteIconLayer.run {
            iconAnchor(IconAnchor.CENTER)
            iconOffset(Arrays.asList(0.5, 0.5))
            // Token substitution reads each feature's favoriteIcon property as the image id.
            iconImage("{favoriteIcon}")
            iconAllowOverlap(false)
            iconIgnorePlacement(true)
        }

        favoriteNameLayer.run {
            iconAnchor(IconAnchor.TOP)
            iconAllowOverlap(false)
            iconIgnorePlacement(false)
            textField(Expression.get("favoriteName"))
            textAllowOverlap(false)
            textAnchor(TextAnchor.TOP)
            textIgnorePlacement(false)
            textFont(listOf("Noto Sans CJK JP Regular"))
            textSize(14.0)
            textHaloWidth(1.0)
            textColor(nameColor)
            textHaloColor(haloColor)
            textRadialOffset(0.5)
            // Names appear only at zoom 12 and above; the icon layer has no such filter.
            filter(
                Expression.all(
                    Expression.gte(Expression.zoom(), Expression.literal(12.0))
                )
            )
        }
    }

    private fun updateSource() {
        style?.let {
            val sourceId = "favorite_icon_source"
            // The source is created only once. removeLayers does not remove it, so later updates
            // leave it in place and refreshSource replaces its data instead.
            if ((it.getSource(sourceId) as GeoJsonSource?) == null) {
                val featureCollection = FeatureCollection.fromFeatures(features)
                val source = GeoJsonSource.Builder(sourceId).build()
                source.featureCollection(featureCollection)
                it.addSource(source)
            }
        }
    }

    private fun buildFeatures() {
        if (context == null) return
        features.clear()
        // Only items near the last accepted camera center are drawn, so the set shifts as the map
        // moves.
        FavoriteKeeper.getNearestItems(lastCenter).forEach { favoriteItem ->
            features.add(
                Feature.fromGeometry(Point.fromLngLat(favoriteItem.lng, favoriteItem.lat)).apply {
                    addStringProperty(Props.favoriteIcon, "${R.drawable.favorite_icon}")
                    addStringProperty(Props.favoriteName, favoriteItem.name)
                    // The whole item is stored as a JSON tree so that openFavorite can rebuild it
                    // from a tapped feature.
                    addProperty(Props.favoriteItemJson, Gson().toJsonTree(favoriteItem))
                }
            )
        }
    }

    fun update(force: Boolean = false) {
        // Returns without doing anything when the camera has no center or zoom, or when favorites
        // are disabled in settings.
        val center = getCenter() ?: return
        val zoom = getZoom() ?: return

        if (!isFavoriteEnabled()) return

        // To reduce calculations and only update when necessary
        if (!force && isSameLocation(center, lastCenter) && (zoom == lastZoom)) {
            return
        }

        lastCenter = center
        lastZoom = zoom
        // Order matters. The layers are dropped before the source is touched, the image must exist
        // before the icon layer references it, and the features must be built before updateSource
        // creates the source from them.
        removeLayers()
        addIconImage()
        buildFeatures()
        updateSource()
        updateLayers()

        // Hiding, swapping the data and then showing only when allowed leaves the final visibility
        // matching shouldShowLayers, whatever the state was before.
        hideLayers()
        refreshSource()

        if (shouldShowLayers()) showLayers()
    }

    private fun getCenter() = LatLng.fromPoint(
        mapboxMap?.cameraState?.center
    )
    private fun getZoom() = mapboxMap?.cameraState?.zoom

    private fun hideLayers() {
        style?.let {
            it.getLayer("favorite_icon_layer")?.apply {
                if (visibility == Visibility.VISIBLE) visibility(Visibility.NONE)
            }
            it.getLayer("favorite_name_layer")?.apply {
                if (visibility == Visibility.VISIBLE) visibility(Visibility.NONE)
            }
        }
    }

    private fun isFavoriteEnabled() =
        DomainRegistry.getInstance().getSettings().isFavoriteEnabled()

    /**
     * True only in the three listed fragment types, and only when the main activity exists and
     * does not ask to hide favorites; a null activity yields false.
     */
    private fun shouldShowLayers() = (
        fragmentType == UIFragmentType.NORMAL_DRIVE ||
        fragmentType == UIFragmentType.NORMAL_READ_MAP ||
        fragmentType == UIFragmentType.LOCATION_SEARCH
    ) && MainActivityHolder.getMainActivity()?.shouldHideFavorites() == false

    private fun isLayerVisible() =
        style?.getLayer("favorite_icon_layer")?.visibility == Visibility.VISIBLE

    /**
     * Two locations match when both coordinates agree after truncate with precision 4, that is, to
     * three decimal places.
     */
    private fun isSameLocation(location1: LatLng, location2: LatLng) =
        truncate(location1.latitude, 4) == truncate(location2.latitude, 4) &&
            truncate(location1.longitude, 4) == truncate(location2.longitude, 4)

    /**
     * With precision 4 the multiplier is 10^3 = 1000, so 35.68129 becomes floor(35681.29) / 1000 =
     * 35.681. floor rounds toward negative infinity, so -139.76951 becomes -139770 / 1000 =
     * -139.770.
     */
    private fun truncate(number: Double, precision: Int): Double {
        // 小数点以下 (precision - 1) 桁を残すように計算
        val multiplier = 10.0.pow((precision - 1.0))
        return floor(number * multiplier) / multiplier
    }

    /**
     * Replaces the existing source's data with the current feature list, and does nothing when the
     * source has not been created yet.
     */
    private fun refreshSource() {
        style?.let {
            (it.getSource("favorite_icon_source") as GeoJsonSource?)?.apply {
                featureCollection(FeatureCollection.fromFeatures(features))
            }
        }
    }

    private fun showLayers() {
        style?.let { nonNullStyle ->
            nonNullStyle.getLayer("favorite_icon_layer")?.apply {
                if (visibility == Visibility.NONE) {
                    visibility(Visibility.VISIBLE)
                }
            }
            nonNullStyle.getLayer("favorite_name_layer")?.apply {
                if (visibility == Visibility.NONE) {
                    visibility(Visibility.VISIBLE)
                }
            }
        }
    }

    /**
     * Rebuilds the stored item from the feature's favoriteItemJson property, then hands a search
     * condition to the main activity and switches to the location search screen.
     */
    private fun openFavorite(feature: Feature) {
        val gson = Gson()
        val favoriteItem = gson.fromJson(
            feature.getProperty(Props.favoriteItemJson),
            FavoriteItem::class.java
        )
        val translatedType = favoriteItem.type?.lowercase()
        val typeKey = favoriteItem.typeKey

        // A type containing gid in any letter case, such as GID, together with a non-empty typeKey
        // searches by that id. Any other item searches by the feature's coordinates, with its name
        // as alias and its targetId as section.
        val searchCondition = if (
            translatedType?.contains("gid") == true &&
            !typeKey.isNullOrEmpty()
        ) {
            SearchCondition().apply {
                setGid(favoriteItem.typeKey)
                setDisplayName(feature.getStringProperty(Props.favoriteName))
            }
        } else {
            val point = feature.geometry() as Point
            val latLng = LatLng.fromPoint(point)
            SearchCondition(latLng).apply {
                setAlias(feature.getStringProperty(Props.favoriteName))
                setDisplayName(feature.getStringProperty(Props.favoriteName))
                setSection(favoriteItem.targetId)
            }
        }

        MainActivityHolder.getMainActivity()?.let {
            it.setSearchCondition(searchCondition)
            it.changeFragment(UIFragmentType.LOCATION_SEARCH)
        }
    }

    /**
     * Resolves the two label colors from the context again and applies them to the name layer, but
     * only while that layer is in the style.
     */
    fun updateTextColors() {
        if (context == null) return
        style?.let {
            if (it.getLayer("favorite_name_layer") != null) {
                val nameColor = ContextCompat.getColor(context, R.color.sky_blue)
                val haloColor = ContextCompat.getColor(context, R.color.gray_light1)
                favoriteNameLayer.apply {
                    textColor(nameColor)
                    textHaloColor(haloColor)
                }
            }
        }
    }

    /**
     * Returns true when a favorite icon was hit and handled, and false so the caller can treat the
     * tap otherwise. Only the icon layer is queried, so tapping a name label alone opens nothing,
     * and only the first hit feature is opened.
     */
    fun onTap(point: Point): Boolean {
        if (!isLayerVisible()) return false

        val features = queryRenderedFeaturesAtPoint(mapboxMap, point, listOf("favorite_icon_layer"))
        if (features.isNotEmpty()) {
            openFavorite(features[0])
            MainActivityHolder.getMainActivity()?.actionLogger?.sendEvent(
                "pin_tap",
                hashMapOf(Pair("type", "registered_spot"))
            )
            return true
        }

        return false
    }

    /**
     * Removes both layers but not the source or the image, which update reuses.
     */
    fun removeLayers() {
        style?.apply {
            this.removeStyleLayer("favorite_icon_layer")
            this.removeStyleLayer("favorite_name_layer")
        }
    }

    /**
     * Applies visibility at once for the new fragment type without rebuilding the features.
     */
    fun setFragmentType(fragmentType: UIFragmentType?) {
        this.fragmentType = fragmentType
        if (shouldShowLayers()) showLayers() else hideLayers()
    }

    fun setLayersVisible(isVisible: Boolean) {
        if (isVisible) hideLayers() else {
            if (shouldShowLayers()) showLayers()
        }
    }

    /**
     * Property keys shared by buildFeatures and openFavorite. The layers refer to the same names
     * through the literal {favoriteIcon} token and the favoriteName getter, so those must change
     * together with these keys.
     */
    companion object Props {
        const val favoriteName = "favoriteName"
        const val favoriteIcon = "favoriteIcon"
        const val favoriteItemJson = "favoriteItemJson"
    }
}
