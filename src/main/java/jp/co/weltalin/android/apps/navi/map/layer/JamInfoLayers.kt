/*
 * Draws traffic congestion lines and regulation icons from one vector tile source on a Mapbox
 * style, and opens details when an icon is tapped. Line layers and the icon layer are built
 * separately through applyLayers and addIconLayer, which each post their work to the UI thread.
 * Both add the traffic_all source only if it is absent. Every line layer id is recorded in
 * layerIds so the next rebuild or clearAll can remove it, and clearAll also drops the icon layer
 * and then the source. The object registers itself as a map gesture listener on construction and
 * reacts only to single taps.
 */
package jp.co.weltalin.android.apps.navi.map.layer

import android.graphics.Bitmap

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.all
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.get
import com.mapbox.maps.extension.style.expressions.generated.Expression.Companion.literal
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.vectorSource
import com.mapbox.maps.extension.style.sources.getSource

import app.map.addImages
import app.map.queryRenderedFeaturesAtPoint

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MapFacade
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.map.MapGestureListener
import jp.co.weltalin.android.apps.navi.map.Scene
import jp.co.weltalin.android.apps.navi.utility.UiUtils

/**
 * 渋滞情報および規制情報を表示するレイヤー
 */
internal class JamInfoLayers(
    private val activity: MainActivity?,
    private val style: Style?,
    private var trafficVisible: Boolean
) : MapGestureListener {
    /**
     * Ids of the line layers added through newLineLayer. removeLayersNow empties it after removing
     * each one, so a non-empty list means line layers from an earlier build are still in the
     * style.
     */
    private val layerIds = mutableListOf<String>()

    init {
        // Registered at construction, so onSingleTap receives map taps for as long as MapFacade
        // keeps this listener.
        MapFacade.addMapViewListener(this)
    }

    /**
     * Collects bitmaps only for ids not yet in the style, so repeated icon-layer builds do not
     * reload images; without an activity or a style nothing is added.
     */
    private fun addIconImages() {
        if (style == null) return
        val activity = activity ?: return
        val images = HashMap<String, Bitmap>()
        for (iconId in ICON_IMAGE_MAP.keys) {
            if (style.getStyleImage(iconId) == null) {
                // The lookup cannot miss because the loop walks the map's own keys; the continue
                // only handles the nullable result.
                val iconResource = ICON_IMAGE_MAP[iconId] ?: continue
                images[iconId] = UiUtils.getDrawableBitmap(activity, iconResource)
            }
        }
        style.addImages(images)
    }

    /**
     * The second constructor argument, passed in as name, is the source id. The layer id is
     * recorded so removeLayersNow can drop it later; layers are hidden below zoom 7 and get a
     * filter only when one is given.
     */
    private fun newLineLayer(name: String, sourceLayer: String, id: String, filter: Expression?): LineLayer {
        val lineLayer = LineLayer(id, name)
        layerIds.add(id)
        lineLayer.sourceLayer(sourceLayer)
        lineLayer.minZoom(7.0)
        filter?.let { lineLayer.filter(it) }
        return lineLayer
    }

    private fun getColor(colorId: Int): Int {
        // Falls back to 0 when there is no activity, which as an ARGB colour is fully transparent.
        return activity?.resources?.getColor(colorId) ?: 0
    }

    private fun getTrafficUrl(): String {
        // Prefers the URL from AppInfo.API.getUrl and reads the JSON-based URL only when that
        // returns null; in both cases the app id query is appended.
        var url = AppInfo.API.getUrl("mbx_traffic")
        if (url == null) {
            url = AppInfo.API.getJson2Url(activity, "mbx_traffic")
        }
        return "$url?appid=YOUR_APP_ID"
    }

    private fun removeLayers() {
        // Activity.runOnUiThread runs the block at once when already on the UI thread, so a call
        // from addLineLayersNow finishes removal before new ids are recorded; from other threads
        // the block is queued.
        activity?.runOnUiThread { removeLayersNow() }
    }

    /**
     * Removes every recorded layer and then empties the list, so the same ids are not removed
     * twice.
     */
    private fun removeLayersNow() {
        if (style == null) return
        for (id in layerIds) {
            style.removeStyleLayer(id)
        }
        layerIds.clear()
    }

    private fun removeIconLayer() {
        activity?.runOnUiThread { removeIconLayerNow() }
    }

    private fun removeIconLayerNow() {
        // Only the layer is removed; the registered images and the shared source stay in the
        // style.
        style?.removeStyleLayer("jam_jartic_icon_layer")
    }

    fun clearAll() {
        removeLayers()
        removeIconLayer()

        // Queued after the two removal posts, so the source is removed only once the layers
        // reading it are gone; on the UI thread all three steps run at once in this same order.
        activity?.runOnUiThread {
            removeTrafficSource()
        }
    }

    private fun removeTrafficSource() {
        if (style == null) {
            return
        }
        // Checked first, so calling this when no source is present does nothing.
        val source = style.getSource("traffic_all")
        if (source != null) {
            style.removeStyleSource("traffic_all")
        }
    }

    /**
     * Rebuilds the line layers only when the flag actually changes. Without an activity the flag
     * is left unchanged, so a later call with the same value still triggers a rebuild.
     */
    fun setVisible(visible: Boolean, scene: Scene?) {
        if (trafficVisible != visible) {
            activity?.let {
                trafficVisible = visible
                val isNaviRunning = it.isNaviRunning
                applyLayers(isNaviRunning, scene)
            }
        }
    }

    /**
     * Runs on the UI thread and replaces any earlier line layers with six new ones whose width and
     * offset depend on whether navigation is running.
     */
    private fun addLineLayersNow(isNaviRunning: Boolean) {
        if (style == null) {
            return
        }
        // The source object is built on every call but added only when no traffic_all source
        // exists, so whichever of this method and addIconLayerNow runs first decides its
        // configuration.
        val sourceJamLines = vectorSource("traffic_all", JamVectorSourceConfigurer1(this@JamInfoLayers))

        if (style.getSource("traffic_all") == null) {
            style.addSource(sourceJamLines)
        }

        // Layer ids are fixed, so the old layers must be removed before new ones with the same ids
        // are added.
        if (layerIds.isNotEmpty()) {
            removeLayers()
        }

        // Only the two smooth layers use this colour. When traffic is hidden they stay in the
        // style but are drawn fully transparent, while the congestion and jam layers keep their
        // match colours.
        val visible = if (trafficVisible) {
            Expression.color(getColor(R.color.traffic_level_color_unknown))
        } else {
            Expression.rgba(0.0, 0.0, 0.0, 0.0)
        }

        val congestionColorMatchExpression = Expression.match(TrafficColorMatch(this@JamInfoLayers))

        // The navigation state picks one set of width stops, which all six layers share.
        val jarticJamWidthExp = if (isNaviRunning) {
            Expression.interpolate(JamLineOffsetStopsD)
        } else {
            Expression.interpolate(JamLineOffsetStopsE)
        }

        val jarticJamOffsetExp: Expression
        val proveJamOffsetExp: Expression
        // Jartic layers and prove layers share widths but get separate offsets for each navigation
        // state.
        if (isNaviRunning) {
            jarticJamOffsetExp = Expression.interpolate(JamWidthInterpolation)
            proveJamOffsetExp = Expression.interpolate(JamLineOffsetStopsB)
        } else {
            jarticJamOffsetExp = Expression.interpolate(JamLineOffsetStopsA)
            proveJamOffsetExp = Expression.interpolate(JamLineOffsetStopsC)
        }

        // A dash of 0.2 line widths followed by a gap of 1.8, used only on the three prove layers.
        val proveJamDashArray = listOf(0.2, 1.8)
        // Each filter piece is negated and the three are joined with all, so a feature is drawn
        // only when none of the three pieces match.
        val excludeUnknownZoom10 = Expression.not(ExcludeUnknownRoadZoom10)
        val excludeRoadType1Zoom10 = Expression.not(ExcludeRoadType1Zoom10)
        val excludeRoadType2Zoom12 = Expression.not(ExcludeRoadType2Zoom12)
        // Each of the six layers reads its own source layer: the -0- names feed the jartic layers
        // and the -4- names feed the prove layers, with suffixes -1, -2 and -3 for smooth,
        // congestion and jam.
        val jarticSmoothLayer = newLineLayer(sourceJamLines.sourceId, "traffic_all-0-L-1", "jam_jartic_smooth_layer", all(excludeUnknownZoom10, excludeRoadType1Zoom10, excludeRoadType2Zoom12))
        jarticSmoothLayer.lineJoin(LineJoin.ROUND)
        jarticSmoothLayer.lineCap(LineCap.ROUND)
        jarticSmoothLayer.lineColor(visible)
        jarticSmoothLayer.lineWidth(jarticJamWidthExp)
        jarticSmoothLayer.lineOffset(jarticJamOffsetExp)

        val proveSmoothLayer = newLineLayer(sourceJamLines.sourceId, "traffic_all-4-L-1", "jam_prove_smooth_layer", all(excludeUnknownZoom10, excludeRoadType1Zoom10, excludeRoadType2Zoom12))
        proveSmoothLayer.lineJoin(LineJoin.ROUND)
        proveSmoothLayer.lineCap(LineCap.ROUND)
        proveSmoothLayer.lineColor(visible)
        proveSmoothLayer.lineWidth(jarticJamWidthExp)
        proveSmoothLayer.lineOffset(proveJamOffsetExp)
        proveSmoothLayer.lineDasharray(proveJamDashArray)

        val notRoadTypeZeroAtLowZoom = Expression.not(NotRoadTypeZeroAtLowZoom)
        val notRoadTypeOneAtMidZoom = Expression.not(NotRoadTypeOneAtMidZoom)
        val notRoadTypeTwoAtHighZoom = Expression.not(NotRoadTypeTwoAtHighZoom)
        val jarticCongestionLayer = newLineLayer(sourceJamLines.sourceId, "traffic_all-0-L-2", "jam_jartic_congestion_layer", all(notRoadTypeZeroAtLowZoom, notRoadTypeOneAtMidZoom, notRoadTypeTwoAtHighZoom))
        jarticCongestionLayer.lineJoin(LineJoin.ROUND)
        jarticCongestionLayer.lineCap(LineCap.ROUND)
        jarticCongestionLayer.lineColor(congestionColorMatchExpression)
        jarticCongestionLayer.lineWidth(jarticJamWidthExp)
        jarticCongestionLayer.lineOffset(jarticJamOffsetExp)

        val proveCongestionLayer = newLineLayer(sourceJamLines.sourceId, "traffic_all-4-L-2", "jam_prove_congestion_layer", all(notRoadTypeZeroAtLowZoom, notRoadTypeOneAtMidZoom, notRoadTypeTwoAtHighZoom))
        proveCongestionLayer.lineJoin(LineJoin.ROUND)
        proveCongestionLayer.lineCap(LineCap.ROUND)
        proveCongestionLayer.lineColor(congestionColorMatchExpression)
        proveCongestionLayer.lineWidth(jarticJamWidthExp)
        proveCongestionLayer.lineOffset(proveJamOffsetExp)
        proveCongestionLayer.lineDasharray(proveJamDashArray)


        val jarticJamLayer = newLineLayer(sourceJamLines.sourceId, "traffic_all-0-L-3", "jam_jartic_jam_layer", all(notRoadTypeZeroAtLowZoom, notRoadTypeOneAtMidZoom, notRoadTypeTwoAtHighZoom))
        jarticJamLayer.lineJoin(LineJoin.ROUND)
        jarticJamLayer.lineCap(LineCap.ROUND)
        jarticJamLayer.lineColor(congestionColorMatchExpression)
        jarticJamLayer.lineWidth(jarticJamWidthExp)
        jarticJamLayer.lineOffset(jarticJamOffsetExp)

        val proveJamLayer = newLineLayer(sourceJamLines.sourceId, "traffic_all-4-L-3", "jam_prove_jam_layer", all(notRoadTypeZeroAtLowZoom, notRoadTypeOneAtMidZoom, notRoadTypeTwoAtHighZoom))
        proveJamLayer.lineJoin(LineJoin.ROUND)
        proveJamLayer.lineCap(LineCap.ROUND)
        proveJamLayer.lineColor(congestionColorMatchExpression)
        proveJamLayer.lineWidth(jarticJamWidthExp)
        proveJamLayer.lineOffset(proveJamOffsetExp)
        proveJamLayer.lineDasharray(proveJamDashArray)

        // Listed from top to bottom in drawing order: jam, then congestion, then smooth, with the
        // jartic layer above its prove partner in each pair.
        val lineLayers = arrayOf(jarticJamLayer, proveJamLayer, jarticCongestionLayer, proveCongestionLayer, jarticSmoothLayer, proveSmoothLayer)

        // When the route line exists, the first four layers go right above it and the two smooth
        // layers right above on-ground. Each addLayerAbove inserts directly over the anchor and
        // under layers added earlier, so the array order becomes the top-to-bottom order. For
        // example, in the on-ground-only branch the stack above on-ground reads, from bottom up,
        // proveSmooth, jarticSmooth, proveCongestion, jarticCongestion, proveJam, jarticJam.
        if (style.getLayer("navi_route_line_layer") != null && style.getLayer("on-ground") != null) {
            for (i in lineLayers.indices) {
                if (i < 4) {
                    style.addLayerAbove(lineLayers[i], "navi_route_line_layer")
                } else {
                    style.addLayerAbove(lineLayers[i], "on-ground")
                }
            }
        } else if (style.getLayer("on-ground") != null) {
            for (layer in lineLayers) {
                style.addLayerAbove(layer, "on-ground")
            }
        } else {
            // addLayer puts each layer on top, so walking the array backwards gives the same
            // top-to-bottom order as the branches above.
            for (i in lineLayers.size - 1 downTo 0) {
                style.addLayer(lineLayers[i])
            }
        }
    }

    /**
     * Does nothing without an activity; otherwise the build is posted to the UI thread.
     */
    fun applyLayers(isNaviRunning: Boolean, scene: Scene?) {
        val activity = activity ?: return
        activity.runOnUiThread {
            addLineLayersNow(isNaviRunning)
        }
    }

    /**
     * Does nothing without an activity; otherwise the build is posted to the UI thread, like
     * applyLayers.
     */
    fun addIconLayer() {
        val activity = activity ?: return
        activity.runOnUiThread {
            addIconLayerNow()
        }
    }

    private fun addIconLayerNow() {
        if (style == null) {
            // style が nullable のため
            return
        }
        // Shares the traffic_all id with the line layers, so the source is added only when absent.
        val sourceJamIcon = vectorSource("traffic_all", JamVectorSourceConfigurer2(this@JamInfoLayers))

        if (style.getSource("traffic_all") == null) {
            style.addSource(sourceJamIcon)
        }
        // An existing icon layer is removed first. Because this already runs on the UI thread,
        // runOnUiThread removes it immediately, before the new layer with the same id is added.
        if (style.getLayer("jam_jartic_icon_layer") != null) {
            removeIconLayer()
        }
        // The images must be in the style for the iconImage ids below to resolve.
        addIconImages()

        val excludeRoadType1Zoom8 = Expression.not(ExcludeRoadType1Zoom8)
        val excludeRoadType2Zoom8 = Expression.not(ExcludeRoadType2Zoom8)
        val iconJartic = SymbolLayer("jam_jartic_icon_layer", sourceJamIcon.sourceId)
        // Placed just below on-labels when that layer exists, so labels draw over the icons;
        // otherwise the icon layer goes on top.
        if (style.getLayer("on-labels") != null) {
            style.addLayerBelow(iconJartic, "on-labels")
        } else {
            style.addLayer(iconJartic)
        }

        // Reads point features from traffic_all-1-P and, like the line layers, is hidden below
        // zoom 7.
        iconJartic.sourceLayer("traffic_all-1-P")
        iconJartic.minZoom(7.0)

        // styleid is converted to a string so it can be compared with the string literals whether
        // the tile stores it as a number or as a string.
        val styleId = Expression.toString(get("styleid"))

        // For most listed styleids the image id is the styleid itself. 1900200010 takes its image
        // id from the dreg property instead, and that value has to equal a registered key, such as
        // the full-width entries of ICON_IMAGE_MAP. Any unlisted styleid falls back to the
        // 1900999990 image.
        iconJartic.iconImage(
            Expression.match(
            styleId,
            literal("1900100000"),
            get("styleid"),
            literal("1900100010"),
            get("styleid"),
            literal("1900100020"),
            get("styleid"),
            literal("1900199990"),
            get("styleid"),
            literal("1900200010"),
            get("dreg"),
            literal("1900200020"),
            get("styleid"),
            literal("1900300000"),
            get("styleid"),
            literal("1900300010"),
            get("styleid"),
            literal("1900399990"),
            get("styleid"),
            literal("1900400010"),
            get("styleid"),
            literal("1900400030"),
            get("styleid"),
            literal("1900500010"),
            get("styleid"),
            literal("1900500020"),
            get("styleid"),
            literal("1900600010"),
            get("styleid"),
            literal("1900600020"),
            get("styleid"),
            literal("1900700000"),
            get("styleid"),
            literal("1900700010"),
            get("styleid"),
            literal("1900709999"),
            get("styleid"),
            literal("1900800000"),
            get("styleid"),
            literal("1900800010"),
            get("styleid"),
            literal("1900899990"),
            get("styleid"),
            literal("1900900000"),
            get("styleid"),
            literal("1900999990"),
            get("styleid"),
            literal("1900999990")
            )
        )

        // Overlap is allowed, so colliding icons are all drawn rather than some being dropped.
        iconJartic.iconAllowOverlap(true)
        iconJartic.textAllowOverlap(true)
        
        // The first four styleids need zoom 7 or more and must match neither road-type exclusion.
        // The other listed ids are shown only when NotZoomBelow11Filter is false. Any unlisted
        // styleid needs only zoom 7 or more.
        iconJartic.filter(Expression.match(
            styleId,
            literal("1900100000"),
            all(notLowZoomFilter, excludeRoadType1Zoom8, excludeRoadType2Zoom8),
            literal("1900100010"),
            all(notLowZoomFilter, excludeRoadType1Zoom8, excludeRoadType2Zoom8),
            literal("1900100020"),
            all(notLowZoomFilter, excludeRoadType1Zoom8, excludeRoadType2Zoom8),
            literal("1900199990"),
            all(notLowZoomFilter, excludeRoadType1Zoom8, excludeRoadType2Zoom8),
            literal("1900200010"),
            notDregFilter,
            literal("1900200020"),
            notDregFilter,
            literal("1900300000"),
            notDregFilter,
            literal("1900300010"),
            notDregFilter,
            literal("1900399990"),
            notDregFilter,
            literal("1900400010"),
            notDregFilter,
            literal("1900400030"),
            notDregFilter,
            literal("1900500010"),
            notDregFilter,
            literal("1900500020"),
            notDregFilter,
            literal("1900600010"),
            notDregFilter,
            literal("1900600020"),
            notDregFilter,
            literal("1900700000"),
            notDregFilter,
            literal("1900700010"),
            notDregFilter,
            literal("1900709999"),
            notDregFilter,
            literal("1900800000"),
            notDregFilter,
            literal("1900800010"),
            notDregFilter,
            literal("1900899990"),
            notDregFilter,
            literal("1900900000"),
            notDregFilter,
            literal("1900999990"),
            notDregFilter,
            notLowZoomFilter
        ))
    }

    /**
     * Gestures other than a single tap need no handling here.
     */
    override fun onTouch() {}

    override fun onZoomChange(value: Double) {}

    override fun onLongPress(latlng: LatLng) {}

    /**
     * A favorite icon under the tap takes precedence, and the traffic icon layer is then not
     * queried. Of the traffic icons hit, only the first is used, and details are shown only when
     * both reg and cause exist as primitive properties.
     */
    override fun onSingleTap(latlng: LatLng) {
        val mapboxMap = MapFacade.mapboxMap ?: return
        val p = latlng.toPoint()

        if (mapboxMap.queryRenderedFeaturesAtPoint(p, listOf("favorite_icon_layer")).isNotEmpty()) {
            return
        }

        val features = mapboxMap.queryRenderedFeaturesAtPoint(p, listOf("jam_jartic_icon_layer"))
        if (features.isNotEmpty()) {
            val feature = features[0]
            val props = feature.properties()
            var reg: String? = null
            var cause: String? = null
            val regElement = props?.getAsJsonPrimitive("reg")
            if (regElement != null) {
                reg = regElement.asString
            }
            val causeElement = props?.getAsJsonPrimitive("cause")
            if (causeElement != null) {
                cause = causeElement.asString
            }
            if (reg != null && cause != null) {
                activity?.showJamInfo(reg, cause)
            }
        }
    }

    override fun onTouchMove(latlng: LatLng, distance: Double, altitude: Double, duration: Double) {}

    override fun onTilted(value: Double) {}

    override fun onRotate(value: Double) {}

    companion object {
        /** The traffic tile URL, for the source configurers. */
        fun resolveUrl(layers: JamInfoLayers): String = layers.getTrafficUrl()

        /** A colour resource's value (0 without an activity), for the traffic colour stops. */
        fun resolveColor(layers: JamInfoLayers, colorId: Int): Int = layers.getColor(colorId)

        /**
         * Maps image ids to drawable resources; addIconImages registers each bitmap as a style
         * image under its key.
         */
        private val ICON_IMAGE_MAP: HashMap<String, Int> = object : HashMap<String, Int>() {
            init {
                put("1900100000", R.drawable.jam_maki_icon_major_closure_24)
                put("1900100010", R.drawable.jam_maki_icon_major_closure_24)
                put("1900100020", R.drawable.jam_maki_icon_single_closure_24)
                put("1900199990", R.drawable.jam_maki_icon_single_closure_24)
                put("１０キロ規制", R.drawable.jam_maki_icon_10kyellow_24)
                put("２０キロ規制", R.drawable.jam_maki_icon_20kyellow_24)
                put("３０キロ規制", R.drawable.jam_maki_icon_30kyellow_24)
                put("４０キロ規制", R.drawable.jam_maki_icon_40kyellow_24)
                put("５０キロ規制", R.drawable.jam_maki_icon_50kyellow_24)
                put("６０キロ規制", R.drawable.jam_maki_icon_60kyellow_24)
                put("７０キロ規制", R.drawable.jam_maki_icon_70kyellow_24)
                put("８０キロ規制", R.drawable.jam_maki_icon_80kyellow_24)
                put("９０キロ規制", R.drawable.jam_maki_icon_90kyellow_24)
                put("１００キロ規制", R.drawable.jam_maki_icon_100kyellow_24)
                put("１１０キロ規制", R.drawable.jam_maki_icon_110kyellow_24)
                put("１２０キロ規制", R.drawable.jam_maki_icon_120kyellow_24)
                put("１３０キロ規制", R.drawable.jam_maki_icon_130kyellow_24)
                put("１４０キロ規制", R.drawable.jam_maki_icon_140kyellow_24)
                put("1900200020", R.drawable.jam_maki_icon_snake_24)
                put("1900300000", R.drawable.jam_maki_icon_construction_24)
                put("1900300010", R.drawable.jam_maki_icon_construction_24)
                put("1900399990", R.drawable.jam_maki_icon_construction_24)
                put("1900400010", R.drawable.jam_maki_icon_avoid_24)
                put("1900400030", R.drawable.jam_maki_icon_avoid_safe_24)
                put("1900500010", R.drawable.jam_maki_icon_freeze_24)
                put("1900500020", R.drawable.jam_maki_icon_freeze_24)
                put("1900600010", R.drawable.jam_maki_icon_snow_24)
                put("1900600020", R.drawable.jam_maki_icon_snowguard_24)
                put("1900700000", R.drawable.jam_maki_icon_accident_24)
                put("1900700010", R.drawable.jam_maki_icon_accident_24)
                put("1900709999", R.drawable.jam_maki_icon_accident_24)
                put("1900800000", R.drawable.jam_maki_icon_construction_24)
                put("1900800010", R.drawable.jam_maki_icon_construction_24)
                put("1900899990", R.drawable.jam_maki_icon_construction_24)
                put("1900900000", R.drawable.jam_maki_icon_event_24)
                put("1900999990", R.drawable.jam_maki_icon_event_24)
            }
        }

        /**
         * Used by the icon filter for every listed styleid except the first four.
         */
        private val notDregFilter: Expression = Expression.not(NotZoomBelow11Filter)

        // zoom < 7 ではない
        private val notLowZoomFilter: Expression = Expression.not {
            lt {
                zoom()
                literal(7L)
            }
        }
    }
}
