/*
 * Configures the map's location puck for an IconMode. It picks a bearing image from fixed resource
 * ids, checks that the image is the same size as the last one used, and writes puck and heading
 * settings through the location2 plugin. setupLocationProvider installs a NavLocationProvider; the
 * later calls pass settings to that provider only while it is still the current one. lastIconResId
 * is shared by every call, so each new icon must match the size of the previous one.
 */
package app.map

import android.content.Context
import androidx.annotation.DrawableRes
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearingSource
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.locationcomponent.location2
import androidx.appcompat.content.res.AppCompatResources
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.map.DummyLocationProvider
import jp.co.weltalin.android.apps.navi.utility.UiUtils
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.IconMode
import app.navi.NaviStateHub
import provider.NavLocationProvider

/**
 * Class to manage puck icon
 */
object LocationPuckManager {

    /**
     * Id of the last bearing image accepted; 0 means none yet, which lets the first size check
     * pass. It is set only after a check succeeds and before the plugin settings are written.
     */
    private var lastIconResId = 0

    @JvmStatic
    fun enableLocation(
        activity: MainActivity,
        mapView: MapView?,
        locationProvider: DummyLocationProvider?,
        iconMode: IconMode,
    ) {
        // Always uses the image for non-navigation, non-alternate mode. A size mismatch throws
        // before any setting or state changes, and the check is skipped when applicationContext is
        // null.
        val newIconResId = iconResId(iconMode)
        if (activity.applicationContext != null &&
            !isSameIconSize(activity.applicationContext, newIconResId)
        ) {
            throw RuntimeException("New icon image is not same size")
        }
        lastIconResId = newIconResId
        mapView?.location2?.apply {
            updateSettings {
                // The same fixed drawable fills the first and third puck slots; only the bearing
                // image follows the icon mode.
                locationPuck = LocationPuck2D(
                    AppCompatResources.getDrawable(activity, 2131231303),
                    AppCompatResources.getDrawable(activity, newIconResId),
                    AppCompatResources.getDrawable(activity, 2131231303)
                )
                layerAbove = "on-labels"
                enabled = true
            }
        }
        NaviStateHub.getInstance().addNaviSessionObserver(locationProvider)
        mapView?.location2?.apply {
            // Bearing follows the device heading. If the map's current provider is a
            // NavLocationProvider, it also receives these settings; otherwise that step is
            // skipped.
            updateSettings2 {
                puckBearingSource = PuckBearingSource.HEADING
                (mapView.location2.getLocationProvider() as? NavLocationProvider)?.applySettings(
                    this
                )
            }
        }
        // Runs last, after the puck is enabled and the provider is registered; it does nothing
        // when locationProvider is null.
        locationProvider?.requestLastLocation()
    }

    /**
     * True exactly for the names that have dedicated navigation cases in iconResId; other names
     * still get fallback images there.
     */
    private fun isSupportedIcon(iconMode: IconMode): Boolean = when (iconMode.iconName()) {
        "stdarwbl_small",
        "stdarwrd_small",
        "stdcclbl",
        "stdcclbl_small",
        "stdcclrd",
        "stdcclrd_small",
        -> true
        else -> false
    }

    @JvmStatic
    fun disableLocation(mapView: MapView?) {
        // Disables through the location plugin, while enabling goes through location2. The stored
        // icon id is kept, so the next icon must still match its size.
        mapView?.location?.updateSettings {
            enabled = false
        }
    }

    @JvmStatic
    fun setupLocationProvider(
        activity: MainActivity,
        mapView: MapView?,
        dummyProvider: DummyLocationProvider?
    ) {
        // Builds the provider from the plugin's current second settings, wrapping the optional
        // dummy provider.
        mapView?.location?.setLocationProvider(
            NavLocationProvider(
                activity,
                mapView.location2.getSettings2(),
                dummyProvider
            )
        )
    }

    @JvmStatic
    fun updateLocationIcon(
        activity: MainActivity,
        mapView: MapView,
        iconMode: IconMode,
        isNavigate: Boolean,
        isAlternate: Boolean
    ): Boolean {
        // The icon is applied first and may throw on a size mismatch. The returned flag depends
        // only on iconMode.
        applyIcon(activity, mapView, iconResId(iconMode, isNavigate, isAlternate))
        return isSupportedIcon(iconMode)
    }

    @DrawableRes
    private fun iconResId(
        iconMode: IconMode,
        isNavigate: Boolean = false,
        isAlternate: Boolean = false
    ): Int = if (isNavigate) {
        // Navigation images are shared within each icon family: for example, "stdcclbl_small" with
        // isAlternate false gives 2131231308, the same result as "stdcclrd".
        when (iconMode.iconName()) {
            "stdarwrd_small",
            "stdarwbl_small",
            ->
                if (isAlternate) {
                    2131231307
                } else {
                    2131231306
                }
            "stdcclrd",
            "stdcclbl",
            "stdcclbl_small",
            "stdcclrd_small",
            ->
                if (isAlternate) {
                    2131231310
                } else {
                    2131231308
                }
            else ->
                if (isAlternate) {
                    2131231309
                } else {
                    2131231305
                }
        }
    } else {
        // Outside navigation, each listed name has its own pair of images. Any unlisted name falls
        // back to the "stdcclbl" pair, for example 2131231304 when isAlternate is false.
        when (iconMode.iconName()) {
            "stdarwrd_small",
            ->
                if (isAlternate) {
                    2131231323
                } else {
                    2131231322
                }
            "stdarwbl_small",
            ->
                if (isAlternate) {
                    2131231312
                } else {
                    2131231311
                }
            "stdcclbl_small",
            ->
                if (isAlternate) {
                    2131231315
                } else {
                    2131231313
                }
            "stdcclrd_small",
            ->
                if (isAlternate) {
                    2131231326
                } else {
                    2131231324
                }
            "stdcclrd",
            ->
                if (isAlternate) {
                    2131231325
                } else {
                    2131231321
                }
            "stdcclbl",
            ->
                if (isAlternate) {
                    2131231314
                } else {
                    2131231304
                }
            else ->
                if (isAlternate) {
                    2131231314
                } else {
                    2131231304
                }
        }
    }

    private fun isSameIconSize(context: Context, newIconResId: Int): Boolean {
        if (lastIconResId == 0 || lastIconResId == newIconResId) return true
        val oldDrawable = UiUtils.getDrawableBitmap(context, lastIconResId)
        val newDrawable = UiUtils.getDrawableBitmap(context, newIconResId)
        // Compares height and width. If either bitmap can't be loaded, the result is false, which
        // makes the callers throw.
        return if (oldDrawable != null && newDrawable != null) oldDrawable.height == newDrawable.height && oldDrawable.width == newDrawable.width
        else false
    }

    private fun applyIcon(activity: MainActivity, mapView: MapView, newIconResId: Int) {
        if (activity.applicationContext != null &&
            !isSameIconSize(activity.applicationContext, newIconResId)
        ) {
            throw RuntimeException("New icon image is not same size")
        }
        lastIconResId = newIconResId
        val newBearingImg = AppCompatResources.getDrawable(activity, newIconResId) // NOSONAR
        mapView.location2.apply {
            updateSettings {
                locationPuck = LocationPuck2D(
                    AppCompatResources.getDrawable(activity, 2131231303),
                    newBearingImg,
                    AppCompatResources.getDrawable(activity, 2131231303)
                )
            }
        }
        mapView.location2.apply {
            updateSettings2 {
                puckBearingSource = PuckBearingSource.HEADING
                (mapView.location2.getLocationProvider() as? NavLocationProvider)?.applySettings(
                    this
                )
            }
        }
    }
}
