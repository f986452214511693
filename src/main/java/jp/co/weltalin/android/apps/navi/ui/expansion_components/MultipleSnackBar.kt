/*
 * Shows a snack bar with a multi-line label, an optional bold line and icon, and two buttons on a
 * rounded background, all set up from XML attributes in the constructor. setColors maps one color
 * type to theme attributes for the texts and background and to color codes for both buttons.
 * Showing and hiding use slide animations, and hidePending tells onAnimationEnd whether to take
 * the bar out of layout. setHideTimer starts an auto-dismiss that fires on a Timer thread, moves
 * to the UI thread through the activity, and acts only if its timer is still the current one.
 */
package jp.co.weltalin.android.apps.navi.ui.expansion_components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.components.ClickableLabel
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils
import java.util.Timer
import java.util.TimerTask

internal class MultipleSnackBar(private val mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs) {
    /**
     * Timer whose task may still dismiss the bar; setHideTimer replaces it on each call, and it is
     * cleared on cancel or dismissal.
     */
    private var hideTimer: Timer? = null
    /**
     * True from animateOut until that animation ends; animateIn clears it, so the bar is not set
     * GONE when an animation ends after the bar was shown again.
     */
    private var hidePending = false
    private val labelView: VariableLinesLabel
    private val boldLabel: TextView
    private val iconLayout: RelativeLayout
    private val leftButton: ClickableMultipleLabel
    private val rightButton: ClickableLabel
    private val background: GradientDrawable

    init {
        val mInflater = LayoutInflater.from(mContext)
        val v = mInflater.inflate(R.layout.panel_snack_bar, this)

        labelView = v.findViewById(R.id.label)
        boldLabel = v.findViewById(R.id.label_bold)
        iconLayout = v.findViewById(R.id.icon_layout)
        leftButton = v.findViewById(R.id.left_button)
        rightButton = v.findViewById(R.id.right_button)
        // Created before the attributes are applied, because setColors colors this drawable.
        this.background = GradientDrawable()
        background.setShape(GradientDrawable.RECTANGLE)
        background.cornerRadius = resources
                .getDimensionPixelSize(R.dimen.snackbar_corner_radius).toFloat()
        val draggable = v.findViewById<View>(R.id.snackbar_draggable)
        draggable
                .setBackground(background)

        val styledAttrs = mContext.obtainStyledAttributes(attrs, R.styleable.PanelSnackBar)
        try {
            val label = styledAttrs.getString(R.styleable.PanelSnackBar_label)
            val leftButtonText = styledAttrs.getString(R.styleable.PanelSnackBar_leftButtonText)
            val rightButtonText = styledAttrs.getString(R.styleable.PanelSnackBar_rightButtonText)
            // Default is COLOR_NORMAL; an unknown value makes setColors return without changing
            // any color.
            val colorType = styledAttrs.getInteger(R.styleable.PanelSnackBar_colorType, COLOR_NORMAL)
            setLabelText(label)
            setLeftButtonText(leftButtonText)
            setRightButtonText(rightButtonText)
            setColors(colorType)
        } finally {
            styledAttrs.recycle()
        }
    }

    fun cancelHideTimer() {
        // Calling with no timer set does nothing.
        if (hideTimer != null) {
            hideTimer!!.cancel()
            hideTimer = null
        }
    }

