/*
 * Builds a title bar from XML attributes: readAttributes reads the color, title, up to four icon
 * resources and a button count from the TabAppBar styleable, initViews inflates the bar's layout
 * into this view and shows the title, and setupOptions reveals the first buttonCount option icons
 * together with their spacers. Colors are applied in onFinishInflate and again whenever setColor
 * is called, tinting the icons and title, filling the background and, when the context is an
 * Activity, recoloring the status bar. Option icons that setupOptions did not reveal stay null, so
 * their enable and listener setters do nothing.
 */
package jp.co.weltalin.android.apps.navi.ui.components

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.weltalin.android.apps.navi.R

/**
 * Tab共通のタイトルバー
 */
class TabAppBar : ConstraintLayout {

    private var contentLayout: ConstraintLayout? = null

    /**
     * Defaults to COLOR_PRIMARY_DARK, is replaced by readAttributes and by setColor, and is read
     * only by applyColor.
     */
    private var color: Color = Color.COLOR_PRIMARY_DARK

    private var titleLabel: SimpleLabel? = null
    private var title: String? = null

    private var option1Icon: ClickableIcon? = null
    /**
     * -1 means no icon resource was given, and the matching setup method then keeps whatever image
     * the layout defines; the same holds for options 2 to 4.
     */
    private var option1IconRes: Int = -1

    private var option2Icon: ClickableIcon? = null
    private var option2IconRes: Int = -1

    private var option3Icon: ClickableIcon? = null
    private var option3IconRes: Int = -1

    private var option4Icon: ClickableIcon? = null
    private var option4IconRes: Int = -1

    /**
     * The number of option icons to reveal, read from the attributes; only the values 1 to 4
     * reveal anything.
     */
    private var buttonCount: Int = 0

    /**
     * タイトルバーの色
     */
    enum class Color(val num: Int) {
        COLOR_PRIMARY(0),
        COLOR_SURFACE(1),
        COLOR_SECONDARY_VARIANT(2),
        COLOR_PRIMARY_DARK(99)
    }

