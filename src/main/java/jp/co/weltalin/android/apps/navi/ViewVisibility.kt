/*
 * Reports EmgViews as shown only when non-null, hasVisibleEmg and VISIBLE; the setter posts its
 * change, hides with GONE and ignores null.
 */
package jp.co.weltalin.android.apps.navi

import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgViews

object ViewVisibility {
    @JvmStatic
    fun isShownWithEmg(views: EmgViews?): Boolean =
        views != null && views.hasVisibleEmg() && views.visibility == android.view.View.VISIBLE

    @JvmStatic
    fun setVisibilityDeferred(views: EmgViews?, isVisible: Boolean) {
        views?.let {
            it.post { it.visibility = if (isVisible) android.view.View.VISIBLE else android.view.View.GONE }
        }
    }
}
