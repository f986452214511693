package jp.co.weltalin.android.apps.navi.map.figures

import android.content.Context
import android.graphics.Color
import app.map.addLayer
import app.map.addLayerBelow
import app.map.addSource
import app.map.getLayer
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper
import jp.co.weltalin.android.apps.navi.map.LatLng

/**
 * The calculated routes on the map, one line layer each (source and layer ids end with the
 * route's index). A route is named by its condition (RouteData.routeName): the highlighted one is
 * drawn on top in the route colour, the others in grey below it. While guidance runs only the
 * guided route (the first) is drawn, with a point at the current location on it.
 * Written from MapFragment's calls.
 */
class RouteFigures(private val map: MapboxMap?, private val context: Context?) {
    companion object {
        const val ROUTE_LAYER = "route_line_layer_"
        const val ROUTE_SOURCE = "route_line_source_"
        const val LOCATION_LAYER = "route_location_layer"
        const val LOCATION_SOURCE = "route_location_source"
        private val HIGHLIGHT_COLOR = Color.rgb(0x1e, 0x78, 0xe6)
        private val OTHER_COLOR = Color.rgb(0x9e, 0x9e, 0x9e)
    }

    private val routes = ArrayList<YNNaviWrapper.RouteData>()
    private var drawnCount = 0
    private var naviRunning = false
    private var highlightedId: String? = null
    private var selectedOnlyId: String? = null
    private var location: LatLng? = null
    private var locationVisible = true

    /** False hides every route line (the routes are kept and come back when set true). */
    var isVisible: Boolean = true
        set(value) {
            field = value
            draw()
        }

    /** The points of the drawn routes, for zooming the map to show them all. */
    val routeLatLngs: ArrayList<LatLng>
        get() {
            val list = ArrayList<LatLng>()
            shownRoutes().forEach { route ->
                route.segments?.forEach { list.add(LatLng(it.latitude, it.longitude)) }
            }
            return list
        }

    fun updateRoutes(routes: List<YNNaviWrapper.RouteData>?, isNaviRunning: Boolean) {
        this.routes.clear()
        routes?.let { this.routes.addAll(it) }
        naviRunning = isNaviRunning
        selectedOnlyId = null
        draw()
    }

    fun highlightRoute(routeId: String?) {
        highlightedId = routeId
        draw()
    }

    /** Draws only the route of this condition (all of them again after updateRoutes). */
    fun showSelectedOnly(routeId: String?) {
        highlightedId = routeId
        selectedOnlyId = routeId
        draw()
    }

    fun hideRoute() {
        routes.clear()
        location = null
        draw()
    }

    fun updateCurrentLocation(latLng: LatLng?) {
        if (latLng == null) {
            return
        }
        location = LatLng(latLng.latitude, latLng.longitude)
        locationVisible = true
        draw()
    }

    fun setLocationVisile(visible: Boolean) {
        locationVisible = visible
        draw()
    }

    private fun shownRoutes(): List<YNNaviWrapper.RouteData> {
        if (naviRunning) {
            return routes.take(1)
        }
        selectedOnlyId?.let { id -> return routes.filter { it.routeName == id } }
        return routes
    }

    private fun isHighlighted(route: YNNaviWrapper.RouteData, index: Int): Boolean {
        val id = highlightedId
        if (id == null || routes.none { it.routeName == id }) {
            return index == 0
        }
        return route.routeName == id
    }

    private fun draw() {
        val style = map?.style ?: return
        for (i in 0 until drawnCount) {
            style.removeStyleLayer(ROUTE_LAYER + i)
            style.removeStyleSource(ROUTE_SOURCE + i)
        }
        style.removeStyleLayer(LOCATION_LAYER)
        style.removeStyleSource(LOCATION_SOURCE)
        drawnCount = 0
        if (!isVisible) {
            return
        }
        val shown = shownRoutes()
        // Grey routes first, so that the highlighted one lies above them.
        for (route in shown.sortedBy { isHighlighted(it, routes.indexOf(it)) }) {
            val points = route.segments?.map { Point.fromLngLat(it.longitude, it.latitude) } ?: continue
            if (points.size < 2) {
                continue
            }
            val index = drawnCount++
            val feature = Feature.fromGeometry(LineString.fromLngLats(points))
            feature.addStringProperty("routeName", route.routeName)
            style.addSource(GeoJsonSource.Builder(ROUTE_SOURCE + index).feature(feature).build())
            val highlighted = isHighlighted(route, routes.indexOf(route))
            val layer = LineLayer(ROUTE_LAYER + index, ROUTE_SOURCE + index)
                .lineJoin(LineJoin.ROUND)
                .lineCap(LineCap.ROUND)
                .lineWidth(if (highlighted) 8.0 else 6.0)
                .lineColor(if (highlighted) HIGHLIGHT_COLOR else OTHER_COLOR)
            if (style.getLayer("on-labels") != null) {
                style.addLayerBelow(layer, "on-labels")
            } else {
                style.addLayer(layer)
            }
        }
        val here = location
        if (naviRunning && locationVisible && here != null && drawnCount > 0) {
            style.addSource(GeoJsonSource.Builder(LOCATION_SOURCE)
                .geometry(Point.fromLngLat(here.longitude, here.latitude)).build())
            style.addLayer(CircleLayer(LOCATION_LAYER, LOCATION_SOURCE).circleColor(HIGHLIGHT_COLOR).circleRadius(6.0))
        }
    }
}
