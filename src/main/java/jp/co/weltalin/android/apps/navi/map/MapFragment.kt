/*
 * Hosts the Mapbox map view, owns its camera and the marker, route, traffic and icon helpers drawn
 * on it, and relays map gestures to a list of MapGestureListener objects. onCreateView inflates
 * the view, seeds the first camera values from the saved map view state and starts the style load;
 * the style callback then builds the helpers (initializeMap), applies the first camera and wires
 * the camera, idle, gesture and touch callbacks (setupListener). After that, public setters and
 * Observer.update change the shared goal fields (centre, zoom, bearing, pitch) and call
 * updatePresentLocation, which builds one CameraOptions from them plus padding from getMapOffset.
 * Helper fields stay null until the style has loaded, so most calls made earlier do nothing.
 */
package jp.co.weltalin.android.apps.navi.map

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.PointF
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.plugin.gestures.gesturesPlugin
import com.mapbox.maps.toCameraOptions
import java.util.Observable
import java.util.Observer
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper
import jp.co.weltalin.android.apps.navi.BaseMainFragment
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MapFacade
import jp.co.weltalin.android.apps.navi.NaviFragments
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode
import jp.co.weltalin.android.apps.navi.map.figures.BrandIconManager
import jp.co.weltalin.android.apps.navi.map.figures.CacheSelectedLocationFigures
import jp.co.weltalin.android.apps.navi.map.figures.FavoriteLocationFigures
import jp.co.weltalin.android.apps.navi.map.figures.OnRouteLocationFigures
import jp.co.weltalin.android.apps.navi.map.figures.RegisterLocationFigures
import jp.co.weltalin.android.apps.navi.map.figures.RouteFigures
import jp.co.weltalin.android.apps.navi.map.figures.SearchedLocationFigures
import jp.co.weltalin.android.apps.navi.map.figures.SelectedLocationFigures
import jp.co.weltalin.android.apps.navi.map.figures.SelectedRegisterLocationFigures
import jp.co.weltalin.android.apps.navi.map.layer.JamInfoLayers
import jp.co.weltalin.android.apps.navi.map.layer.OrbisLayerController
import jp.co.weltalin.android.apps.navi.model.PersonalLocation
import jp.co.weltalin.android.apps.navi.model.SearchCondition
import jp.co.weltalin.android.apps.navi.model.SearchedLocation
import jp.co.weltalin.android.apps.navi.model.SelectedRegisterLocationModel
import jp.co.weltalin.android.apps.navi.ui.BaseNormalFragment
import jp.co.weltalin.android.apps.navi.ui.FragmentTypeChangeEvent
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.ui.favoriteLocation.FavoriteKeeper
import jp.co.weltalin.android.apps.navi.ui.locationSearch.MapFeatureResolver
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import jp.co.weltalin.android.apps.navi.utility.GeoUtils
import jp.co.weltalin.android.apps.navi.utility.ScreenUtils
import jp.co.weltalin.android.apps.navi.utility.SystemUtils
import jp.co.weltalin.yconnect.YJLoginManager
import app.login2.AuthResultEvent
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.IconMode
import navi.settings2.DefaultNaviSettings
import navi.settings2.ZoomLevels
import app.map.CameraUtils
import app.map.LocationPuckManager
import app.map.SceneSelector
import app.map.deleteOfflineDatabase
import app.map.easeCamera
import app.map.easeCameraLinear
import app.map.moveCamera
import app.map.queryRenderedFeaturesAtPoint
import app.map.setBuildingLayerVisibility
import app.map.setMapControlsEnabled
import app.navi.NaviEngineManager
import app.navi.NaviStateHub
import app.observable.BooleanObservable
import app.observable.LocationObservable
import app.observable.RouteObservable
import orbis.OrbisCache
import orbis.OrbisServerManager
import orbis.OrbisTileLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.navi.history.NaviController
import app.settings.MapViewState

/**
 * Registers itself in its own mapViewListeners list, so its onSingleTap, onTilted and onTouch
 * handlers run through the same dispatch loops as outside listeners. As an Observer it takes
 * location, route, boolean and colour-scheme updates in update.
 */
class MapFragment : BaseMainFragment(), MapGestureListener, Observer {
    companion object {
        /**
         * Halves pixel dimensions when the focus point is shifted by half a sidebar, footer or
         * body height.
         */
        private const val DEFAULT_OFFSET_DENOMINATOR = 2
        /**
         * Heading-up mode starts from a third of the screen height, which pushes the focus point
         * towards the bottom of the screen.
         */
        private const val DEFAULT_HEADINGUP_OFFSET_DENOMINATOR = 3
        const val ZOOM_SPAN_LAT_LNG_LIST_MIN_SIZE = 2
    }

    /**
     * Set only in the style-load callback; enableVics, disableVics and setIconMode return early
     * while it is null.
     */
    private var mStyle: Style? = null

    var mapView: MapView? = null
        private set

    var mMapboxMap: MapboxMap? = null
    /**
     * Holds the position and bearing that HEADING_UP and NORTH_UP follow and that the location
     * puck reads; onCreateView replaces this instance before anything else uses it.
     */
    private var mMapLocationEngine: DummyLocationProvider? = DummyLocationProvider()
    /**
     * Passed to the JamInfoLayers constructor, so a value set before the layers exist still
     * decides their initial good-line visibility.
     */
    private var mEnableGoodLineFlag: Boolean = true
    /**
     * Last tunnel state seen in a location update; the car icon is reapplied only when the
     * activity's state differs from this value.
     */
    private var mInTunnel: Boolean = false
    /**
     * Camera state from the previous camera-change callback; each new state is compared with it to
     * find out whether bearing, zoom or pitch changed.
     */
    private var mPosition: CameraState? = null
    /**
     * -1.0 until the first location update; it is handed to CameraUtils.clampZoom to pick the
     * drive-screen zoom.
     */
    var speed = -1.0
        private set
    private var mIsTouching: Boolean = false
    /**
     * One-shot flag: the next getMapOffset call uses the Flutter-screen offset and clears it.
     */
    private var mIsFlutter: Boolean = false
    /**
     * Filled by saveTempLatLng in FREE mode only; loadTempSavedLatLng moves the camera back to it
     * and clears it.
     */
    private var mTempSavedLatLng: LatLng? = null
    /**
     * Target camera centre; every change after this default goes through updateGoalLatLng, which
     * rejects coordinates outside its fixed window.
     */
    private var mGoalLatLng: LatLng = LatLng("35.681382".toDouble(), "139.766084".toDouble())
    private var mRouteFigures: RouteFigures? = null
    private var mSearchedLocationFigures: SearchedLocationFigures? = null
    private var mRegisterLocationFigures: RegisterLocationFigures? = null
    private var mRegisterSelectedLocationFigures: SelectedRegisterLocationFigures? = null
    private var mCacheSelectedLocationFigures: CacheSelectedLocationFigures? = null
    private var mOnRouteLocationFigures: OnRouteLocationFigures? = null
    private var mOrbisMonitor: OrbisTileLoader? = null
    private var mBrandIconFigures: BrandIconManager? = null
    /**
     * Goal zoom, bearing and pitch; together with mGoalLatLng they make up the camera that
     * updatePresentLocation, endAnimation and moveOnetime request.
     */
    private var mGoalZoomLevel: Double = 15.0
    private var mGoalAzimuth: Double = 0.0
    private var mGoalElevation: Double = 0.0
    /**
     * Created lazily by enableVics or disableVics, and only once a style and an activity exist.
     */
    private var mJamInfoLayers: JamInfoLayers? = null
    /**
     * Gates setNaviMode's reapplying of traffic layers; enableVics sets it and disableVics clears
     * it even when it returns early.
     */
    private var mEnableVicsFlag: Boolean = false

    /**
     * FREE means the user steers the camera, so unforced updatePresentLocation calls return
     * without moving it; the other two modes follow the location engine.
     */
    var mapAzimuthMode : MapAzimuthMode = DefaultNaviSettings.azimuthMode
        private set
    /**
     * Vertical offset for the location-search screen; getMapOffset uses it only in FREE mode while
     * LOCATION_SEARCH is shown.
     */
    private var mLocationSearchOffsetY: Float = 0f
    /**
     * getMapOffset recomputes these two on each call and turns them into insets that put the focus
     * point at (width/2 − X, height/2 − Y); a positive Y moves it up and a negative X moves it
     * right.
     */
    private var mPresentLocationOffsetY: Float = 0f
    private var mPresentLocationOffsetX: Float = 0f
    /**
     * Chosen by SceneSelector on colour-scheme updates; it decides the day/night layers, the
     * traffic styling, the status-bar text colour and isNightMap.
     */
    private var mScene: Scene = Scene.DAYTIME
    /**
     * When true, heading-up offsets add car_icon_offset_height_2 to the vertical offset.
     */
    private var mIsCarIcon3D: Boolean = false
    /**
     * The fragment observes this itself (added in onCreateView), so each notifyObservers in
     * setConfig or setConfig2DMode comes back through update's ColorSchemeController branch.
     */
    val mapSchemeObservable: ColorSchemeController = ColorSchemeController()
    /**
     * Every camera, tap, long-press and touch callback walks this list in insertion order and
     * wraps each call in try/catch, so one failing listener is logged without stopping the rest.
     */
    val mapViewListeners: ArrayList<MapGestureListener> = ArrayList()
    private var favoriteIconFigures : FavoriteLocationFigures? =null
    /**
     * Becomes true once the style callback has run initializeMap and setupListener; it never goes
     * back to false in this class.
     */
    private val _isStyleLoaded = MutableLiveData<Boolean>(false)
    val isStyleLoaded : LiveData<Boolean> = _isStyleLoaded

