/*
 * Applies the day/night color scheme and styles the map's on-screen controls. applyColorScheme
 * sets the AppCompat default night mode from a given scheme or from the saved settings. The
 * styling functions either find each control by id under a container or take it directly, then set
 * its drawables and text colors through that view's context, so values resolve for the context's
 * current configuration. A missing view or a null argument makes them skip that control.
 */
package jp.co.weltalin.android.apps.navi.utility

import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.apps.navi.MapFacade
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationImageButton
import jp.co.weltalin.android.apps.navi.ui.view.button.SpeedLimitButton
import jp.co.weltalin.android.apps.navi.ui.view.button.VicsButton
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.CompassImageButton
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.EnableTrackingImageButton
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchMapDimensionImageButton
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.SwitchRoadTypeImageButton
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.ZoomInImageButton
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.ZoomOutImageButton
import jp.co.weltalin.android.apps.navi.ui.view.textView.ZoomLevelTextView
import app.navi.history.NaviController

object MapControllerStyles {

    // region 色スキーム

    @JvmStatic
    fun applyColorScheme(colorScheme: ColorScheme? = null) {
        // A null argument falls back to the colorScheme in the current settings snapshot.
        when (colorScheme ?: NaviController.instance.buildSettingsSnapshot().colorScheme) {
            ColorScheme.NIGHT -> {
                // 2 is AppCompatDelegate.MODE_NIGHT_YES, which forces night resources.
                AppCompatDelegate.setDefaultNightMode(2)
            }
            ColorScheme.DAYTIME -> {
                // 1 is MODE_NIGHT_NO, which forces day resources.
                AppCompatDelegate.setDefaultNightMode(1)
            }
            else -> {
                // -1 is MODE_NIGHT_FOLLOW_SYSTEM; every other scheme follows the system, and only
                // this branch also asks MapFacade to update its color scheme.
                AppCompatDelegate.setDefaultNightMode(-1)
                MapFacade.updateColorScheme()
            }
        }
    }

    @JvmStatic
    fun applyDefaultColorScheme() {
        // Passes no scheme, so the saved setting decides.
        MapControllerStyles.applyColorScheme()
    }

    // endregion

    // region マップ上ボタンのスタイリング

    @JvmStatic
    fun styleControllers(mapControllerView: RelativeLayout?) {
        if (mapControllerView == null) {
            return
        }

        // コンパスボタン
        val compassButton = mapControllerView.findViewById<CompassImageButton>(R.id.controller_compass)
        // Each control is styled only if it is found under this container, so a layout that lacks
        // some of them is still handled.
        if (compassButton != null) {
            val ctx = compassButton.context
            compassButton.background = ContextCompat.getDrawable(ctx, R.drawable.btn_compass_24_32_bkg)
            compassButton.setImageResource(R.drawable.btn_compass_24_32)
        }

        // VICSボタン
        val vicsButton = mapControllerView.findViewById<VicsButton>(R.id.controller_vics)
        if (vicsButton != null) {
            val ctx = vicsButton.context
            vicsButton.background = ContextCompat.getDrawable(ctx, R.drawable.road_info_bkg)
            vicsButton.setTextColor(ContextCompat.getColor(ctx, R.color.controller_text_color))
        }

        // 速度制限ボタン
        val speedLimitButton = mapControllerView.findViewById<SpeedLimitButton>(R.id.group_speed_limit_button)
        if (speedLimitButton != null) {
            // 0 is not a valid resource id, so the background stays unchanged until the button has
            // recorded one; applySpeedLimitBackground applies the same rule to a single button.
            val resId = speedLimitButton.lastResourceId
            if (resId != 0) {
                speedLimitButton.background = ContextCompat.getDrawable(speedLimitButton.context, resId)
            }
        }

        // ズームインボタン
        val zoomInButton = mapControllerView.findViewById<ZoomInImageButton>(R.id.zoom_in)
        if (zoomInButton != null) {
            // The zoom, dimension and tracking buttons get only their icon image here, and their
            // backgrounds are left as they are.
            zoomInButton.setImageResource(R.drawable.btn_zoom_in_24_32)
        }

        // ズームレベル表示
        val zoomLevelView = mapControllerView.findViewById<ZoomLevelTextView>(R.id.zoom_text)
        if (zoomLevelView != null) {
            val ctx = zoomLevelView.context
            zoomLevelView.background = ContextCompat.getDrawable(ctx, R.drawable.btn_zoom_level_24_32)
            zoomLevelView.setTextColor(ContextCompat.getColor(ctx, R.color.controller_text_color))
        }

        // ズームアウトボタン
        val zoomOutButton = mapControllerView.findViewById<ZoomOutImageButton>(R.id.zoom_out)
        if (zoomOutButton != null) {
            zoomOutButton.setImageResource(R.drawable.btn_zoom_out_24_32)
        }

        // 3D/2D切替ボタン
        val switchMapDimensionButton = mapControllerView.findViewById<SwitchMapDimensionImageButton>(R.id.switch_map_dimension_button)
        if (switchMapDimensionButton != null) {
            switchMapDimensionButton.setImageResource(R.drawable.btn_3d_map_48_48)
        }

        // 追従ボタン
        val enableTrackingButton = mapControllerView.findViewById<EnableTrackingImageButton>(R.id.enable_tracking_image_button)
        if (enableTrackingButton != null) {
            enableTrackingButton.setImageResource(R.drawable.btn_calm_map_48_48)
        }
    }

    // endregion

    // region ボタンにアイコンを設定

    @JvmStatic
    fun setTopIconDrawable(button: Button?) {
        // Sets only the top compound drawable at its intrinsic size and clears the left, right and
        // bottom drawables; a null button skips the call.
        button?.setCompoundDrawablesWithIntrinsicBounds(
            null, ContextCompat.getDrawable(button.context, R.drawable.btn_region_48_48), null, null
        )
    }

    @JvmStatic
    fun setTopIconDrawableAlt(button: Button?) {
        // Same as setTopIconDrawable, but with the btn_regulated_48_48 icon.
        button?.setCompoundDrawablesWithIntrinsicBounds(
            null, ContextCompat.getDrawable(button.context, R.drawable.btn_regulated_48_48), null, null
        )
    }

    @JvmStatic
    fun applySpeedLimitBackground(button: SpeedLimitButton?) {
        button ?: return
        val resId = button.lastResourceId
        if (resId != 0) {
            button.background = ContextCompat.getDrawable(button.context, resId)
        }
    }

    @JvmStatic
    fun setPressButtonIcon(button: PressAnimationImageButton?) {
        button?.setImageResource(R.drawable.btn_under_16_32)
    }

    @JvmStatic
    fun setRoadTypeButtonIcon(button: SwitchRoadTypeImageButton?) {
        button?.setImageResource(R.drawable.btn_road_type_48_48)
    }

    @JvmStatic
    fun styleVicsButton(button: VicsButton?) {
        button ?: return
        val ctx = button.context
        // Same background and text color as the VICS step in styleControllers, for a button that
        // is held outside a container.
        button.background = ContextCompat.getDrawable(ctx, R.drawable.road_info_bkg)
        button.setTextColor(ContextCompat.getColor(ctx, R.color.controller_text_color))
    }

    // endregion
}
