/*
 * Exposes the map screen to the rest of the app as one static entry point that Java callers reach
 * through @JvmStatic members, with most members forwarding to the MapFragment held in a single
 * shared field. Until setFragment stores a fragment, most calls do nothing and getters return
 * fixed fallbacks such as 0f, -1.0, 18 or false. Dimension and azimuth changes follow one path:
 * the new value is written to preferenceManager, inherited from MainActivityHolder, and the map
 * then receives NaviController.getMapViewState() through setConfig. getDisplayMode and
 * getMapDimensionMode read preferenceManager alone and so answer without a fragment.
 */
package jp.co.weltalin.android.apps.navi

import android.animation.Animator
import android.graphics.Rect
import android.widget.Toast
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.IconMode
import java.util.Observer
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode
import jp.co.weltalin.android.apps.navi.domain.model.DisplayMode
import jp.co.weltalin.android.apps.navi.domain.model.IconType
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.map.MapFragment
import jp.co.weltalin.android.apps.navi.map.MapGestureListener
import jp.co.weltalin.android.apps.navi.map.figures.CacheSelectedLocationFigures
import jp.co.weltalin.android.apps.navi.map.figures.SelectedLocationFigures
import jp.co.weltalin.android.apps.navi.model.SearchedLocation
import jp.co.weltalin.android.apps.navi.model.SelectedRegisterLocationModel
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.CarIconMode
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import app.navi.NaviStateHub
import app.navi.history.NaviController
import navi.settings2.DebugBuildChecker
import navi.settings2.DefaultNaviSettings

object MapFacade : MainActivityHolder() {
    /**
     * The only state the object holds; each setFragment call replaces it, and every fragment?.
     * call below is skipped while it is null.
     */
    private var fragment: MapFragment? = null

    /**
     * Stores the fragment and at once hands it the current view state from NaviController, so a
     * newly attached map starts configured. Listeners added through addMapViewListener before this
     * call are not kept, since they were forwarded to a null fragment.
     */
    @JvmStatic
    fun setFragment(fragment: MapFragment) {
        this.fragment = fragment
        fragment?.setConfig(NaviController.getMapViewState(), true)
    }

    @JvmStatic
    fun getFragment(): MapFragment? = fragment

