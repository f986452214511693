/*
 * Status bar and window inset helpers. Status bar appearance goes through WindowInsetsController
 * on API 30 (R) and later and through the deprecated systemUiVisibility flags below that.
 * applyTopInsetMargin keeps a view's top margin at its original value plus the system bar top
 * inset on every inset dispatch.
 */
package jp.co.weltalin.android.apps.navi.utility

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

@Suppress("DEPRECATION")
object SystemBarUtils {

    // region ステータスバー

    /** ステータスバーのアイコン・文字を明るい色に設定 */
    @JvmStatic
    fun clearLightStatusBar(window: Window?) {
        window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Appearance 0 with the light-status-bars mask clears only that bit; a window without
            // an insets controller is left unchanged.
            window.insetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
        } else {
            // ANDing with the inverted flag clears only the light status bar bit and keeps every
            // other flag.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /** ステータスバーのアイコン・文字を暗い色に設定 */
    @JvmStatic
    fun setLightStatusBar(window: Window?) {
        window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /** ステータスバーの色を透明に設定 */
    @JvmStatic
    fun clearStatusBarColor(window: Window?) {
        window ?: return
        window.statusBarColor = Color.TRANSPARENT
    }

    // endregion

    // region 寸法取得

    /** 寸法リソースをピクセル値で取得 */
    @JvmStatic
    fun getDimenPixelSize(context: Context, resId: Int): Int {
        return context.resources.getDimensionPixelSize(resId)
    }

    // endregion

    // region ウィンドウインセット / レイアウト

    /** アプリ領域の上端位置を取得 */
    @JvmStatic
    fun getVisibleTopInset(window: Window?): Int {
        if (window == null) return 0
        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        return rect.top
    }

    /** ジェスチャーナビゲーションが有効か判定 */
    @JvmStatic
    fun isGestureNavigation(context: Context): Boolean {
        // Reads the secure navigation_mode setting, treats a missing value as 0 and returns true
        // only when the value is 2.
        return Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) == 2
    }

    /** ステータスバーの裏までレイアウトを広げ、ステータスバーのアイコン・文字を暗い色に設定 */
    @JvmStatic
    fun setFullscreenImmersive(w: Window?) {

        // The flags are assigned rather than ORed, so any other systemUiVisibility flags on the
        // decor view are cleared; a null window does nothing.
        w?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** ビューの上端マージンをシステムバーのインセット分加算し、変化したら func を呼ぶ */
    @JvmStatic
    fun applyTopInsetMargin(view: View, func: () -> Unit = {}) {
        // Captured once at call time, so each later dispatch adds the inset to this base rather
        // than to the previous result; it is 0 when the params are not MarginLayoutParams.
        val startTopMargin = view.layoutParams.let { (it as? ViewGroup.MarginLayoutParams)?.topMargin } ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val newTopMargin =
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top + startTopMargin
            // The margins differ only when the top inset is non-zero: a base of 8 and an inset of
            // 24 give 32. func then runs on every such dispatch, and the cast below requires
            // MarginLayoutParams.
            if (startTopMargin != newTopMargin) {
                v.layoutParams = (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    this.topMargin = newTopMargin
                }
                func()
            }
            // Hands the insets to the view's own onApplyWindowInsets and returns its result, so
            // the default handling still runs.
            windowInsets.let { WindowInsetsCompat.toWindowInsetsCompat(v.onApplyWindowInsets(it.toWindowInsets())) }
        }
    }

    /** ビューの上端マージンがステータスバーと被らないよう調整 */
    @JvmStatic
    fun applyDefaultTopInset(view: View) {
        applyTopInsetMargin(view)
    }

    // endregion
}