    fun animateOut() {
        // The animation plays while the view is still VISIBLE; onAnimationEnd sets GONE
        // afterwards.
        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_fade_out_right))
        hidePending = true
    }

    fun animateIn() {
        hidePending = false
        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_fade_in_right))
        // Setting VISIBLE makes a bar that an earlier hide left GONE appear again.
        visibility = View.VISIBLE
    }

    /**
     * Called by View when the animation started with startAnimation finishes; after an in
     * animation hidePending is false, so the bar stays visible.
     */
    override fun onAnimationEnd() {
        super.onAnimationEnd()
        if (hidePending) {
            visibility = View.GONE
            hidePending = false
        }
    }

    fun setBoldText(label: String?) {
        if (label == null) {
            boldLabel.visibility = View.GONE
        } else {
            boldLabel.visibility = View.VISIBLE
            boldLabel.text = label
        }
    }

    fun setButtonColor(color: Int) {
        // The same int goes unchanged to both buttons, whereas setColors gives each button its own
        // code.
        leftButton.setColor(color)
        rightButton.setColor(color)
    }

    fun setColors(colorType: Int) {
        val labelColorAttr: Int
        val boldColorAttr: Int
        val leftButtonColor: Int
        val rightButtonColor: Int
        val backgroundColor: Int
        // Example: COLOR_ACCENT (1) gives primary-colored texts, a faded left button, right button
        // code 1 and the accent background.
        when (colorType) {
            COLOR_NORMAL -> {
                labelColorAttr = R.attr.colorInverse
                boldColorAttr = R.attr.colorInverse
                leftButtonColor = ClickableMultipleLabel.COLOR_INVERSE
                rightButtonColor = 4
                backgroundColor = R.attr.colorMasked
            }
            COLOR_ACCENT -> {
                labelColorAttr = R.attr.colorPrimary
                boldColorAttr = R.attr.colorPrimary
                leftButtonColor = ClickableMultipleLabel.COLOR_FADED
                rightButtonColor = 1
                backgroundColor = R.attr.colorAccentBackground
            }
            COLOR_ALERT -> {
                labelColorAttr = R.attr.colorOverrideWarning
                boldColorAttr = R.attr.colorOverrideWarning
                leftButtonColor = ClickableMultipleLabel.COLOR_OVERRIDE_WARNING
                rightButtonColor = 5
                backgroundColor = R.attr.colorInverseBackground
            }
            COLOR_INVERSE -> {
                labelColorAttr = R.attr.colorMasked
                boldColorAttr = R.attr.colorMasked
                leftButtonColor = ClickableMultipleLabel.COLOR_OVERRIDE_WARNING
                rightButtonColor = 5
                backgroundColor = R.attr.colorInverseBackground
            }
            else -> return
        }
        // labelView receives the attribute id itself because VariableLinesLabel.setTextColor
        // resolves it, while the bold TextView needs the resolved color here.
        labelView.setTextColor(labelColorAttr)
        boldLabel.setTextColor(resources.getColor(ThemeUtils.resolveThemeAttr(boldColorAttr, mContext)))
        leftButton.setColor(leftButtonColor)
        // The right button's plain numbers are passed unchanged to ClickableLabel.setColor.
        rightButton.setColor(rightButtonColor)
        background.setColor(resources.getColor(ThemeUtils.resolveThemeAttr(backgroundColor, mContext)))
    }

    fun setHideTimer(activity: MainActivity) {
        // Cancelling first keeps at most one dismissal pending, and each call restarts the full
        // 5500 ms delay.
        cancelHideTimer()
        val timer = Timer()
        hideTimer = timer
        // The task receives the timer so dismiss can tell whether it is still the current one.
        timer.schedule(HideTimerTask(activity, this, timer), SNACK_BAR_HIDE_DELAY)
    }

    fun setIcon(v: View?) {
        if (v == null) {
            iconLayout.visibility = View.GONE
        } else {
            iconLayout.visibility = View.VISIBLE
            // Each non-null call replaces any earlier icon in the layout.
            iconLayout.removeAllViews()
            iconLayout.addView(v)
        }
    }

    fun setLabelText(s: String?) {
        labelView.setText(s)
    }

    fun setLeftButtonSubText(s: String?) {
        leftButton.setSubText(s)
    }

    fun setLeftButtonText(s: String?) {
        leftButton.setText(s)
    }

    fun setOnLeftClickListener(onClickListener: OnClickListener?) {
        leftButton.setOnClickListener(onClickListener)
    }

    fun setOnRightClickListener(onClickListener: OnClickListener?) {
        rightButton.setOnClickListener(onClickListener)
    }

    fun setRightButtonText(s: String?) {
        rightButton.setText(s)
    }

    private class HideTimerTask(private val activity: MainActivity, private val bar: MultipleSnackBar, private val timer: Timer) : TimerTask() {
        override fun run() {
            // run executes on the Timer's thread, so the view work is posted to the UI thread
            // through the activity.
            this.activity.runOnUiThread { dismiss(bar) }
        }

        private fun dismiss(bar: MultipleSnackBar) {
            // cancelHideTimer or a newer timer may have replaced the field by the time this runs;
            // then nothing is done.
            if (bar.hideTimer !== timer) return
            // After cancel this Timer accepts no further tasks, and its thread ends.
            timer.cancel()
            bar.animateOut()
            bar.hideTimer = null
        }
    }

    companion object {

        private const val COLOR_NORMAL = 0
        private const val COLOR_ACCENT = 1
        private const val COLOR_ALERT = 2
        private const val COLOR_INVERSE = 3

        /**
         * Milliseconds, the unit Timer.schedule uses for its delay.
         */
        private const val SNACK_BAR_HIDE_DELAY = 5500L
    }
}
