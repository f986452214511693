/*
 * Builds a pressable label with a main and a sub text: XML attributes are read into fields, and a
 * preset pattern may overwrite color, typography and width mode. The inflated text views then get
 * their text, widths, text appearances and color, and the container gets a pressed-state
 * background tinted from the resolved text color. The apply steps pass data to each other only
 * through these fields, so the order they run in within initViews and setPattern matters. Clicks
 * do not use the platform's click handling; the listener is stored and fired from
 * dispatchTouchEvent.
 */
package jp.co.weltalin.android.apps.navi.ui.expansion_components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils

/**
 * Label with a main and a sub text inside a rounded container. It calls its own click listener on
 * an ACTION_UP inside its bounds reaching this view while it is enabled.
 */
internal class ClickableMultipleLabel(private val mContext: Context, attr: AttributeSet?) : LinearLayout(mContext, attr) {
    private var text: String? = null
    private var subTextView: TextView? = null
    private var subText:String? = null
    private var container: LinearLayout? = null

    /**
     * Color code from the COLOR_ constants; applyColors maps it to textColor, and any value
     * outside them falls back to the primary theme color.
     */
    private var color: Int = 0
    private var typography: Int = 0
    private var subTypography: Int = 0
    /**
     * Resolved color shared by both text views and the pressed background; it stays zero until
     * applyColors runs.
     */
    private var textColor: Int = 0
    /**
     * WIDTH_ constant; WIDTH_EQUAL_WEIGHT switches the texts to the pixel widths in mainWidth and
     * subWidth.
     */
    private var widthMode: Int = 0
    private var subWidth: Int = 0
    private var mainWidth: Int = 0
    /**
     * Preset index 0 to 4 that overwrites color, typography and widthMode; the attribute default 5
     * matches no preset, so the separately read attributes stay in effect.
     */
    private var pattern: Int = 0
    private var textView: TextView? = null

    private var clickListener: OnClickListener? = null

    init {
        this.loadAttributes(attr)
        this.initViews()
    }

    private fun loadAttributes(attr: AttributeSet?) {
        // Any attribute missing from the XML keeps the default given in its read call, and the
        // TypedArray is recycled in finally even if a read throws.
        val styleable = mContext.theme.obtainStyledAttributes(attr, R.styleable.ClickableLabel, 0, 0)
        try {
            text = styleable.getString(R.styleable.ClickableLabel_android_text)
            subText = styleable.getString(R.styleable.ClickableLabel_sub_text)
            widthMode = styleable.getInt(R.styleable.ClickableLabel_widthMode, 0)
            mainWidth = styleable.getDimensionPixelSize(R.styleable.ClickableLabel_mainWidth, WRAP_CONTENT)
            subWidth = styleable.getDimensionPixelSize(R.styleable.ClickableLabel_subWidth, WRAP_CONTENT)
            typography = styleable.getInt(R.styleable.ClickableLabel_typography, 0)
            subTypography = styleable.getInt(R.styleable.ClickableLabel_subTypography, 0)
            color = styleable.getInt(R.styleable.ClickableLabel_color, 0)
            pattern = styleable.getInt(R.styleable.ClickableLabel_pattern, 5)
        } finally {
            styleable.recycle()
        }
    }

    private fun initViews() {
        val inflater = LayoutInflater.from(mContext)
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.panel_clickable_multiple_label, this)