    /**
     * Camera applied once by setupListener; onCreateView overwrites these from the saved state,
     * otherwise they keep the goal defaults.
     */
    private var latestLatLng : LatLng = mGoalLatLng
    private var latestZoomLevel :Double = mGoalZoomLevel
    private var latestAzimuth :Double = mGoalAzimuth
    private var latestElevation :Double = mGoalElevation

    private val eventBus: EventBus = EventBus.getDefault()

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
        eventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
        eventBus.unregister(this)
    }

    override fun onResume() {
        // The generated-time check runs only between onResume and onPause, which stops it again
        // with the same fragment.
        MapCommonState.SINGLETON.startCheckGeneratedTime(this)
        super.onResume()
    }

    override fun onPause() {
        MapCommonState.SINGLETON.stopCheckGeneratedTime(this)
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Undoes each registration made in onCreateView, plus the location engine's navi-session
        // observer; deleteObservers also drops observers that other code added through
        // addColorSchemeObservable.
        removeMapViewListener(this)
        NaviStateHub.getInstance().removeNaviSessionObserver(this)
        NaviStateHub.getInstance().removeNaviSessionObserver(mMapLocationEngine)
        NaviStateHub.getInstance().removeRouteListObserver(this)
        NaviStateHub.getInstance().removeRouteStatusObserver(this)
        NaviStateHub.getInstance().removeActiveObserver(this)
        mapSchemeObservable.deleteObservers()
        // The location puck is turned off before the map view is destroyed.
        LocationPuckManager.disableLocation(mapView)
        mapView?.onDestroy()
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // super is called only while the fragment is added.
        if (isAdded) {
            val handler = Handler()
            // Re-centres 100 ms later without forcing, animation or ignoring offsets; in FREE mode
            // that call returns without moving the camera.
            handler.postDelayed({ updatePresentLocation(false, false, false) }, 100L)
            super.onConfigurationChanged(newConfig)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Steps run in a fixed order: inflate the view and take its map, replace the location
        // engine, copy the saved map view state into the engine and the latest* fields, then start
        // the style load whose callback needs all of these.
        mapView = inflater.inflate(R.layout.fragment_map, container, false) as MapView
        mMapboxMap = mapView?.getMapboxMap()
        mMapLocationEngine = DummyLocationProvider()
        if (mainActivity != null) {
            val config = NaviController.getMapViewState()
            val latLng = config.toLatLng()
            updateMapLocationEngine(latLng, config.bearing.toDouble())
            latestLatLng = config.toLatLng()
            latestZoomLevel = config.zoomLevel
            latestAzimuth = config.bearing.toDouble()
            // The saved scale value is used as the camera pitch (elevation), here and in
            // setConfig.
            latestElevation = config.scale.toDouble()
        }
        val styleUrl = MapStyleProvider.getStyleUrl(mainActivity)
        mapView?.getMapboxMap()?.loadStyleUri(styleUrl) {
            // mStyle must be set before initializeMap and enableVics, because enableVics returns
            // early without a style.
            mStyle = it
            initializeMap()
            // The traffic that the user turned on shows again at the map's start.
            if (NaviController.instance.isSafeDriving()) enableVics()
            setupListener()
            deleteOfflineDatabase(activity?.applicationContext)
            _isStyleLoaded.value = true
        }
        // These registrations happen at once, before the style finishes loading, so an update can
        // arrive while the helper fields are still null; calls through ?. on them then do nothing.
        addMapViewListener(this)
        NaviStateHub.getInstance().addNaviSessionObserver(this)
        NaviStateHub.getInstance().addRouteListObserver(this)
        NaviStateHub.getInstance().addRouteStatusObserver(this)
        NaviStateHub.getInstance().addActiveObserver(this)
        addColorSchemeObservable(this)
        super.onCreateView(inflater, container, savedInstanceState)
        return mapView
    }

    /**
     * 一時保存した位置にマップを戻す
     */
    fun loadTempSavedLatLng() {
        // Returns without change when no map exists or nothing was saved; only the centre changes,
        // while zoom, bearing, pitch and padding are copied from the current camera, and the saved
        // value is used once.
        val _mapboxMap = mMapboxMap ?: return
        val temp = mTempSavedLatLng ?: return
        val cameraState = _mapboxMap.cameraState

        val options = CameraOptions.Builder()
            .center(Point.fromLngLat(temp.longitude, temp.latitude))
            .zoom(cameraState.zoom)
            .bearing(cameraState.bearing)
            .pitch(cameraState.pitch)
            .padding(cameraState.padding).build()

        _mapboxMap.setCamera(options)
        mTempSavedLatLng = null
    }

    fun clearTempLatLng() {
        mTempSavedLatLng = null
    }

    /**
     * Used only through setConfigWithAnimator: when the camera animation ends it resets the
     * frame-rate limit for the azimuth mode in the saved map view state.
     */
    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            val config = NaviController.getMapViewState() ?: return
            val mode = config.azimuthMode
            updateFPS(mode)
        }
        override fun onAnimationCancel(animation: Animator) = Unit
        override fun onAnimationRepeat(animation: Animator) = Unit
        override fun onAnimationStart(animation: Animator) = Unit
    }

    /**
     * Applies the first camera from the latest* fields, using the padding the map already has,
     * then attaches all callbacks; runs once, from the style callback.
     */
    private fun setupListener() {
        mPosition = mMapboxMap?.cameraState
        mMapboxMap?.setCamera(CameraOptions.Builder()
            .center(latestLatLng.toPoint())
            .zoom(latestZoomLevel)
            .bearing(latestAzimuth)
            .pitch(latestElevation)
            .padding(mPosition!!.padding).build())

        // Compares each new camera state with mPosition and informs listeners only about the
        // properties that changed, then stores the new state for the next comparison.
        mMapboxMap?.addOnCameraChangeListener {
            val next = mMapboxMap?.cameraState
            if (mPosition?.bearing != next?.bearing) {
                mapViewListeners.forEach {
                    try {
                        // If the new camera state is null, return@forEach skips this listener
                        // instead of ending the callback.
                        it.onRotate(next?.bearing ?: return@forEach)
                    } catch (e: Exception) {
                        DebugLog.logException(e)
                    }
                }
            }
            if (mPosition?.zoom != next?.zoom) {
                mapViewListeners.forEach {
                    try {
                        it.onZoomChange(next?.zoom ?: return@forEach)
                    } catch (e: Exception) {
                        DebugLog.logException(e)
                    }
                }
            }
            // Tilt listeners fire only when the pitch has changed and now equals mGoalElevation
            // exactly: while the pitch animates from 0 to a goal of 45 the frames at 20 or 44.9
            // are skipped and only the frame at 45 calls onTilted.
            if (mPosition?.pitch != next?.pitch && mGoalElevation == next?.pitch) {
                mapViewListeners.forEach {
                    try {
                        it.onTilted(next!!.pitch)
                    } catch (e: Exception) {
                        DebugLog.logException(e)
                    }
                }
            }
            mPosition = next

        }

        // After the camera settles, brand icons, orbis tiles and favourite icons reload for the
        // visible area.
        mMapboxMap?.addOnMapIdleListener {
            mBrandIconFigures?.updateVisibleCells()
            mOrbisMonitor?.refreshVisibleArea()
            favoriteIconFigures?.update()
        }

        mMapboxMap?.gesturesPlugin {
            addOnMapClickListener { point ->
                val latLng = LatLng.fromPoint(point)
                mapViewListeners.forEach {
                    try {
                        it.onSingleTap(latLng)
                    } catch (e: Exception) {
                        DebugLog.logException(e)
                    }
                }
                // Returning false leaves the click unconsumed, so other click listeners on the
                // gestures plugin still receive it.
                false
            }

            addOnMapLongClickListener { point ->
                val latLng = LatLng.fromPoint(point)
                mapViewListeners.forEach {
                    try {
                        it.onLongPress(latLng)
                    } catch (e: Exception) {
                        DebugLog.logException(e)
                    }
                }
                false
            }

            addOnMoveListener(MapFragmentMoveListener(this@MapFragment))
            addOnShoveListener(MapFragmentShoveListener(this@MapFragment))
        }

        // Any touch on the map view calls onTouch on each listener; returning false lets the map
        // view go on handling the gesture.
        mapView?.setOnTouchListener { _, _ ->
            mapViewListeners.forEach {
                try {
                    it.onTouch()
                } catch (e: Exception) {
                    DebugLog.logException(e)
                }
            }
            // False leaves the touch to the map's own gesture handling.
            false
        }
    }

    /**
     * Called only from the style callback, when mMapboxMap is set. The layer IDs built here are
     * the IDs that onSingleTap and getRegisterLocationType query later, so a rename must change
     * both places.
     */
    private fun initializeMap() {
        val _mapboxMap = mMapboxMap!!
        CameraUtils.applyBounds(_mapboxMap)
        setMapControlsEnabled(mapView, false, false, false, false)

        val carIcon = NaviController.instance.getCarIcon()
        MapFacade.setSelectedIconMode(carIcon)

        val selectedLocationLayer =
            SymbolLayer("selected_location_layer", "selected_location_source")
        val searchedLocationLayer =
            SymbolLayer("searched_location_layer", "searched_location_source")
        val registerLocationLayer =
            SymbolLayer("registered_location_layer", "registered_location_source")
        val selectedRegisterLocationLayer = SymbolLayer(
            "registered_selected_location_layer",
            "registered_selected_location_source"
        )
        val cacheSelectedLocationLayer = SymbolLayer(
            "cache_selected_location_layer",
            "cache_selected_location_source"
        )
        mSearchedLocationFigures = SearchedLocationFigures(
            searchedLocationLayer,
            _mapboxMap,
            activity?.applicationContext
        )
        mRegisterLocationFigures =
            RegisterLocationFigures(registerLocationLayer, _mapboxMap, activity?.applicationContext)
        mCacheSelectedLocationFigures = CacheSelectedLocationFigures(
            cacheSelectedLocationLayer,
            _mapboxMap,
            activity?.applicationContext
        )
        mRegisterSelectedLocationFigures = SelectedRegisterLocationFigures(
            selectedRegisterLocationLayer,
            _mapboxMap,
            activity?.applicationContext
        )

        mOnRouteLocationFigures = OnRouteLocationFigures(_mapboxMap, activity?.applicationContext)
        mRouteFigures = RouteFigures(_mapboxMap, activity?.applicationContext)

        val brandIconLayer = SymbolLayer("brand_icon_layer", "brand_icon_source")
        mBrandIconFigures = BrandIconManager(brandIconLayer, mMapboxMap, activity?.applicationContext)
        favoriteIconFigures = FavoriteLocationFigures(_mapboxMap,context)

        // Orbis loading, the location puck and registered locations need the activity; with no
        // activity these helpers stay null.
        mainActivity?.let {
            mOrbisMonitor = OrbisTileLoader(_mapboxMap,it)

            LocationPuckManager.setupLocationProvider(it, mapView, mMapLocationEngine)
            LocationPuckManager.enableLocation(it, mapView, mMapLocationEngine, NaviController.instance.getCarIcon())
            // 登録地点
            val registeredLocations = it.getRegisteredLocations()
            if (registeredLocations.size > 0) {
                // Registered locations use the navi-style display when the map is fullscreen or
                // navigation is running.
                showRegisteredLocation(registeredLocations,  it.isMapFullscreen || it.isNaviRunning)
            } else {
                hideRegisteredLocation()
            }
        }
    }

    /**
     * With fetch set, favourites are synced first and redrawn in the sync callback; without it
     * they are redrawn from what is already held.
     */
    fun refreshFavoriteIcon(fetch:Boolean = true) {
        if (fetch) {
           FavoriteKeeper.startSync(object :FavoriteKeeper.Listener{
                override fun onRefresh() {
                    favoriteIconFigures?.update(true)
                }
            })
        } else {
            favoriteIconFigures?.update(true)
        }
    }

    private fun getDimensionPixelSize(id: Int): Int {
        return resources.getDimensionPixelSize(id)
    }

    /**
     * Copies position and bearing into the location engine; nothing happens when the engine is
     * null.
     */
    private fun updateMapLocationEngine(latLng: LatLng, bearing: Double) {
        if (mMapLocationEngine != null) {
            mMapLocationEngine?.position = latLng
        }
        if (mMapLocationEngine != null) {
            mMapLocationEngine?.bearing = bearing
        }
    }

    /**
     * Main camera path. HEADING_UP and NORTH_UP first copy the engine's position into the goal
     * centre (bearing follows the engine, or 0 for north-up); FREE keeps the goal fields and stops
     * here unless forced. Then the zoom is clamped for drive screens, padding comes from
     * getMapOffset, and the camera is eased or jumped to the goal. A null or rejected engine
     * position leaves the previous goal centre in place.
     */
    private fun updatePresentLocation(force: Boolean, animated: Boolean, ignoreOffset: Boolean, listener: Animator.AnimatorListener? = null) {
        val activity = mainActivity ?: return
        if (mMapboxMap == null) {
            return
        }
        // 490 ms linear ease when animated; 0 makes the camera jump.
        val animationTime = if (animated) 490 else 0
        if (mapAzimuthMode == MapAzimuthMode.HEADING_UP) {
            updateGoalLatLng(mMapLocationEngine?.position)
            mGoalAzimuth = mMapLocationEngine?.bearing!!

        } else if (mapAzimuthMode == MapAzimuthMode.NORTH_UP) {
            updateGoalLatLng(mMapLocationEngine?.position)
            mGoalAzimuth = 0.0
        }

        if (mapAzimuthMode == MapAzimuthMode.FREE && !force) {
            return
        }

        updateZoomLevel(speed)

        val mapOffset = getMapOffset(ignoreOffset)

        val options = CameraOptions.Builder()
            .center(Point.fromLngLat(mGoalLatLng.longitude, mGoalLatLng.latitude))
            .zoom(mGoalZoomLevel)
            .bearing(mGoalAzimuth)
            .pitch(mGoalElevation)
            .padding(mapOffset).build()
        // The camera move is posted to the UI thread; the route-figure update below runs on the
        // calling thread.
        activity.runOnUiThread {
            if (animationTime > 0) {
                easeCameraLinear(mMapboxMap, options, animationTime.toLong(), listener)
            } else {
                moveCamera(mMapboxMap, options)
            }
        }

        // During navigation the route helper is told the engine's position after every
        // re-centring.
        if (activity.isNaviRunning) {
            mRouteFigures?.updateCurrentLocation(mMapLocationEngine?.position)
        }
    }

    /**
     * Only in the normal-drive and the two navi road screens, and never in FREE mode, is the goal
     * zoom replaced by CameraUtils.clampZoom using the speed and orientation; elsewhere it is left
     * as is.
     */
    private fun updateZoomLevel(currentSpeed: Double) {
        val activity = mainActivity
        if (activity != null && mapAzimuthMode != MapAzimuthMode.FREE
            && (activity.shownUIFragmentType == UIFragmentType.NORMAL_DRIVE
                    || activity.shownUIFragmentType == UIFragmentType.NAVI_GENERAL_ROAD
                    || activity.shownUIFragmentType == UIFragmentType.NAVI_TOLL_ROAD)) {
            val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            mGoalZoomLevel = CameraUtils.clampZoom(mGoalZoomLevel, currentSpeed, isLandscape)
        }
    }

    /**
     * オフセット値の取得
     */
    private fun getMapOffset(ignoreOffset: Boolean): EdgeInsets {
        val mapOffset = EdgeInsets(0.0, 0.0, 0.0, 0.0)

        //キープ
        val keepPresentLocationOffsetX = mPresentLocationOffsetX
        val keepPresentLocationOffsetY = mPresentLocationOffsetY
        mPresentLocationOffsetX = 0.0f
        mPresentLocationOffsetY = 0.0f

        //Flutter画面でのオフセット
        if (mIsFlutter) {
            mIsFlutter = false
            // Flutter offset is half of map_smartphone_height_extra minus announce_height; X is 0
            // here, so only the top and bottom insets are non-zero.
            mPresentLocationOffsetY = (getDimensionPixelSize(R.dimen.map_smartphone_height_extra) / DEFAULT_OFFSET_DENOMINATOR).toFloat()
            mPresentLocationOffsetY -= getDimensionPixelSize(R.dimen.announce_height).toFloat()
            return EdgeInsets(-mPresentLocationOffsetY.toDouble(), -mPresentLocationOffsetX.toDouble(), mPresentLocationOffsetY.toDouble(), mPresentLocationOffsetX.toDouble())
        }

        if (ignoreOffset) {
            return mapOffset
        }
        if (mainActivity == null) {
            return mapOffset
        }

        when (mapAzimuthMode) {
            MapAzimuthMode.HEADING_UP -> calcMapOffsetForHeadingUp(mainActivity!!.isNaviRunning, mainActivity!!.isMapFullscreen, MapFacade.getDisplayMode(), resources.configuration.orientation, mainActivity!!.shownUIFragmentType, mainActivity!!.isBannerShown, mainActivity!!.isStatusBarHidden)
            MapAzimuthMode.NORTH_UP -> calcMapOffsetForNorthUp(mainActivity!!.isNaviRunning, mainActivity!!.isMapFullscreen, MapFacade.getDisplayMode(), resources.configuration.orientation, mainActivity!!.shownUIFragmentType, mainActivity!!.isBannerShown)
            MapAzimuthMode.FREE -> {
                // オフセットを復帰
                mPresentLocationOffsetX = keepPresentLocationOffsetX
                mPresentLocationOffsetY = keepPresentLocationOffsetY

                // ロケーション検索の場合は追加設定
                val type = mainActivity!!.shownUIFragmentType
                if (type === UIFragmentManager.UIFragmentType.LOCATION_SEARCH) {
                    mPresentLocationOffsetY = mLocationSearchOffsetY
                }

                if (mainActivity!!.shownUIFragmentType === UIFragmentManager.UIFragmentType.LOCATION_SEARCH) {
                    mPresentLocationOffsetY = mLocationSearchOffsetY
                }
            }
            else -> {
            }
        }

        // Insets are symmetric: top −Y, left −X, bottom Y, right X. With Y = 200 and X = −50 this
        // gives (−200, 50, 200, −50), which moves the focus point 200 px up and 50 px right of the
        // view centre.
        return EdgeInsets(-mPresentLocationOffsetY.toDouble(), -mPresentLocationOffsetX.toDouble(), mPresentLocationOffsetY.toDouble(), mPresentLocationOffsetX.toDouble())

    }

    /**
     * Writes the offset fields for north-up; it returns nothing. The -= updates start from 0
     * because getMapOffset has just zeroed X. Navigation in SMARTPHONE display mode, other
     * navigation, and no navigation each take a separate branch.
     */
    private fun calcMapOffsetForNorthUp(isNaviRunning: Boolean, isMapFullscreen: Boolean, displayMode: DisplayMode?, orientation: Int, shownFragmentType: UIFragmentManager.UIFragmentType?, isBannerShown: Boolean) {
        if (isNaviRunning && displayMode === DisplayMode.SMARTPHONE) {
            //ガイド案内中で2D
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!NaviController.instance.isEnableSuspendNavi) {
                    // The guide panel shift is skipped while suspend-navi is enabled; otherwise X
                    // moves by half the guide width.
                    mPresentLocationOffsetX -= (getDimensionPixelSize(R.dimen.navi_smartphone_guide_width) / 2).toFloat()
                }
                mPresentLocationOffsetY = (getDimensionPixelSize(R.dimen.map_height) / 2).toFloat()
            } else { //PORTRAIT
                // Portrait value: (map_smartphone_height_extra − guide_height) / 2, using integer
                // division before the conversion to Float.
                mPresentLocationOffsetY = ((-getDimensionPixelSize(R.dimen.guide_height) + getDimensionPixelSize(R.dimen.map_smartphone_height_extra)) / 2).toFloat()
            }
        } else if (isNaviRunning) {
            //ガイド案内中で3D
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && shownFragmentType === UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER) {
                mPresentLocationOffsetX = (getDimensionPixelSize(R.dimen.navi_map_offset_side_skewer) + getDimensionPixelSize(R.dimen.navi_toll_road_on_skewer_width)).toFloat()
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && shownFragmentType === UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD) {
                mPresentLocationOffsetX = (getDimensionPixelSize(R.dimen.navi_map_offset_side) + getDimensionPixelSize(R.dimen.navi_guide_general_road_width)).toFloat()
            }
            mPresentLocationOffsetY = (-getDimensionPixelSize(R.dimen.map_act_body_height) / 2).toFloat()
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isBannerShown) {
                    // An open banner sets X to half the guide width, whatever the device type.
                    mPresentLocationOffsetX = (getDimensionPixelSize(R.dimen.navi_smartphone_guide_width) / 2).toFloat()
                } else if (!SystemUtils.isTablet(context)) {
                    val activity = mainActivity
                    if (activity != null && activity.isDialogShown) {
                        //ダイアログ表示時はオフセットしない
                        mPresentLocationOffsetX = 0f
                    } else {
                        if (!isMapFullscreen) {
                            //マップ全画面じゃない場合はセンターをずらす
                            mPresentLocationOffsetX -= getDimensionPixelSize(R.dimen.sidebar_width).toFloat() / DEFAULT_OFFSET_DENOMINATOR
                        }
                    }
                } else {
                    mPresentLocationOffsetX = 0f
                }
            }
            //マップ通常状態
            mPresentLocationOffsetY = (-getDimensionPixelSize(R.dimen.map_act_body_height) / DEFAULT_OFFSET_DENOMINATOR).toFloat() + getDimensionPixelSize(R.dimen.map_common_footer) / DEFAULT_OFFSET_DENOMINATOR
        }
    }

    /**
     * Writes the offset fields for heading-up. It starts from −(screen height / 3), e.g. height
     * 1800 gives Y = −600 and puts the focus at 900 + 600 = 1500 px from the top. The navigation
     * branches then add to Y or overwrite it, and at the end the 3D car icon and compass sizes are
     * always added. With a height of 0 the baseline is skipped and Y starts from 0.
     */
    private fun calcMapOffsetForHeadingUp(isNaviRunning: Boolean, isMapFullscreen: Boolean, displayMode: DisplayMode?, orientation: Int, shownFragmentType: UIFragmentManager.UIFragmentType?, isBannerShown: Boolean, isStatusBarHidden: Boolean) {
        //オフセットの計算
        var offsetHeight = 0

        val height = ScreenUtils.getScreenHeight(activity)
        if (height > 0) {
            //画面の高さの3分の1をベースとして引いておく
            offsetHeight = (height / DEFAULT_HEADINGUP_OFFSET_DENOMINATOR).toFloat().toInt()

            mPresentLocationOffsetY = -offsetHeight.toFloat()

        }

        //ガイド案内中＆2D
        if (isNaviRunning && displayMode === DisplayMode.SMARTPHONE) {
            //縦表示の場合
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mPresentLocationOffsetY += getDimensionPixelSize(R.dimen.map_smartphone_height_extra).toFloat()
                if (isStatusBarHidden) {
                    mPresentLocationOffsetY += getDimensionPixelSize(R.dimen.status_bar_height).toFloat()
                }

            } else {
                if (!NaviController.instance.isEnableSuspendNavi) {
                    mPresentLocationOffsetX -= (getDimensionPixelSize(R.dimen.navi_smartphone_guide_width) / 2).toFloat()
                }
                // Landscape overwrites the baseline with an absolute value: −height/2 + map_height
                // + ui_bottom_offset_height, with integer division on the height.
                mPresentLocationOffsetY = (-height / 2 + getDimensionPixelSize(R.dimen.map_height) + getDimensionPixelSize(R.dimen.ui_bottom_offset_height)).toFloat()
            }

        } else if (isNaviRunning) { // 3D
            //縦表示の場合は以下のように設定
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mPresentLocationOffsetY += getDimensionPixelSize(R.dimen.ui_bottom_offset_height).toFloat()
            } else {
                if (shownFragmentType === UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER) {
                    mPresentLocationOffsetX = (getDimensionPixelSize(R.dimen.navi_map_offset_side_skewer) + getDimensionPixelSize(R.dimen.navi_toll_road_on_skewer_width)).toFloat()
                } else {
                    mPresentLocationOffsetX = (getDimensionPixelSize(R.dimen.navi_map_offset_side) + getDimensionPixelSize(R.dimen.navi_guide_general_road_width)).toFloat()
                }
                mPresentLocationOffsetY = (-height / 2 + getDimensionPixelSize(R.dimen.map_height) + getDimensionPixelSize(R.dimen.ui_bottom_offset_height)).toFloat()

            }
        } else {
            when {
                // Landscape is tested first, so the NAVI_ARRIVED adjustment is applied only when
                // the orientation is not landscape.
                orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                    if (isMapFullscreen) {
                        mPresentLocationOffsetY += getDimensionPixelSize(R.dimen.mapfullscreen_presentlocation_offset_height).toFloat()
                    } else if (!SystemUtils.isTablet(context)) {
                        val activity = mainActivity
                        if (activity != null && activity.isDialogShown) {
                            // ダイアログ表示時はオフセットしない
                            mPresentLocationOffsetX = 0f
                        } else {
                            //マップ全画面じゃない場合はセンターをずらす
                            mPresentLocationOffsetX -= getDimensionPixelSize(R.dimen.sidebar_width).toFloat() / DEFAULT_OFFSET_DENOMINATOR
                        }
                    } else {
                        // タブレットはオフセット必要ない
                        mPresentLocationOffsetX = 0f
                    }
                    // An open banner overrides any sidebar or tablet X value set above.
                    if (isBannerShown) {
                        mPresentLocationOffsetX = (getDimensionPixelSize(R.dimen.navi_smartphone_guide_width) / 2).toFloat()
                    }
                }
                shownFragmentType === UIFragmentManager.UIFragmentType.NAVI_ARRIVED -> {
                    val r = Rect()
                    val w = mainActivity!!.window
                    w.decorView.getWindowVisibleDisplayFrame(r)
                    // Visible window height minus the share-location setting height; a third of it
                    // is added to Y.
                    val barHeight = r.height() - getDimensionPixelSize(R.dimen.share_location_setting)
                    mPresentLocationOffsetY += (barHeight / DEFAULT_HEADINGUP_OFFSET_DENOMINATOR).toFloat()
                }
            }
        }

        if (mIsCarIcon3D) {
            mPresentLocationOffsetY += getDimensionPixelSize(R.dimen.car_icon_offset_height_2).toFloat()
        }

        mPresentLocationOffsetY += getDimensionPixelSize(R.dimen.compass_button_size_laststate_hitsizenorth).toFloat()

    }

    /**
     * 登録時点名の取得
     */
    private fun getRegisterLocationType(activity: MainActivity, point: LatLng): String {
        val features = queryRenderedFeaturesAtPoint(MapFacade.mapboxMap, point.toPoint(), listOf("registered_location_layer"))
        for (f: Feature in features) {
            val type = f.getStringProperty("markerType")
            if ("DOMICILE_REGISTER_MARKER" == type) {
                return activity.getString(R.string.mini_view_domicile_title)
            } else if ("WORKPLACE_REGISTER_MARKER" == type) {
                return activity.getString(R.string.mini_view_workplace_title)
            }
        }
        return ""
    }

    /**
     * True only for the normal-drive, read-map and location-search screens when the map is not
     * fullscreen; only then may a tap open location search. A null activity gives false.
     */
    private fun checkAnnotationFlag(activity:MainActivity?): Boolean {
        if (activity==null) {return false}
        var isHideing: Boolean
        val type = activity.shownUIFragmentType
        isHideing = (UIFragmentType.NORMAL_DRIVE === type
                || UIFragmentType.NORMAL_READ_MAP === type
                || UIFragmentType.LOCATION_SEARCH === type)

        isHideing = isHideing && !activity.isMapFullscreen

        return isHideing
    }

    /**
     * The early returns set the tap priority: a pinned search condition blocks everything, then an
     * alternative route line, then the registered parking pin, then a favourite icon, and only
     * then the map-feature or registered-location lookup.
     */
    override fun onSingleTap(latlng: LatLng) {
        val activity= mainActivity ?: return
        val map = MapFacade.mapboxMap ?: return
        val type = activity.shownUIFragmentType
        val point = latlng.toPoint()
        if (UIFragmentType.LOCATION_SEARCH === type) {
            val condition = activity.searchCondition
            if (condition != null && condition.isPinned) {
                return
            }
        }

        //rerouteなどで表示してる経路をタップした場合は画面遷移をしない
        for (i in 0..2) {
            val routeLineLayerId = "route_line_layer$i"
            val features = queryRenderedFeaturesAtPoint(
                map,
                point,
                listOf(routeLineLayerId)
            )
            if (features.isNotEmpty()) {
                if (features[0].getStringProperty("routeCondition")
                        .isNotEmpty()
                ) {
                    return
                }
            }
        }

        // resolve registered parking location
        val registeredParkingLocationFeatures =
            queryRenderedFeaturesAtPoint(
                map,
                point,
                listOf("selected_location_layer")
            )
        if (registeredParkingLocationFeatures.isNotEmpty()) {
            val type = registeredParkingLocationFeatures[0]
                .getStringProperty("markerType")
            if (type == "REGISTERED_PARKING_PIN") {
                activity.showFragment(UIFragmentType.PARKING_LOCATION)
                return
            }
        }

        // resolve favorite icon
        if (favoriteIconFigures?.onTap(point) == true) {
            return
        }

        // A resolved map feature wins and gets the registered label, which may be empty; if
        // nothing resolves, a registered marker alone builds a condition from the raw tap
        // position.
        if (checkAnnotationFlag(activity)) {
            // resolve map feature
            var condition = MapFeatureResolver.resolveLocation(MapFacade.mapboxMap!!, latlng)
            if (condition!=null) {
                val locationType = getRegisterLocationType(activity, latlng)
                condition.setLabel(locationType)
                activity.setSearchCondition(condition)
                activity.showFragment(UIFragmentType.LOCATION_SEARCH)
                return
            }

            val locationType = getRegisterLocationType(activity, latlng)
            if (!TextUtils.isEmpty(locationType)) {
                condition = SearchCondition(latlng)
                condition.setLabel(locationType)
                activity.setSearchCondition(condition)
                activity.showFragment(UIFragmentType.LOCATION_SEARCH)
            }
        }
    }

    override fun onLongPress(latlng: LatLng) {
    }

    override fun onRotate(bearing: Double) {

    }

    override fun onZoomChange(zoomLevel: Double) {

    }

    /**
     * Reached only through the tilt dispatch, that is when the pitch has reached the goal
     * elevation; building visibility then follows that pitch.
     */
    override fun onTilted(pitch: Double) {
        setBuildingLayerVisibility(mMapboxMap!!, pitch)
    }

    override fun onTouch() {
        // Any touch on the map collapses the top and bottom sheets.
        NaviFragments.setTopBottomSheetState(false)
    }

    override fun onTouchMove(latlng: LatLng, zoomLevel: Double, azimuth: Double, elevation: Double) {
        val activity = mainActivity ?: return
        // The bottom sheet is left open in fullscreen mode or while a dialog is shown.
        if (!activity.isMapFullscreen && !activity.isDialogShown) {
            activity.getBottomSheetController().close()
        }
    }

    fun monitorGeoHash() {
        mOrbisMonitor?.refreshVisibleArea()
    }

    fun addOrbisIcon() {
        mOrbisMonitor?.figureLayer?.updateOrbisPois(OrbisCache.getOrbisDocs())
    }

    fun getPresentLatLng(): LatLng? {
        return mMapLocationEngine?.position
    }

    fun highlightRoute(routeId: String?) {
        mRouteFigures?.highlightRoute(routeId)
    }

    fun enableShowRoute(enable: Boolean) {
        mRouteFigures?.isVisible = enable
    }

    fun setBrandIconConfig() {
        mBrandIconFigures?.reloadConfig()
    }

    fun updateSpeedWarning(isShow: Boolean) {
        // A new controller wraps the map on each call, and isShow is passed to hideOrbisLayer
        // unchanged.
        val controller = OrbisLayerController(mMapboxMap)
        controller.hideOrbisLayer(isShow)
    }

    fun zoomIn() {
        // Forced and animated, so zooming also moves the camera in FREE mode, to the current goal
        // centre with normal offsets.
        mGoalZoomLevel = CameraUtils.incrementZoom(mGoalZoomLevel)
        updatePresentLocation(true, true, false)
    }

    fun zoomOut() {
        mGoalZoomLevel = CameraUtils.decrementZoom(mGoalZoomLevel)
        updatePresentLocation(true, true, false)
    }

    /**
     * -1.0 means no map; otherwise the scale at the latitude of the camera centre.
     */
    fun getMeterPerPixcel(): Double {
        val _mapboxMap = mMapboxMap ?: return -1.0
        val focusPoint = _mapboxMap.cameraState.center
        return _mapboxMap.getMetersPerPixelAtLatitude(focusPoint.latitude())
    }

    fun getVersion(): String {
        return "dummy"
    }

    fun getAzimuth(): Float {
        // 0 when no map exists; otherwise the camera bearing.
        val _mapboxMap = mMapboxMap ?: return 0.0f
        return _mapboxMap.cameraState.bearing.toFloat()
    }

    /**
     * zoomLevel − 4 indexes ZoomLevels.levels: zoomLevel 7 uses levels[3], while 4 or less keeps
     * the current goal zoom; larger values must stay inside that table. A null location switches
     * to NORTH_UP and centres on the present location (which animates on its own) before the final
     * unanimated jump without offsets.
     */
    fun showLocationZoom0(location: LatLng?, zoomLevel: Int) {
        var zoom0 = zoomLevel - 4
        if (location != null) {
            setMapAzimuthMode(MapAzimuthMode.FREE)
            updateGoalLatLng(location)
        } else {
            setMapAzimuthMode(MapAzimuthMode.NORTH_UP)
            showPresentLocation()
        }

        if (0 < zoom0) {
            mGoalZoomLevel = ZoomLevels.levels[zoom0]
        }
        updatePresentLocation(true, false, true)
    }

    /**
     * Returns [south-west, north-east] of the visible camera bounds, or an empty array when no map
     * exists.
     */
    fun getLeftBottomRightTopLatLng(): Array<LatLng> {
        val _mapboxMap = mMapboxMap ?: return arrayOf<LatLng>()
        val bounds = _mapboxMap.coordinateBoundsForCamera(_mapboxMap.cameraState.toCameraOptions())
        return arrayOf(
            LatLng(bounds.south(), bounds.west()),
            LatLng(bounds.north(), bounds.east()))
    }

    @JvmOverloads
    fun setConfig(config: MapViewState?, isOldMode: Boolean, listener: Animator.AnimatorListener? = null) {
        if (config == null) {
            return
        }

        if (isOldMode) {

            setMapAzimuthMode(config.azimuthMode)
            updateGoalLatLng(config.toLatLng())
            mGoalZoomLevel = config.zoomLevel
            mGoalAzimuth = config.bearing.toDouble()
            mGoalElevation = config.scale.toDouble()

        }

        val latLng = config.toLatLng()
        // The engine is updated before setLocation reads its position for the colour scheme.
        updateMapLocationEngine(latLng, config.bearing.toDouble())
        mEnableGoodLineFlag = config.enabled

        mapSchemeObservable.setActivity(mainActivity)
        mapSchemeObservable.setLocation(mMapLocationEngine!!.position)
        mapSchemeObservable.setColorScheme(config.colorScheme)
        // Sends this fragment's own update a ColorSchemeController notice, which may switch the
        // scene and redraw routes.
        mapSchemeObservable.notifyObservers()
        updatePresentLocation(isOldMode, true, false, listener)
    }

    /**
     * Takes zoom, bearing and pitch from the state but leaves the azimuth mode, goal centre and
     * location engine alone; the update is always forced.
     */
    fun setConfig2DMode(config: MapViewState?) {
        if (config == null) {
            return
        }
        mGoalZoomLevel = config.zoomLevel
        mGoalAzimuth = config.bearing.toDouble()
        mGoalElevation = config.scale.toDouble()

        mEnableGoodLineFlag = config.enabled

        mapSchemeObservable.setActivity(mainActivity)
        mapSchemeObservable.setLocation(mMapLocationEngine!!.position)
        mapSchemeObservable.setColorScheme(config.colorScheme)
        mapSchemeObservable.notifyObservers()
        updatePresentLocation(true, true, false)
    }

    /**
     * Reapplies the layers that depend on driving state: day/night layers for the current scene,
     * brand icons, favourite layers, traffic layers only while VICS is enabled, and the car icon.
     * Registered locations are cleared and redrawn with the new navi flag.
     */
    fun setNaviMode(isNaviMode: Boolean) {
        if (mMapboxMap == null) return
        val driving = if (isNaviMode) Situation.DRIVING else Situation.NOT_DRIVING
        DayNightLayerSwitcher(mScene, driving).applyDayNightLayers(mMapboxMap!!)
        setBrandIconConfig()
        //レイヤの表示/非表示
        favoriteIconFigures?.setLayersVisible( isNaviMode)
        mJamInfoLayers?.let{
            if (mEnableVicsFlag) {
                it.applyLayers(isNaviMode, mScene)
            }
        }
        val carIcon = NaviController.instance.getCarIcon()
        MapFacade.setSelectedIconMode(carIcon)
        hideRegisteredLocation()
        mainActivity?.let{
            showRegisteredLocation(it.getRegisteredLocations(),isNaviMode)
        }
    }

    fun setConfigWithAnimator(config: MapViewState?, isOldMode: Boolean) {
        setConfig(config, isOldMode, animatorListener)
    }

    /**
     * False when there is no engine or no position yet; otherwise the camera moves there, animated
     * and without offsets.
     */
    fun showPresentLocation(): Boolean {
        val engine = mMapLocationEngine ?: return false
        val location = engine.position ?: return false
        updateGoalLatLng(location)
        updatePresentLocation(true, true, true)
        return true
    }

    fun saveTempLatLng() {
        val _mapboxMap = mMapboxMap ?: return
        // Only a FREE-mode camera centre is kept; in other modes any earlier saved value stays.
        if (mapAzimuthMode === MapAzimuthMode.FREE) {
            mTempSavedLatLng = LatLng.fromPoint(_mapboxMap.cameraState.center)
        }
    }

    /**
     * The zoom level is used directly as the camera zoom; 0 or below keeps the current goal zoom.
     */
    fun showLocationZoom(location: LatLng?, zoomLevel: Int) {
        if (location != null) {
            setMapAzimuthMode(MapAzimuthMode.FREE)
            updateGoalLatLng(location)
        } else {
            setMapAzimuthMode(MapAzimuthMode.NORTH_UP)
            showPresentLocation()
        }

        if (zoomLevel > 0) {
            mGoalZoomLevel = zoomLevel.toDouble()
        }
        updatePresentLocation(true, true, false)
    }

    /**
     * Needs the route helper and at least one route point; otherwise it returns without moving.
     */
    fun showEntireRoute(margins: Rect?, bearing: Float) {
        if (mRouteFigures == null) {
            return
        }
        if (mRouteFigures!!.routeLatLngs.isEmpty()) {
            return
        }
        zoomToSpan(mRouteFigures!!.routeLatLngs, margins, bearing, null)
    }

    fun showSelectedRouteOnly(routeId: String?) {
        mRouteFigures?.showSelectedOnly(routeId)
    }

    /**
     * Does nothing before the traffic layers exist, and then the flag is not stored either.
     */
    fun setGoodLine(enable: Boolean) {
        if (mJamInfoLayers == null) {
            return
        }
        mEnableGoodLineFlag = enable
        mJamInfoLayers!!.setVisible(enable, mScene)
    }

    /**
     * Camera zoom truncated toward zero, e.g. 14.8 gives 14; null when no map exists.
     */
    fun getOldZoomLevel(): Int? {
        val _mapboxMap = mMapboxMap ?: return null
        return _mapboxMap.cameraState.zoom.toInt()
    }

    /**
     * Requires the activity and the style; the traffic layers are built once and then styled for
     * the current navigation state and scene.
     */
    fun enableVics() {
        if (mainActivity == null || mStyle == null) return
        if (mJamInfoLayers == null) mJamInfoLayers = JamInfoLayers(mainActivity, mStyle!!, mEnableGoodLineFlag)
        mJamInfoLayers!!.applyLayers(mainActivity!!.isNaviRunning, mScene)
        mJamInfoLayers!!.addIconLayer()
        mEnableVicsFlag = true
    }

    /**
     * The flag is cleared before the early return, and the layers are created if missing only so
     * that they can be cleared.
     */
    fun disableVics() {
        mEnableVicsFlag = false
        if (mainActivity == null || mStyle == null) return
        if (mJamInfoLayers == null) {
            mJamInfoLayers = JamInfoLayers(mainActivity, mStyle!!, mEnableGoodLineFlag)
        }
        mJamInfoLayers?.clearAll()
    }

    fun getLatestVicsUpdateTime(): Short {
        return MapCommonState.SINGLETON.vicsTime
    }

    fun showSelectedParkingMarker(mapTypeLatLng: LatLng?) {
        // The marker is drawn first; the camera then centres on it, animated and without offsets,
        // and a null position keeps the previous goal centre.
        SelectedLocationFigures.show(context,
            getMapboxMap(),
            mapTypeLatLng,
            SelectedLocationFigures.SelectedLocationMarkerType.REGISTERED_PARKING_PIN)
        updateGoalLatLng(mapTypeLatLng)
        updatePresentLocation(true, true, true)
    }

    fun showSelectedLocationMarker(mapTypeLatLng: LatLng?, markerType: SelectedLocationFigures.SelectedLocationMarkerType?, zoom: Boolean) {
        // Without zoom only the marker is drawn and the camera stays where it is.
        SelectedLocationFigures.show(context, getMapboxMap(), mapTypeLatLng, markerType)
        if (zoom) {
            updateGoalLatLng(mapTypeLatLng)
            updatePresentLocation(true, true, true)
        }
    }

    /**
     * Outside FREE mode it returns the engine position without touching the camera. In FREE mode
     * it copies the on-screen centre and zoom into the goal fields and jumps there with zero
     * padding, which drops any offset shift, then returns the camera centre.
     */
    fun getCenterLatLng(): LatLng? {
        if (mapAzimuthMode != MapAzimuthMode.FREE) {
            return mMapLocationEngine?.position
        }

        val _mapboxMap = mMapboxMap ?: return null
        // 中心位置の座標を取得
        val screenCenter = ScreenCoordinate((_mapboxMap.size.width / 2.0), (_mapboxMap.size.height / 2.0))
        val point = _mapboxMap.coordinateForPixel(screenCenter)
        // 現在のzoomLevelを取得
        mGoalZoomLevel = _mapboxMap.cameraState.zoom
        // 中心の座標に変換して緯度経度を更新
        updateGoalLatLng(LatLng.fromPoint(point))
        updatePresentLocation(true, false, true)
        return LatLng.fromPoint(_mapboxMap.cameraState.center)

    }

    fun showSearchedLocation(locations: ArrayList<SearchedLocation>?, isListPin: Boolean, makeGesture: Boolean) {
        mSearchedLocationFigures?.showLocations(locations, isListPin, makeGesture)
    }

    fun hideSearchedLocation() {
        mSearchedLocationFigures?.removeLocations()
    }

    fun showCacheSelectedLocationMarker(location: LatLng?, markerType: CacheSelectedLocationFigures.CacheSelectedLocationMarkerType?) {
        mCacheSelectedLocationFigures?.show(location, markerType)
    }


    /**
     * Dispatches on the observable's type; each branch runs on its own, and only the colour-scheme
     * branch posts its work to the UI thread.
     */
    override fun update(o: Observable, arg: Any?) {
        if (o is LocationObservable) {
            // While mIsTouching is true, the camera is first frozen at its present state so the
            // re-centring starts from there.
            if (mIsTouching) {
                cancelAnimation()
            }
            // NaviStateHub passes the matched course in the observable's speed slot and the matched
            // speed in its altitude slot (the course is what the azimuth readers take from speed).
            speed = o.altitude
            if (mainActivity != null) {
                val logger = NaviEngineManager.getMapMatchLogger()
                if (logger != null && logger.isRouteActive(mainActivity)) {
                    // With a route active, the logger's zoom level times two replaces the speed: a
                    // zoom level of 8 gives 16.0.
                    speed = (logger.zoomLevel * 2).toDouble()
                }
            }
            val activity = mainActivity
            if (activity != null) {
                // Each location update puts the user's chosen scheme back in place; nothing is
                // notified here.
                mapSchemeObservable.setColorScheme(mapSchemeObservable.userScheme)
                //トンネルの切り替え判定
                if (mInTunnel != activity.isInTunnel) {
                    mInTunnel = activity.isInTunnel
                    //ユーザーが設定しているアイコンにする
                    val mode = NaviController.instance.getCarIcon()
                    MapFacade.setSelectedIconMode(mode)
                }
            }

            mMapLocationEngine?.requestLastLocation()
            // Unforced and animated, so a FREE camera stays put, while the other modes follow the
            // new engine position.
            updatePresentLocation(false, true, false)
        }

        if (o is RouteObservable) {
            // Routes are drawn for any calculation type except Calc_Navi_New, and only when the
            // observable holds routes.
            if (YNNaviWrapper.YNRouteCalcType.Calc_Navi_New != o.calcType && o.hasRoutes()) {
                updateRouteFigures(o)
            }
        }

        if (o is BooleanObservable) {
            // True hides the route; false changes nothing.
            if (o.value) {
                enableShowRoute(false)
                hideRouteLine()
            }
        }

        if (o is ColorSchemeController && mMapboxMap != null) {
            val activity = mainActivity
            if (activity != null) {
                val situation = if (activity.isNaviRunning) Situation.DRIVING else Situation.NOT_DRIVING
                activity.runOnUiThread {
                    val scene = SceneSelector.selectScene(mMapboxMap!!, o, mScene, situation)
                    // A null scene resets the scheme and reapplies traffic layers with the old
                    // scene; otherwise the new scene restyles brand icons, favourite text and the
                    // status-bar text of the first fragment. Both paths redraw the routes from
                    // NaviStateHub.
                    if (scene == null) {
                        mapSchemeObservable.reset()
                        mJamInfoLayers?.applyLayers(activity.isNaviRunning, mScene)
                    } else {
                        mScene = scene

                        setBrandIconConfig()
                        // アイコン色の変更
                        favoriteIconFigures?.updateTextColors()

                        // prepare status color
                        val f = activity.supportFragmentManager.fragments.firstOrNull()
                        if (f is BaseNormalFragment) {
                            f.changeStatusBarStringColor(mScene === Scene.NIGHT)
                        }
                    }
                    val routes = NaviStateHub.getInstance().routes
                    mRouteFigures?.updateRoutes(routes, activity.isNaviRunning)
                }
            }

        }
    }

    /**
     * Draws the observable's routes only when the route helper and the activity both exist.
     */
    private fun updateRouteFigures(o: RouteObservable?) {
        if (o == null) {
            return
        }

        if (mRouteFigures != null && mainActivity != null) {
            mRouteFigures!!.updateRoutes(o.routes, mainActivity!!.isNaviRunning)
        }
    }


    /**
     * 登録地点表示状態を更新する
     * @param locations 登録地点の一覧
     * @param isNaviMode ナビのモードか
     */
    fun showRegisteredLocation(locations: ArrayList<PersonalLocation>?, isNaviMode: Boolean) {
        // A null list leaves the current markers as they are; it does not clear them.
        if (locations != null) mRegisterLocationFigures?.show(locations, isNaviMode)
    }

    fun hideRegisteredLocation() {
        mRegisterLocationFigures?.clear()
    }

    fun showDepartureMarker(latLng: LatLng?) {
        mOnRouteLocationFigures?.showLocation(latLng, OnRouteLocationFigures.OnRouteMarkerType.DEPARTURE_PIN)
    }

    fun showDestinationMarker(latLng: LatLng?) {
        mOnRouteLocationFigures?.showLocation(latLng, OnRouteLocationFigures.OnRouteMarkerType.DESTINATION_PIN)
    }

    fun showPassPointMarkers(latLngList: ArrayList<LatLng>?) {
        mOnRouteLocationFigures?.showPassPoints(latLngList)
    }

    /**
     * Builds bounds that cover every point, then fits them with padding and centres on them.
     * Default padding in dp is left 80, top 130, bottom 190, right equal to left; density 2 gives
     * 160, 260, 380, 160. With margins, right and bottom are screen size minus margins.right and
     * margins.bottom: margins.right 1000 on a 1080 px screen gives 80.
     */
    fun zoomToSpan(spanLatLngList: ArrayList<LatLng>, margins: Rect?, bearing: Float, animationListener: Animator.AnimatorListener?) {
        var bounds: CoordinateBounds? = null
        spanLatLngList.forEach {
            bounds = bounds?.extend(CoordinateBounds.singleton(it.toPoint())) ?: CoordinateBounds.singleton(it.toPoint())
        }
        val density = resources.displayMetrics.density

        var l = (80 * density).toInt()
        var t = (130 * density).toInt()
        var b = (190 * density).toInt()
        val r: Int

        if (margins != null) {
            l = margins.left
            t = margins.top
            r = ScreenUtils.getScreenWidth(mainActivity) - margins.right
            b = ScreenUtils.getScreenHeight(mainActivity) - margins.bottom
        } else {
            r = l
        }


        val pad = EdgeInsets(t.toDouble(), l.toDouble(), b.toDouble(), r.toDouble())
        val _mapboxMap = mMapboxMap ?: return

        // Only zoom and centre are kept from the fitted camera; the move itself uses the current
        // goal bearing and pitch. An empty list leaves bounds null, so the goal zoom becomes NaN.
        val options = if (bounds !=null) _mapboxMap.cameraForCoordinateBounds(bounds!!, pad, bearing.toDouble(), 0.0) else null
        mGoalZoomLevel = options?.zoom ?: Double.NaN
        updateGoalLatLng(LatLng.fromPoint(options?.center))
        updatePresentLocation(true, true, true, animationListener)

    }

    fun addMapViewListener(listener: MapGestureListener) {
        // ArrayList allows duplicates, so a listener added twice is called twice; remove drops one
        // entry per call.
        mapViewListeners.add(listener)
    }

    fun removeMapViewListener(listener: MapGestureListener) {
        mapViewListeners.remove(listener)
    }

    fun getMapboxMap(): MapboxMap? {
        return mMapboxMap
    }

    fun hidePassPointMarker() {
        // Exactly the three pass-point pins are removed; the departure and destination pins stay.
        mOnRouteLocationFigures?.let{
            it.removeLocation(OnRouteLocationFigures.OnRouteMarkerType.PASSPOINT_1_PIN)
            it.removeLocation(OnRouteLocationFigures.OnRouteMarkerType.PASSPOINT_2_PIN)
            it.removeLocation(OnRouteLocationFigures.OnRouteMarkerType.PASSPOINT_3_PIN)
        }
    }

    fun hideDestinationMarker() {
        mOnRouteLocationFigures?.removeLocation(OnRouteLocationFigures.OnRouteMarkerType.DESTINATION_PIN)
    }

    fun hideDepartureMarker() {
        mOnRouteLocationFigures?.removeLocation(OnRouteLocationFigures.OnRouteMarkerType.DEPARTURE_PIN)
    }

    fun hideOnRouteLocationMarker() {
        mOnRouteLocationFigures?.removeAllLocations()
    }

    fun hideSelectedLocationMarker() {
        SelectedLocationFigures.clear(mMapboxMap)
    }

    fun hideCacheSelectedLocationMarker() {
        mCacheSelectedLocationFigures?.clear()
    }

    /**
     * Eases toward a centre from CameraUtils.offsetCenter with the goal zoom, bearing, pitch and
     * normal offsets, but mGoalLatLng is not changed, so the next updatePresentLocation goes back
     * to the stored goal.
     */
    fun moveOnetime(mapPaddingTop: Int, mapPaddingBottom: Int, searchFormHeight: Int, searchListBottomMargin: Int) {
        val _mapboxMap = mMapboxMap ?: return
        val _mapView = mapView ?: return
        val offsetCenter: Point? = CameraUtils.offsetCenter(_mapboxMap, _mapView, mapPaddingTop, mapPaddingBottom, searchFormHeight, searchListBottomMargin)

        val options = CameraOptions.Builder()
            .center(offsetCenter)
            .zoom(mGoalZoomLevel)
            .bearing(mGoalAzimuth)
            .pitch(mGoalElevation)
            .padding(getMapOffset(false)).build()
        easeCamera(mMapboxMap, options)
    }

    fun setLocationSearchOffsetY(location: LatLng?, height: Float, animateToLocation: Boolean) {
        // The height is used only by getMapOffset in FREE mode on the location-search screen;
        // animateToLocation is passed as the force flag, so in FREE mode false means no camera
        // move.
        mLocationSearchOffsetY = height
        updateGoalLatLng(location)
        updatePresentLocation(animateToLocation, true, false)
    }

    /**
     * False when there is no activity, map view, icon mode or style; otherwise it returns whatever
     * updateLocationIcon reports, using the tunnel state and whether navigation or fullscreen is
     * active.
     */
    fun setIconMode(iconMode: IconMode?): Boolean {
        val activity = mainActivity ?: return false
        if (mapView == null || iconMode == null) {
            return false
        }
        if (mStyle == null) {
            return false
        }

        // 車アイコン
        val isNaviOrFullscreen = activity.isNaviRunning || activity.isMapFullscreen
        return LocationPuckManager.updateLocationIcon(activity, mapView!!, iconMode, mInTunnel, isNaviOrFullscreen)
    }

    fun setElevation(elevation: Float) {
        // Forced and animated with normal offsets; setAzimuth below ignores offsets instead.
        mGoalElevation = elevation.toDouble()
        updatePresentLocation(true, true, false)
    }

    fun setAzimuth(azimuth: Float) {
        mGoalAzimuth = azimuth.toDouble()
        updatePresentLocation(true, true, true)
    }

    fun addColorSchemeObservable(o: Observer?) {
        mapSchemeObservable.addObserver(o)
    }

    fun deleteColorSchemeObservable(o: Observer?) {
        mapSchemeObservable.deleteObserver(o)
    }

    fun setMapAzimuthMode(mode: MapAzimuthMode) {
        // Only FREE raises the frame-rate limit here; the other modes get their lower limit from
        // updateFPS calls elsewhere, such as the animator listener. During navigation FREE hides
        // the route's location mark, while the other modes redraw it at the engine position.
        mapAzimuthMode = mode

        if (mode == MapAzimuthMode.FREE) {
            updateFPS(mode)
        }

        if (mainActivity!=null && mainActivity!!.isNaviRunning) {
            //ガイド案内中の場合
            if (mode == MapAzimuthMode.FREE) {
                mRouteFigures?.setLocationVisile(false)
            } else {
                mMapLocationEngine?.let {
                    mRouteFigures?.updateCurrentLocation(it.position)
                }
            }
        }
    }

    fun setFlutterOffset() {
        // getMapOffset checks the Flutter flag before ignoreOffset, so the offset applies even
        // though this call passes ignoreOffset.
        mIsFlutter = true
        updatePresentLocation(true, true, true)
    }

    fun hideRouteLine() {
        mRouteFigures?.hideRoute()
    }

    fun setEnableDrawFlag(flag: Boolean) {

    }
    fun updateFPS(mode: MapAzimuthMode) {
        // 60 fps while the user controls the camera in FREE mode, 10 fps in the following modes.
        if (mode == MapAzimuthMode.FREE) {
            mapView?.setMaximumFps(60)
        } else {
            mapView?.setMaximumFps(10)
        }
    }

    fun isShowSelectedRegisteredLocation(): Boolean {
        return mRegisterSelectedLocationFigures?.isLayerShown() == true
    }

    fun showSelectedRegisteredLocation(focusLatLng: LatLng?, location: SelectedRegisterLocationModel?, isUserTap: Boolean) {
        // A null location skips drawing but still allows the camera move; the camera moves only
        // for a user tap.
        if (mRegisterSelectedLocationFigures != null) {
            if (location != null) mRegisterSelectedLocationFigures!!.showLocation(location)
            if (isUserTap) {
                updateGoalLatLng(focusLatLng)
                updatePresentLocation(true, true, true)
            }
        }
    }

    fun hideSelectedRegisteredLocation() {
        mRegisterSelectedLocationFigures?.removeLayer()
    }

    fun isNightMap(): Boolean {
        return mScene === Scene.NIGHT
    }

    /**
     * Accepts a coordinate only when both latitude and longitude lie in their inclusive ranges;
     * null or out-of-range input leaves the goal centre unchanged.
     */
    fun updateGoalLatLng(latLng: LatLng?) {
        if (latLng?.let {
                it.latitude in 10.42527777777778..55.55722222222222 && it.longitude in 112.9325..163.98666666666665
            } == true) {
            mGoalLatLng = LatLng(latLng.latitude, latLng.longitude)
        }
    }

    fun updateGoalZoomLevel(zoomLevel: Double) {
        mGoalZoomLevel = zoomLevel
    }

    /**
     * Copies the camera's present centre, zoom, bearing and pitch into the goal fields and sets
     * the camera to them, so later updates start from where the camera actually is. An
     * out-of-range centre keeps the previous goal centre.
     */
    fun cancelAnimation() {
        val _mapboxMap = mMapboxMap ?: return
        val cameraState = _mapboxMap.cameraState
        updateGoalLatLng(LatLng.fromPoint(cameraState.center))
        mGoalZoomLevel = cameraState.zoom
        mGoalAzimuth = cameraState.bearing
        mGoalElevation = cameraState.pitch
        _mapboxMap.setCamera(CameraOptions.Builder()
            .center(Point.fromLngLat(mGoalLatLng.longitude, mGoalLatLng.latitude))
            .zoom(mGoalZoomLevel)
            .bearing(mGoalAzimuth)
            .pitch(mGoalElevation)
            .padding(cameraState.padding).build())
    }

    /**
     * Jumps straight to the goal fields, keeping the camera's current padding.
     */
    fun endAnimation() {
        val _mapboxMap = mMapboxMap ?: return
        val cameraState = _mapboxMap.cameraState
        _mapboxMap.setCamera(CameraOptions.Builder()
            .center(Point.fromLngLat(mGoalLatLng.longitude, mGoalLatLng.latitude))
            .zoom(mGoalZoomLevel)
            .bearing(mGoalAzimuth)
            .pitch(mGoalElevation)
            .padding(cameraState.padding).build())
    }

    /**
     * Mirrors the point through the camera centre to get bounds centred on the present view:
     * centre (35, 139) and point (35.1, 139.2) give the mirror (34.9, 138.8). The goal centre is
     * not changed; only the zoom may change.
     */
    fun showCenterAndLatLng(point: LatLng?) {
        if (point == null || mMapboxMap == null || mainActivity == null) {
            return
        }

        val _mapboxMap = mMapboxMap!!
        val center = _mapboxMap.cameraState.center
        val southwest = LatLng(center.latitude() * 2 - point.latitude, center.longitude() * 2 - point.longitude)
        val maxPoint = Point.fromLngLat(Math.max(point.longitude, southwest.longitude), Math.max(point.latitude, southwest.latitude))
        val minPoint = Point.fromLngLat(Math.min(point.longitude, southwest.longitude), Math.min(point.latitude, southwest.latitude))
        val bounds = CoordinateBounds.hull(maxPoint, minPoint)

        val density = resources.displayMetrics.density
        val isPortrait = mainActivity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val padding = 80f
        val padding2 = 130f
        // Portrait pads left 80, top 130, right 80 and bottom 190 dp; landscape pads left 130, top
        // 80, right 190 and bottom 80 dp.
        val paddingL = ((if (isPortrait) padding else padding2) * density).toInt()
        val paddingT = ((if (isPortrait) padding2 else padding) * density).toInt()
        val paddingR = ((if (isPortrait) padding else 190f) * density).toInt()
        val paddingB = ((if (isPortrait) 190f else padding) * density).toInt()
        val insets = EdgeInsets(paddingT.toDouble(), paddingL.toDouble(), paddingB.toDouble(), paddingR.toDouble())

        val options = _mapboxMap.cameraForCoordinateBounds(bounds, insets, null, null)
        val northwestPoint = ScreenCoordinate(0.0, 0.0)
        val southeastPoint = ScreenCoordinate(_mapboxMap.size.width.toDouble(), _mapboxMap.size.height.toDouble())
        val northwestLatLng = _mapboxMap.coordinateForPixel(northwestPoint)
        val southeastLatLng = _mapboxMap.coordinateForPixel(southeastPoint)

        val centerLatLng = LatLng.fromPoint(center)
        // Distance from the centre to the nearer of the top-left and bottom-right screen corners.
        val nowDis = Math.min(GeoUtils.roundedDistance(centerLatLng, LatLng.fromPoint(northwestLatLng)), GeoUtils.roundedDistance(centerLatLng, LatLng.fromPoint(southeastLatLng)))
        val afterDis = GeoUtils.roundedDistance(centerLatLng, point)
        // The fitted zoom is taken only when the point lies farther away than that corner
        // distance, so a point already on screen keeps the current zoom.
        if (nowDis < afterDis && options.zoom != null) {
            mGoalZoomLevel = options.zoom!!
        }
        updatePresentLocation(true, true, true)
    }

    /**
     * False when no map exists, true for a null point. The tested area drops 150 dp at the bottom
     * and 130 dp at the top: it takes the coordinates of the bottom-left and top-right corners of
     * that area and requires the point to be strictly inside both ranges.
     */
    fun insideOfVisibleRegion(point: LatLng?): Boolean {
        if (mMapboxMap == null) {
            return false
        }

        val density = resources.displayMetrics.density
        val _mapboxMap = mMapboxMap!!
        val height = _mapboxMap.size.height - (150 * density).toInt()
        val northwestPoint = PointF(0f, height.toFloat())
        val width = _mapboxMap.size.width
        val southeastPoint = PointF(width.toFloat(), (130 * density).toInt().toFloat())

        val topLatLng = _mapboxMap.coordinateForPixel(ScreenCoordinate(northwestPoint.x.toDouble(), northwestPoint.y.toDouble()))
        val bottomLatLng = _mapboxMap.coordinateForPixel(ScreenCoordinate(southeastPoint.x.toDouble(), southeastPoint.y.toDouble()))

        return if (point == null) {
            true
        } else !(point.longitude <= topLatLng.longitude() || point.longitude >= bottomLatLng.longitude() || point.latitude <= topLatLng.latitude() || point.latitude >= bottomLatLng.latitude())
    }

    fun setOnRequestOrbisInfo(callback: OrbisServerManager.TextCallback?) {
        // No-op until initializeMap has created the orbis loader.
        mOrbisMonitor?.setCallback(callback)
    }

    @Subscribe
    fun onAuthResult(event: AuthResultEvent) {
        // Returns when the fragment has no context, e.g. after detaching.
        val ctx =context?:return
        // When the user is logged in (YJLoginManager.isLoggedIn), favourites are synced and redrawn; otherwise their
        // layers are removed.
        if (YJLoginManager.isLoggedIn(ctx)) {
            refreshFavoriteIcon()
        }else {
            favoriteIconFigures?.removeLayers()
        }
    }

    @Subscribe
    fun onShownUIFragmentEvent(event: FragmentTypeChangeEvent) {
        // Tells the favourite helper which screen is now shown.
        favoriteIconFigures?.setFragmentType(event.fragmentType)
    }
}
