/*
 * A floating bar that inflates view_floating_input_bar into itself. Its methods find child views
 * by id to restyle them, switch the leading icon between menu and back, show or hide the input
 * box, and attach listeners. applyTheme sets the backgrounds, one shared icon tint and the text
 * color. setIconResource copies the current icon's color filter onto the new drawable, so a tint
 * applied earlier survives icon switches. Click and long-click listeners go on the wrapping button
 * and area views rather than on the icon or text views.
 */
package jp.co.weltalin.android.apps.navi.ui.components

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import androidx.core.content.res.ResourcesCompat
import jp.co.weltalin.android.apps.navi.R

class FloatingInputBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Passing true attaches the inflated children to this layout, so the findViewById calls in
        // the other methods can reach them right after construction.
        LayoutInflater.from(context).inflate(R.layout.view_floating_input_bar, this, true)
    }

    private fun setIconResource(resId: Int) {
        val drawable = ResourcesCompat.getDrawable(resources, resId, null)
        // If the resource yields no drawable, the current icon is left unchanged.
        if (drawable != null) {
            val iconView = findViewById<AppCompatImageView>(R.id.menu_and_back_icon)
            // Copying the old filter keeps the applyTheme tint. If the current drawable is null,
            // the new icon gets no filter.
            drawable.colorFilter = iconView.drawable?.colorFilter
            iconView.setImageDrawable(drawable)
        }
    }

    fun applyTheme() {
        findViewById<ConstraintLayout>(R.id.floating_input_bar).background = ContextCompat.getDrawable(context, R.drawable.bg_floating_input_bar)

        // インプットボックスの背景
        findViewById<View>(R.id.input_box).background = ContextCompat.getDrawable(context, R.drawable.bg_gray_bright_blue_40dp)

        // アイコンのtint
        val colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.fib_ic_tint),
            PorterDuff.Mode.SRC_IN
        )
        // Both icons share one filter. SRC_IN keeps each icon's shape and alpha but replaces its
        // colors with the tint.
        findViewById<AppCompatImageView>(R.id.menu_and_back_icon).drawable.colorFilter = colorFilter
        findViewById<AppCompatImageView>(R.id.voice_icon_image).drawable.colorFilter = colorFilter

        // 入力欄の文字色
        val textView = findViewById<TextView>(R.id.input_text)
        textView.setTextColor(resources.getColor(R.color.fib_text_color, context.getTheme()))
    }

    fun setMenuIcon() {
        setIconResource(R.drawable.f_hamburger)
    }

    fun setBackIcon() {
        setIconResource(R.drawable.f_chevron_left)
    }

    fun hideInputBox() {
        // GONE, unlike INVISIBLE, also frees the box's layout space.
        findViewById<View>(R.id.input_box).visibility = GONE
    }

    fun showInputBox() {
        findViewById<View>(R.id.input_box).visibility = VISIBLE
    }

    fun setInputTextClickListener(onClickListener: OnClickListener) {
        // The listener goes on input_text_area, so taps anywhere in that area respond, not just
        // taps on the text.
        findViewById<View>(R.id.input_text_area).setOnClickListener(onClickListener)
    }

    fun setMenuAndBackClickListener(onClickListener: OnClickListener) {
        findViewById<View>(R.id.menu_and_back_button).setOnClickListener(onClickListener)
    }

    /**
     * This is the same view as the click listener, so a click and a long click can both be handled
     * there.
     */
    fun setMenuAndBackLongClickListener(onLongClickListener: OnLongClickListener) {
        findViewById<View>(R.id.menu_and_back_button).setOnLongClickListener(onLongClickListener)
    }

    fun setVoiceIconClickListener(onClickListener: OnClickListener) {
        findViewById<View>(R.id.voice_icon_button).setOnClickListener(onClickListener)
    }
}