        container = this.findViewById(R.id.clickable_label_container)
        // applyPattern runs first because it overwrites fields that the following steps read.
        this.applyPattern()
        // applyTextLayout must come before applyTypography and applyColors, because it assigns
        // textView and subTextView, which they dereference with !!.
        this.applyTextLayout()
        this.applyTypography()
        this.applySubTypography()
        this.applyColors()
        this.updateBackground()
    }

    private fun applyColors() {
        // Example: pattern 4 sets color to COLOR_FADED (3), which takes the primary theme color
        // and passes it to ThemeUtils.withAlpha together with the opacity_label_secondary integer.
        when (color) {
            COLOR_PRIMARY -> textColor = resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorPrimary, mContext))
            COLOR_SECONDARY -> textColor = resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSecondary, mContext))
            COLOR_ACCENT -> textColor = resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorAccent, mContext))
            COLOR_FADED -> textColor = ThemeUtils.withAlpha(resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorPrimary, mContext)), resources.getInteger(R.integer.opacity_label_secondary))
            COLOR_INVERSE -> textColor = resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorInverse, mContext))
            COLOR_OVERRIDE_WARNING -> {
                textColor = resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorOverrideWarning, mContext))
            }
            else -> textColor = resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorPrimary, mContext))
        }
        // Both texts always get the same color. The background is not touched here, so the callers
        // that change the color also call updateBackground.
        textView!!.setTextColor(textColor)
        subTextView!!.setTextColor(textColor)
    }

    private fun applyPattern() {
        // Cases 0 to 4 each set all three fields; any other value leaves them as loaded from XML
        // or as set by earlier setters.
        when (pattern) {
            0 -> {
                color = COLOR_SECONDARY
                typography = TYPO_LABEL_STANDARD
                widthMode = WIDTH_WRAP_CONTENT
            }
            1 -> {
                color = COLOR_SECONDARY
                typography = TYPO_LABEL_EMPHASIS
                widthMode = WIDTH_WRAP_CONTENT
            }
            2 -> {
                color = COLOR_PRIMARY
                typography = TYPO_LABEL_STANDARD
                widthMode = WIDTH_WRAP_CONTENT
            }
            3 -> {
                color = COLOR_ACCENT
                typography = TYPO_LABEL_STANDARD
                widthMode = WIDTH_WRAP_CONTENT
            }
            4 -> {
                color = COLOR_FADED
                typography = TYPO_LABEL_STANDARD
                widthMode = WIDTH_WRAP_CONTENT
            }
        }
        // Runs for every pattern, including unmatched ones, so initViews and setPattern replace
        // any subTypography attribute with typography; only a later setSubTypography keeps a
        // different value.
        subTypography = typography
    }

    private fun applyTypography() {
        if (typography == TYPO_LABEL_EMPHASIS) {
            textView!!.setTextAppearance(mContext, R.style.TextViewFontLabelEmphasis)
        } else {
            textView!!.setTextAppearance(mContext, R.style.TextViewFontLabelStandard)
        }
    }

    private fun applySubTypography() {
        if (subTypography == TYPO_LABEL_EMPHASIS) {
            subTextView!!.setTextAppearance(mContext, R.style.TextViewFontLabelTerciary)
        } else {
            subTextView!!.setTextAppearance(mContext, R.style.TextViewFontLabelTerciary)
        }
    }

    private fun applyTextLayout() {
        textView = this.findViewById(R.id.multiline_label)
        subTextView = this.findViewById(R.id.clickable_sub_label)

        textView?.text = text
        subTextView?.text = subText
        // Example: widthMode 1 (WIDTH_EQUAL_WEIGHT) sets pixel widths from mainWidth and subWidth
        // and forces single lines; 0 and any unknown value give both texts new WRAP_CONTENT
        // params.
        when (widthMode) {
            WIDTH_WRAP_CONTENT -> {
                textView?.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                subTextView?.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            }
            WIDTH_EQUAL_WEIGHT -> {
                textView?.width = mainWidth
                subTextView?.width = subWidth
                textView?.isSingleLine = true
                subTextView?.isSingleLine = true
            }
            else -> {
                textView?.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                subTextView?.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            }
        }
    }

    private fun updateBackground() {
        // The pressed background is rounded by the container's measured height.
        measuredSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED).toFloat()
        // An UNSPECIFIED spec with size 0 lets the container take its content size, so
        // measuredHeight is usable even before the first layout pass.
        container!!.measure(measuredSize.toInt(), measuredSize.toInt())
        measuredSize = container!!.measuredHeight.toFloat()

        val selected = GradientDrawable()

        val unselected = GradientDrawable()
        // The pressed tint is derived from textColor, so this must run after applyColors.
        unselected.setColor(ThemeUtils.withAlpha(textColor, resources.getInteger(R.integer.opacity_clickable)))
        unselected.shape = GradientDrawable.RECTANGLE
        // Example: a container 48 px tall gets a 48 px radius, which is at least half its height,
        // so the ends are fully rounded.
        unselected.cornerRadius = measuredSize

        val selector = StateListDrawable()
        // StateListDrawable uses the first entry that matches, so this enabled-and-pressed entry
        // must be added before the empty state set, which matches every state.
        selector.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), unselected)
        selector.addState(IntArray(0), selected)

        container!!.background = selector
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Right and bottom edges are exclusive, so a finger lifted exactly at x = width counts as
        // outside; ACTION_CANCEL never fires the listener.
        if (event.action == MotionEvent.ACTION_UP && isEnabled &&
            event.x >= 0 && event.x < width && event.y >= 0 && event.y < height) {
            // The listener runs before the event is passed on, and the children still receive the
            // event afterwards.
            if (clickListener != null) clickListener!!.onClick(this)
        }

        return super.dispatchTouchEvent(event)
    }

    fun setColor(color: Int) {
        this.color = color

        // Re-runs applyColors and updateBackground so that the texts and the pressed tint both use
        // the new code; typography and widths stay as they are.
        this.applyColors()
        this.updateBackground()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // 100.toFloat() makes the division floating-point, so an opacity integer of 40 gives alpha
        // 0.4 instead of 0; enabling the view restores full opacity.
        setAlpha((if (!enabled) resources.getInteger(R.integer.opacity_disabled)/100.toFloat() else 1).toFloat())
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // super is not called, so the listener is kept only here for dispatchTouchEvent and View's
        // own click path has nothing to run.
        clickListener = l
    }

    fun setPattern(pattern: Int) {
        // Re-runs the whole chain from initViews, so a matching preset replaces colors,
        // typographies and width mode set through the other setters.
        this.pattern = pattern

        this.applyPattern()
        this.applyTextLayout()
        this.applyTypography()
        this.applySubTypography()
        this.applyColors()
        this.updateBackground()
    }

    fun setSubText(sub_text:String?) {
        subText = sub_text
        // Relies on the views that initViews looked up, and the constructor always runs initViews.
        subTextView!!.text = subText
    }

    fun setSubTypography(subtypo: Int) {
        subTypography = subtypo

        // Only the sub text's appearance is reapplied; a later setPattern overwrites this value
        // with typography.
        this.applySubTypography()
    }

    fun setText(text: String?) {
        this.text = text
        textView!!.text = this.text
    }

    fun setTypography(typography: Int) {
        this.typography = typography

        // Only the main text's appearance changes; subTypography keeps its value until
        // applyPattern copies typography over it.
        this.applyTypography()
    }

    companion object {
        /**
         * Codes accepted by setColor and the color attribute; MultipleSnackBar passes
         * COLOR_INVERSE, COLOR_FADED and COLOR_OVERRIDE_WARNING.
         */
        const val COLOR_ACCENT = 2
        const val COLOR_FADED = 3
        const val COLOR_INVERSE = 4
        const val COLOR_OVERRIDE_WARNING = 5
        const val COLOR_PRIMARY = 0
        const val COLOR_SECONDARY = 1

        const val TYPO_LABEL_EMPHASIS = 1
        const val TYPO_LABEL_STANDARD = 0

        const val WIDTH_EQUAL_WEIGHT = 1
        const val WIDTH_WRAP_CONTENT = 0

        /**
         * Written by updateBackground just before it is used; because it lives in the companion,
         * all instances share one value.
         */
        private var measuredSize: Float = 0.toFloat()
    }
}
