/*
 * Shows one text in the inflated multiline_label view, optionally followed by a spacer and an
 * extra view, which is either an inflated layout attribute or a chip. Attributes are loaded into
 * fields, and updateText reapplies text, color, text appearance and line mode from those fields
 * whenever a setter changes one; -9999 and -1 mark an unset color or resource. The extra layout is
 * added only in onFinishInflate, so only instances built from XML get it.
 */
package jp.co.weltalin.android.apps.navi.ui.expansion_components

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.components.SimpleChip
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils

internal class VariableLinesLabel(protected var mContext: Context, attr: AttributeSet?) : LinearLayout(mContext, attr) {
    private var text: String? = null
    private var layoutResId: Int = 0
    private var textColor: Int = 0
    private var textAppearance: Int = 0
    /**
     * Pixel width applied in single and center modes; 0 keeps the view's own width.
     */
    private var maxWidth:Int = 0
    /**
     * LINE_MODE_ constant; unknown values act like LINE_MODE_PLURAL.
     */
    private var lineMode: Int = 0

    init {
        this.loadAttributes(attr)
        this.inflateLayout()
    }

    private fun loadAttributes(attr: AttributeSet?) {
        val styleable = mContext.theme.obtainStyledAttributes(attr, R.styleable.SimpleLabel, 0, 0)
        try {
            lineMode = styleable.getInt(R.styleable.SimpleLabel_lineMode, 0)
            layoutResId = styleable.getResourceId(R.styleable.SimpleLabel_layout, -1)
            maxWidth = styleable.getDimensionPixelSize(R.styleable.SimpleLabel_maxWidth, 0)
            text = styleable.getString(R.styleable.SimpleLabel_android_text)
            textAppearance = styleable.getResourceId(R.styleable.SimpleLabel_textAppearance, -1)
            textColor = styleable.getColor(R.styleable.SimpleLabel_textColor, -9999)
        } finally {
            styleable.recycle()
        }
    }

    private fun inflateLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.panel_variable_lines_label, this)
    }

    private fun addInnerView() {
        if (layoutResId != -1) {
            val space = Space(mContext)
            // A height of -1 is MATCH_PARENT, so the spacer fills the row's height at
            // padding_medium width.
            space.layoutParams = LayoutParams(
                    resources.getDimension(R.dimen.padding_medium).toInt(), -1)
            // With a null root, the layout's own root params are dropped and replaced by the
            // centered WRAP_CONTENT params below.
            val viewToAdd = LayoutInflater.from(mContext).inflate(layoutResId, null)
            val params = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            this.addView(space)
            this.addView(viewToAdd, params)
        }
    }

    fun getText(): String? {
        return text
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // By this point the panel inflated in init exists, so updateText finds multiline_label and
        // the extra view is added after it.
        updateText()

        this.addInnerView()
    }

    fun setChip(chip: SimpleChip?) {
        // Each call appends another spacer and chip; earlier ones are not removed.
        val space = Space(mContext)
        space.layoutParams = LayoutParams(resources.getDimension(R.dimen.padding_medium).toInt(), -1)
        val params = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        this.addView(space)
        this.addView(chip, params)
    }

    fun setText(text: String?) {
        this.text = text
        updateText()
    }

    fun setTextColor(colorRes: Int) {
        // Takes a theme attribute id, not a color: it is resolved here and stored, so later
        // updateText calls keep applying it.
        textColor = resources.getColor(ThemeUtils.resolveThemeAttr(colorRes, mContext))
        updateText()
    }

    fun setTypography(typo: Int) {
        // Expects a style resource id for setTextAppearance; -1 makes updateText skip it.
        textAppearance = typo
        updateText()
    }

    private fun updateText() {
        val view = findViewById<TextView>(R.id.multiline_label)
        view.text = this.text

        if (textColor != -9999) view.setTextColor(textColor)
        // The color is set before the appearance, so a text appearance that defines its own color
        // overrides textColor.
        if (textAppearance != -1) view.setTextAppearance(mContext, textAppearance)

        // Example: lineMode 2 with maxWidth 300 sets the width to 300 px and ellipsizes long text
        // in the middle.
        when (lineMode) {
            LINE_MODE_PLURAL -> view.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            LINE_MODE_SINGLE -> {
                if (maxWidth > 0) view.width = maxWidth
                view.ellipsize = TextUtils.TruncateAt.END
            }
            LINE_MODE_CENTER -> {
                if (maxWidth > 0) view.width = maxWidth
                view.ellipsize = TextUtils.TruncateAt.MIDDLE
            }
            else -> view.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        }
    }

    fun setTextColor(list: ColorStateList?) {
        val view = findViewById<TextView>(R.id.multiline_label)
        // Only the view changes and textColor keeps its value, so a later updateText from setText
        // or setTypography reapplies the stored color if one is set.
        view.setTextColor(list)
    }

    companion object {
        private const val LINE_MODE_PLURAL = 0
        private const val LINE_MODE_SINGLE = 1
        private const val LINE_MODE_CENTER = 2
    }
}