    @JvmStatic
    @JvmOverloads
    fun zoomIn(animated: Boolean = false) {
        // Any running camera animation is cancelled first so the zoom step starts from a still
        // camera.
        fragment?.apply {
            cancelAnimation()
            zoomIn()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun zoomOut(animated: Boolean = false) {
        fragment?.apply {
            cancelAnimation()
            zoomOut()
        }
    }

    @JvmStatic
    fun updateGoalLatLng(latLng: LatLng?) {
        fragment?.updateGoalLatLng(latLng)
    }

    @JvmStatic
    fun setMapAzimuthMode(mode: MapAzimuthMode) {
        fragment?.setMapAzimuthMode(mode)
    }

    /**
     * Flips between 2D and 3D using the stored preference, not the map, as the source of the
     * current mode; when the preference is null nothing changes. Going to 2D turns HEADING_UP into
     * NORTH_UP, going to 3D turns NORTH_UP into HEADING_UP, and FREE is left as is: for example 2D
     * with NORTH_UP becomes 3D with HEADING_UP.
     */
    @JvmStatic
    fun toggleDimensionMode() {
        val curMode = preferenceManager?.mapDimensionMode
        fragment?.apply {
            when (curMode) {
                MapDimensionMode.THREE_DIMENSIONS -> {
                    preferenceManager?.setMapDimensionMode(MapDimensionMode.TWO_DIMENSIONS)
                    if (mapAzimuthMode == MapAzimuthMode.HEADING_UP) {
                        preferenceManager?.setMapAzimuthMode(MapAzimuthMode.NORTH_UP)
                    }
                    // Preferences are written before the view state is fetched, so setConfig
                    // receives state read after the change.
                    setConfig(NaviController.getMapViewState(), true)
                }
                MapDimensionMode.TWO_DIMENSIONS -> {
                    preferenceManager?.setMapDimensionMode(MapDimensionMode.THREE_DIMENSIONS)
                    if (mapAzimuthMode == MapAzimuthMode.NORTH_UP) {
                        preferenceManager?.setMapAzimuthMode(MapAzimuthMode.HEADING_UP)
                    }
                    setConfig(NaviController.getMapViewState(), true)
                }
                else -> {}
            }
        }
    }

    @JvmStatic
    fun setNaviMode(isNaviMode: Boolean) {
        fragment?.setNaviMode(isNaviMode)
    }

    /**
     * Unlike toggleDimensionMode, the azimuth mode is left unchanged, and the preference is only
     * written when a fragment exists.
     */
    @JvmStatic
    fun setTwoDimensions() {
        fragment?.apply {
            preferenceManager?.setMapDimensionMode(MapDimensionMode.TWO_DIMENSIONS)
            setConfig(NaviController.getMapViewState(), true)
        }
    }

    @JvmStatic
    fun setThreeDimensions() {
        fragment?.apply {
            preferenceManager?.setMapDimensionMode(MapDimensionMode.THREE_DIMENSIONS)
            setConfig(NaviController.getMapViewState(), true)
        }
    }

    /**
     * Registers preferenceManager itself as a gesture listener; with no preferenceManager or no
     * fragment nothing is registered, and removeDefaultMapViewListener undoes it the same way.
     */
    @JvmStatic
    fun addDefaultMapViewListener() {
        preferenceManager?.let { addMapViewListener(it) }
    }

    @JvmStatic
    fun removeDefaultMapViewListener() {
        preferenceManager?.let { removeMapViewListener(it) }
    }

    @JvmStatic
    fun addMapViewListener(listener: MapGestureListener) {
        fragment?.addMapViewListener(listener)
    }

    @JvmStatic
    fun removeMapViewListener(listener: MapGestureListener) {
        fragment?.removeMapViewListener(listener)
    }

    /**
     * Each direction sets exactly one of the four moveOnetime arguments to 1: up the fourth, right
     * the first, down the third and left the second.
     */
    @JvmStatic
    fun moveOnetimeUp() {
        fragment?.moveOnetime(0, 0, 0, 1)
    }

    @JvmStatic
    fun moveOnetimeRight() {
        fragment?.moveOnetime(1, 0, 0, 0)
    }

    @JvmStatic
    fun moveOnetimeDown() {
        fragment?.moveOnetime(0, 0, 1, 0)
    }

    @JvmStatic
    fun moveOnetimeLeft() {
        fragment?.moveOnetime(0, 1, 0, 0)
    }

    /**
     * Returns before touching the map when preferenceManager is null. HEADING_UP and NORTH_UP swap
     * through the preference and setConfig, while FREE keeps its mode and only turns the camera to
     * azimuth 0 after cancelling animation; a null mode does nothing.
     */
    @JvmStatic
    fun toggleAzimuthMode() {
        val manager = preferenceManager ?: return
        fragment?.apply {
            when (mapAzimuthMode) {
                MapAzimuthMode.HEADING_UP -> {
                    manager.setMapAzimuthMode(MapAzimuthMode.NORTH_UP)
                    setConfig(NaviController.getMapViewState(), true)
                }
                MapAzimuthMode.NORTH_UP -> {
                    manager.setMapAzimuthMode(MapAzimuthMode.HEADING_UP)
                    setConfig(NaviController.getMapViewState(), true)
                }
                MapAzimuthMode.FREE -> {
                    cancelAnimation()
                    setAzimuth(0f)
                }
                else -> {}
            }
        }
    }

    /**
     * In FREE mode the mode is kept and the azimuth is set directly after cancelling animation,
     * returning early; in any other mode, null included, HEADING_UP is stored and the view state
     * applied again.
     */
    @JvmStatic
    fun resetAzimuthToHeading() {
        fragment?.apply {
            if (mapAzimuthMode === MapAzimuthMode.FREE) {
                cancelAnimation()
                setAzimuth(NaviStateHub.getInstance().speed)
                return
            }
            preferenceManager?.setMapAzimuthMode(MapAzimuthMode.HEADING_UP)
            setConfig(NaviController.getMapViewState(), true)
        }
    }

    /**
     * Same two paths as resetAzimuthToHeading, with azimuth 0 for FREE and NORTH_UP stored
     * otherwise.
     */
    @JvmStatic
    fun resetAzimuthToNorth() {
        fragment?.apply {
            if (mapAzimuthMode === MapAzimuthMode.FREE) {
                cancelAnimation()
                setAzimuth(0f)
                return
            }
            preferenceManager?.setMapAzimuthMode(MapAzimuthMode.NORTH_UP)
            setConfig(NaviController.getMapViewState(), true)
        }
    }

    @JvmStatic
    val mapAzimuthMode: MapAzimuthMode?
        get() = fragment?.mapAzimuthMode

    /**
     * Falls back to 0f when no fragment is attached.
     */
    @JvmStatic
    val azimuth: Float
        get() = fragment?.getAzimuth() ?: 0f

    /**
     * Reads the display mode from a fresh settings snapshot, or from DefaultNaviSettings when
     * preferenceManager is null, so it works before a fragment is set.
     */
    @JvmStatic
    fun getDisplayMode(): DisplayMode {
        preferenceManager?.let { return it.buildSettingsSnapshot().displayMode }
        return DefaultNaviSettings.displayMode
    }

    // マップ表示状態 START

    @JvmStatic
    val mapView: MapView?
      get() = fragment?.mapView

    @JvmStatic
    val mapboxMap: MapboxMap?
        get() = fragment?.getMapboxMap()

    // マップスキーマ
    @JvmStatic
    fun deleteColorSchemeObservable(observer: Observer) {
        fragment?.deleteColorSchemeObservable(observer)
    }

    @JvmStatic
    fun addColorSchemeObservable(observer: Observer) {
        fragment?.addColorSchemeObservable(observer)
    }

    /**
     * Pushes the present location and the current color scheme into the fragment's observable
     * before notifying, so observers added with addColorSchemeObservable are notified after both
     * values are set; setBrandIconConfig runs after the observers.
     */
    @JvmStatic
    fun updateColorScheme() {
        fragment?.run {
            mapSchemeObservable.setLocation(getPresentLatLng())
            mapSchemeObservable.setColorScheme(NaviController.getMapViewState().colorScheme)
            mapSchemeObservable.notifyObservers()
            setBrandIconConfig()
        }
    }

    @JvmStatic
    fun addOrbisIcon() {
        fragment?.addOrbisIcon()
    }

    /**
     * Returns zoom level 18 when no fragment is attached.
     */
    @JvmStatic
    fun getOldZoomLevel(): Int = fragment?.getOldZoomLevel() ?: 18

    // 現在地に移動
    @JvmStatic
    fun showPresentLocation() {
        fragment?.apply {
            cancelAnimation()
            showPresentLocation()
        }
    }

    /**
     * Ends, rather than cancels, any running animation before moving; showLocationZoomAlt takes
     * the same steps but calls showLocationZoom0.
     */
    @JvmStatic
    fun showLocationZoom(latlng: LatLng, goalZoomLevel: Int) {
        fragment?.apply {
            endAnimation()
            showLocationZoom(latlng, goalZoomLevel)
        }
    }

    @JvmStatic
    fun showLocationZoomAlt(latlng: LatLng, goalZoomLevel: Int) {
        fragment?.apply {
            endAnimation()
            showLocationZoom0(latlng, goalZoomLevel)
        }
    }

    /**
     * Only CAR_ICON modes are handled, and the choice is saved to preferences only after the
     * fragment reports it applied the icon; any other icon type, a missing fragment or a rejected
     * mode returns false and leaves the preference untouched.
     */
    @JvmStatic
    fun setSelectedIconMode(selectedIconMode: IconMode): Boolean {
        if (selectedIconMode.iconType === IconType.CAR_ICON) {
            val mode = selectedIconMode as CarIconMode
            if (fragment?.setIconMode(mode) == true) {
                preferenceManager?.setCarIcon(mode)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun setGoodLine(hasGoodLine: Boolean) {
        fragment?.apply {
            DebugLog.writeDebug("devuser", "setGoodLine=$hasGoodLine")
            setGoodLine(hasGoodLine)
        }
    }

    /**
     * Java callers using the no-argument overload get isSearchMode = true.
     */
    @JvmStatic
    @JvmOverloads
    fun refreshFavoriteIcon(isSearchMode: Boolean = true) {
        fragment?.refreshFavoriteIcon(isSearchMode)
    }

    @JvmStatic
    fun zoomToSpan(latlngs: ArrayList<LatLng>, bounds: Rect, paddingAsPercent: Float, listener: Animator.AnimatorListener?) {
        fragment?.zoomToSpan(latlngs, bounds, paddingAsPercent, listener)
    }

    /**
     * Java callers that omit the last argument get isQuickScroll = true.
     */
    @JvmStatic
    @JvmOverloads
    fun setLocationSearchOffsetY(mapCenterLatLng: LatLng?, offsetY: Float, isQuickScroll: Boolean = true) {
        fragment?.setLocationSearchOffsetY(mapCenterLatLng, offsetY, isQuickScroll)
    }

    @JvmStatic
    fun updateGoalZoomLevel(goalZoomLevel: Double) {
        fragment?.updateGoalZoomLevel(goalZoomLevel)
    }

    // マップ表示状態 END

    // ロケーション表示状態 START

    // 施設マーカー表示
    @JvmStatic
    fun showSearchedLocation(
        list: java.util.ArrayList<SearchedLocation>?,
        requestFocusOnFirstSpot: Boolean,
        moving: Boolean
    ) {
        fragment?.showSearchedLocation(list, requestFocusOnFirstSpot, moving)
    }

    // 施設マーカー削除
    @JvmStatic
    fun hideSearchedLocation() {
        fragment?.hideSearchedLocation()
    }

    // 登録地マーカー表示
    @JvmStatic
    fun showRegisteredLocation(isSelectHome: Boolean) {
        // The registered list comes from mainActivity and may be null; it is passed on unchecked
        // together with the flag.
        val list = mainActivity?.registeredLocations
        fragment?.showRegisteredLocation(list, isSelectHome)
    }

    // 登録地マーカー削除
    @JvmStatic
    fun hideRegisteredLocation() {
        fragment?.hideRegisteredLocation()
    }

    // 登録地選択マーカー表示・非表示
    @JvmStatic
    fun isShowSelectedRegisteredLocation(): Boolean = fragment?.isShowSelectedRegisteredLocation() ?: false

    @JvmStatic
    fun showSelectedRegisteredLocation(latLng: LatLng?, selectedRegisterLocatoionModel: SelectedRegisterLocationModel?, requestFocus: Boolean) {
        fragment?.showSelectedRegisteredLocation(latLng, selectedRegisterLocatoionModel, requestFocus)
    }

    // 登録地選択マーカー削除
    @JvmStatic
    fun hideSelectedLocationMarker() {
        fragment?.hideSelectedLocationMarker()
    }

    @JvmStatic
    fun showSelectedParkingMarker(latLng: LatLng?) {
        fragment?.showSelectedParkingMarker(latLng)
    }

    @JvmStatic
    fun showCacheSelectedLocationMarker(latLng: LatLng?, cacheSelectedLocationMarkerType: CacheSelectedLocationFigures.CacheSelectedLocationMarkerType?) {
        fragment?.showCacheSelectedLocationMarker(latLng, cacheSelectedLocationMarkerType)
    }

    @JvmStatic
    fun hideCacheSelectedLocationMarker() {
        fragment?.hideCacheSelectedLocationMarker()
    }

    @JvmStatic
    fun showSelectedLocationMarker(latLng: LatLng?, selectedLocationMarkerType: SelectedLocationFigures.SelectedLocationMarkerType?, requestFocus: Boolean) {
        fragment?.showSelectedLocationMarker(latLng, selectedLocationMarkerType, requestFocus)
    }

    @JvmStatic
    fun showCenterAndLatLng(latLng: LatLng?) {
        fragment?.showCenterAndLatLng(latLng)
    }

    @JvmStatic
    fun hidePassPointMarker() {
        fragment?.hidePassPointMarker()
    }

    @JvmStatic
    val version: String
        get() = fragment?.getVersion() ?: ""

    // ロケーション表示状態 END

    // Vics開始
    @JvmStatic
    fun enableVics() {
        // The safe-driving preference is written only inside the fragment block, so with no
        // fragment attached neither the preference nor the map changes.
        fragment?.apply {
            preferenceManager?.setSafeDriving(true)
            enableVics()
        }
    }

    // Vics停止
    @JvmStatic
    fun disableVics() {
        // Mirrors enableVics, clearing the same preference before disabling the layer.
        fragment?.apply {
            preferenceManager?.setSafeDriving(false)
            disableVics()
        }
    }

    // コンテンツの最新更新日時
    @JvmStatic
    val latestVicsUpdateTime: Short
        get() = fragment?.getLatestVicsUpdateTime() ?: -1

    // 表示範囲の左下・右上緯度経度を取得
    @JvmStatic
    fun getLeftBottomRightTopLatLng(): Array<LatLng>? = fragment?.getLeftBottomRightTopLatLng()

    @JvmStatic
    fun loadTempSavedLatLng() {
        fragment?.loadTempSavedLatLng()
    }

    @JvmStatic
    fun saveTempLatLng() {
        fragment?.saveTempLatLng()
    }

    @JvmStatic
    fun clearTempLatLng() {
        fragment?.clearTempLatLng()
    }

    @JvmStatic
    val centerLatLng: LatLng?
        get() = fragment?.getCenterLatLng()

    /**
     * Multiplies a pixel count by the fragment's meters per pixel, so 100 pixels at 0.5 m/px gives
     * 50.0. A result of -1.0 marks that no fragment was attached.
     */
    @JvmStatic
    fun metersForPixels(metersForPixels: Int): Double {
        return (fragment?.run {
            metersForPixels * this.getMeterPerPixcel()
        } ?: -1.0)
    }

    /**
     * -1.0 marks that no fragment is attached, as in metersForPixels.
     */
    @JvmStatic
    val speed: Double
        get() = fragment?.speed ?: -1.0

    /**
     * Reports false both for a point outside the view and when no fragment is attached.
     */
    @JvmStatic
    fun insideOfVisibleRegion(latLng: LatLng?): Boolean = fragment?.insideOfVisibleRegion(latLng) ?: false

    /**
     * The debug toast is shown on debug-signed builds even when no fragment is attached; the route
     * highlight itself needs the fragment.
     */
    @JvmStatic
    fun highlightRoute(condition: String) {
        if (DebugBuildChecker.isDebugSigned(appContext)) {
            Toast.makeText(mainActivity, "Select : $condition", Toast.LENGTH_SHORT).show()
        }
        fragment?.highlightRoute(condition)
    }

    @JvmStatic
    fun getMapDimensionMode(): MapDimensionMode? = preferenceManager?.mapDimensionMode

    @JvmStatic
    fun getPresentLatLng(): LatLng? = fragment?.getPresentLatLng()

    @JvmStatic
    fun isNightMap(): Boolean = fragment?.isNightMap() ?: false

    /**
     * Needs both a fragment and preferenceManager, and passes the offline-mode flag from a
     * settings snapshot to the fragment's speed warning.
     */
    @JvmStatic
    fun updateSpeedWarning() {
        fragment?.let { mapFragment ->
            preferenceManager?.apply {
                buildSettingsSnapshot()?.let {
                    mapFragment.updateSpeedWarning(buildSettingsSnapshot().isOfflineMode)
                }
            }
        }
    }
}