    /**
     * The order matters: readAttributes fills title, the icon ids and buttonCount, initViews needs
     * title and creates the views, and setupOptions needs both the ids and the inflated views.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
        initViews()
        setupOptions()
        setClickable(true)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // Values are read by index (0 color, 1 to 4 icons, 5 button count, 6 title), so these
        // positions must match the styleable declaration; recycle in finally releases the array
        // even if a read throws.
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.TabAppBar, 0, 0)
        try {

            val colorValue = typedArray.getInt(
                0,
                Color.COLOR_PRIMARY_DARK.num
            )

            // Any value that matches no constant falls back to primary dark: 1 gives
            // COLOR_SURFACE, while 7 or a missing attribute (default 99) gives COLOR_PRIMARY_DARK.
            this.color = when (colorValue) {
                Color.COLOR_PRIMARY.num -> Color.COLOR_PRIMARY
                Color.COLOR_SURFACE.num -> Color.COLOR_SURFACE
                Color.COLOR_SECONDARY_VARIANT.num -> Color.COLOR_SECONDARY_VARIANT
                else -> Color.COLOR_PRIMARY_DARK
            }

            this.option1IconRes =
                typedArray.getResourceId(1, -1)
            this.option2IconRes =
                typedArray.getResourceId(2, -1)
            this.option3IconRes =
                typedArray.getResourceId(3, -1)
            this.option4IconRes =
                typedArray.getResourceId(4, -1)

            this.title = typedArray.getString(6)
            this.buttonCount = typedArray.getInt(5, 0)

        } finally {
            typedArray.recycle()
        }
    }

    private fun initViews() {
        // Inflating with this view as root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.content_tab_app_bar, this)
        this.contentLayout = findViewById(R.id.root_layout)
        this.titleLabel = findViewById(R.id.title_label)
        titleLabel?.text = title
    }

    private fun applyColor() {
        // Each branch tints all four icons with a code passed to setColors, sets the title color
        // and then yields the background color; COLOR_SURFACE has no branch of its own and takes
        // else, so it gets code 2 and colorSurface.
        val barColor = when (color) {
            Color.COLOR_PRIMARY_DARK -> {
                this.option1Icon?.setColors(99)
                this.option2Icon?.setColors(99)
                this.option3Icon?.setColors(99)
                this.option4Icon?.setColors(99)
                // A ColorStateList with one empty state set matches every state, so the title
                // keeps a single color whether it is pressed, disabled or neither.
                this.titleLabel?.setTextColor(
                    ColorStateList(arrayOf(IntArray(0)), intArrayOf(resources.getColor(2131099861)))
                )
                resources.getColor(2131099875)
            }
            Color.COLOR_PRIMARY -> {
                this.option1Icon?.setColors(0)
                this.option2Icon?.setColors(0)
                this.option3Icon?.setColors(0)
                this.option4Icon?.setColors(0)
                this.titleLabel?.setTextColor(R.attr.uikit_attr_03cd)
                resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorPrimary, context))
            }
            Color.COLOR_SECONDARY_VARIANT -> {
                this.option1Icon?.setColors(1)
                this.option2Icon?.setColors(1)
                this.option3Icon?.setColors(1)
                this.option4Icon?.setColors(1)
                this.titleLabel?.setTextColor(R.attr.uikit_attr_03ce)
                resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSecondaryVariant, context))
            }
            else -> {
                this.option1Icon?.setColors(2)
                this.option2Icon?.setColors(2)
                this.option3Icon?.setColors(2)
                this.option4Icon?.setColors(2)
                this.titleLabel?.setTextColor(R.attr.uikit_attr_03d0)
                resources.getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSurface, context))
            }
        }

        contentLayout?.setBackgroundColor(barColor)

        // Only a view whose context is itself an Activity reaches the window; the
        // translucent-status flag is cleared and system bar backgrounds are requested so that
        // statusBarColor takes effect.
        if (context is Activity) {
            val window = (context as Activity).window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            @Suppress("DEPRECATION")
            window.statusBarColor = barColor
        }
    }

    private fun setupOption1() {
        // The icon is looked up in the inflated layout, so initViews must have run first; the
        // spacer beside the icon is shown along with it.
        option1Icon = findViewById(R.id.cl_option1)
        val ic1 = option1IconRes
        if (ic1 != -1) {
            option1Icon?.setImageResource(ic1)
        }
        option1Icon?.visibility = View.VISIBLE
        findViewById<Space>(R.id.space1).visibility = View.VISIBLE
    }

    private fun setupOption2() {
        option2Icon = findViewById(R.id.cl_option2)
        val ic1 = option2IconRes
        if (ic1 != -1) {
            option2Icon?.setImageResource(ic1)
        }
        option2Icon?.visibility = View.VISIBLE
        findViewById<Space>(R.id.space2).visibility = View.VISIBLE
    }

    private fun setupOption3() {
        option3Icon = findViewById(R.id.cl_option3)
        val ic1 = option3IconRes
        if (ic1 != -1) {
            option3Icon?.setImageResource(ic1)
        }
        option3Icon?.visibility = View.VISIBLE
        findViewById<Space>(R.id.space3).visibility = View.VISIBLE
    }

    private fun setupOption4() {
        option4Icon = findViewById(R.id.cl_option4)
        val ic1 = option4IconRes
        if (ic1 != -1) {
            option4Icon?.setImageResource(ic1)
        }
        option4Icon?.visibility = View.VISIBLE
        findViewById<Space>(R.id.space4).visibility = View.VISIBLE
    }

    private fun setupOptions() {
        // Options are revealed cumulatively and in order, so 3 shows options 1, 2 and 3 and leaves
        // option 4 null; there is no else branch, so a count of 5 or -1 shows none.
        when (this.buttonCount) {
            0 -> {
                // 表示なし
            }
            1 -> {
                setupOption1()
            }
            2 -> {
                setupOption1()
                setupOption2()
            }
            3 -> {
                setupOption1()
                setupOption2()
                setupOption3()
            }
            4 -> {
                setupOption1()
                setupOption2()
                setupOption3()
                setupOption4()
            }
        }
    }

    /**
     * Each icon is null-checked, so an option that setupOptions did not reveal ignores its flag.
     */
    public fun setOptionsEnabled(option1: Boolean, option2: Boolean, option3: Boolean, option4: Boolean) {
        option1Icon?.setEnabled(option1)
        option2Icon?.setEnabled(option2)
        option3Icon?.setEnabled(option3)
        option4Icon?.setEnabled(option4)
    }

    /**
     * Colors are applied here rather than in the constructor, after setupOptions has assigned the
     * icons they tint.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        applyColor()
    }

    /**
     * Reapplies every color at once, including the Activity's status bar.
     */
    public fun setColor(color: Color) {
        this.color = color
        applyColor()
    }

    public fun setOption1ButtonEnabled(enabled: Boolean) {
        this.option1Icon?.setEnabled(enabled)
    }
    /**
     * Does nothing when option 1 was not revealed, because option1Icon is then null; the same
     * holds for options 2 to 4 below.
     */
    public fun setOption1ClickListener(listener: View.OnClickListener) {
        this.option1Icon?.setOnClickListener(listener)
    }

    public fun setOption2ButtonEnabled(enabled: Boolean) {
        this.option2Icon?.setEnabled(enabled)
    }
    public fun setOption2ClickListener(listener: View.OnClickListener) {
        this.option2Icon?.setOnClickListener(listener)
    }

    public fun setOption3ButtonEnabled(enabled: Boolean) {
        this.option3Icon?.setEnabled(enabled)
    }
    public fun setOption3ClickListener(listener: View.OnClickListener) {
        this.option3Icon?.setOnClickListener(listener)
    }

    public fun setOption4ButtonEnabled(enabled: Boolean) {
        this.option4Icon?.setEnabled(enabled)
    }
    public fun setOption4ClickListener(listener: View.OnClickListener) {
        this.option4Icon?.setOnClickListener(listener)
    }

    /**
     * The title field is updated as well, but after inflation only the label displays it.
     */
    public fun setTitle(title: String) {
        this.title = title
        this.titleLabel?.text = title
    }
}
