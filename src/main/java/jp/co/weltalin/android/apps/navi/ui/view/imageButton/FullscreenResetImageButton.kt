/*
 * Button that, while attached to a window, listens to its own clicks and on each click resets the
 * fullscreen map through the main activity's map controller, then sends a click log.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton

import android.content.Context
import android.util.AttributeSet
import android.view.View

class FullscreenResetImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AnimatedImageButton(context, attrs), View.OnClickListener {

    override fun onAttachedToWindow() {
        this.setOnClickListener(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        this.setOnClickListener(null)
        super.onDetachedFromWindow()
    }

    override fun onClick(view: View?) {
        // Does nothing when no main activity is available.
        val mainActivity = mainActivity ?: return
        mainActivity.getMapController().resetFullscreenMap()
        mainActivity.getLogger()
            .sendClickLog("top_fullscreen_map", mapOf(Pair("click", "reset_fullmap_btn")))
    }
}
