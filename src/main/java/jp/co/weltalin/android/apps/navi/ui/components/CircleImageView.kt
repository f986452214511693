/*
 * An image view that uses the oval_shadow drawable as its background and clips its image to that
 * background's outline.
 */
package jp.co.weltalin.android.apps.navi.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.ViewOutlineProvider

import androidx.appcompat.widget.AppCompatImageView

import jp.co.weltalin.android.apps.navi.R

/*
 * 背景の形で画像をクリップするView
 */
class CircleImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    init {
        setOutlineProvider(ViewOutlineProvider.BACKGROUND)
        // Without this, the outline only shapes the shadow and the image is drawn unclipped.
        setClipToOutline(true)
        setBackgroundResource(R.drawable.oval_shadow)
    }
}
