/*
 * Title bar with a back icon, a title label and up to three option icons; the option count,
 * images, color mode and title come from layout attributes. The constructor reads the attributes,
 * inflates the layout and shows the requested option icons, and onFinishInflate then applies the
 * color mode, which also colors the hosting activity's status bar. Option icons fill from the
 * first one: mode 3 shows options 3, 2 and 1, mode 2 shows 2 and 1, and mode 1 shows only 1, each
 * with its divider. Setters can later change the title, back icon or color mode, or switch to a
 * single option, and apply the change at once.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils;

public class SimpleAppBar extends LinearLayout {
    private static final int BACK_BUTTON_RESOURCE_DEFAULT = R.drawable.ic_lsb_back;
    private Context context;
    private String title;
    private SimpleLabel titleLabel;
    private ClickableIcon backIcon;
    /**
     * Null until setupOptions shows the icon; the click-listener and enable setters depend on it
     * being assigned.
     */
    private ClickableIcon option1Icon = null;
    private ClickableIcon option2Icon = null;
    private ClickableIcon option3Icon = null;
    private LinearLayout titleContainer;
    /**
     * 0, 2 and 99 (the default) pick fixed color sets in applyColors; any other value picks the
     * list-container colors.
     */
    private int colorMode;
    private int option1IconRes;
    private int option2IconRes;
    private int option3IconRes;
    private int backIconRes;
    /**
     * How many option icons to show, 1 to 3; any other value leaves the option views as the layout
     * inflates them.
     */
    private int optionMode;

    public SimpleAppBar( Context context, AttributeSet attrs ) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        inflateViews();
        setupOptions();
        this.setClickable(true);
    }

    private void readAttributes( AttributeSet attrs ) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleAppBar, 0, 0);
        try {
            // Attribute indices: 0 back icon (default ic_lsb_back), 1 color mode (default 99), 2
            // to 4 option icons (default -1), 5 option count (default 0), 6 title.
            colorMode = ta.getInt(1, 99);
            option1IconRes = ta.getResourceId(2, -1);
            option2IconRes = ta.getResourceId(3, -1);
            option3IconRes = ta.getResourceId(4, -1);
            backIconRes = ta.getResourceId(0, BACK_BUTTON_RESOURCE_DEFAULT);
            title = ta.getString(6);
            optionMode = ta.getInt(5, 0);
        } finally {
            ta.recycle();
        }
    }

    private void inflateViews() {
        LayoutInflater.from(context).inflate(R.layout.simple_app_bar, this);
        titleContainer = findViewById(R.id.simple_alternative_container);
        backIcon = findViewById(R.id.simple_alternative_back);
        try {
            // A missing back icon resource is only logged, so inflation still finishes.
            backIcon.setImageResource(backIconRes);
        } catch (Resources.NotFoundException e) {
            DebugLog.logException(e);
        }
        titleLabel = findViewById(R.id.simple_alternative_label);
        titleLabel.setText(title);
    }

    private void applyColors() {
        int bgColor;
        int contentColorAttr;
        int iconMode;
        // Each mode picks the bar background, the title color attribute and an icon color mode,
        // which goes to every icon that exists.
        switch (colorMode) {
            case 0:
                bgColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.ElementTitleBarDetourBgColor, context));
                contentColorAttr = R.attr.ColorWhiteElementColor;
                iconMode = 0;
                break;
            case 2:
                bgColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.ElementTitleBarHighwayBgColor, context));
                contentColorAttr = R.attr.ColorBlackElementColor;
                iconMode = 1;
                break;
            case 99:
                bgColor = getResources().getColor(R.color.translucent);
                contentColorAttr = 0;
                iconMode = 99;
                break;
            default:
                bgColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.verticalNaviListContainerBackground, context));
                contentColorAttr = R.attr.ColorAccentElementColor;
                iconMode = 2;
        }

        if (option1Icon != null) {
            option1Icon.setColors(iconMode);
        }

        if (option2Icon != null) {
            option2Icon.setColors(iconMode);
        }

        if (option3Icon != null) {
            option3Icon.setColors(iconMode);
        }

        backIcon.setColors(iconMode);
        titleContainer.setBackgroundColor(bgColor);

        // Mode 99 takes the title color from a fixed color resource instead of a theme attribute.
        if (colorMode != 99) {
            if (contentColorAttr != 0) {
                // SimpleLabel takes the theme attribute and resolves it itself.
                titleLabel.setTextColor(contentColorAttr);
            }
        } else {
            ColorStateList colorList =
                    new ColorStateList(
                            new int[][]{
                                    new int[0]
                            },
                            new int[]{
                                    getResources().getColor(R.color.simple_alternative_bar_text_color)
                            }
                    );
            titleLabel.setTextColor(colorList);
        }

        // The status bar gets the same color as the bar; a context that is not itself an Activity
        // leaves the window as it is.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(bgColor);
            SystemBarUtils.clearLightStatusBar(window);
        }
    }

    private void setupOptions() {
        // Cases fall through, so a higher mode also shows every lower-numbered option; mode 3 runs
        // all three blocks.
        switch (optionMode) {
            case 3:
                option3Icon = findViewById(R.id.simple_alternative_option3);
                option3Icon.setVisibility(View.VISIBLE);
                option3Icon.setImageResource(option3IconRes);
                findViewById(R.id.simple_alternative_vertical_divider_3).setVisibility(VISIBLE);
            case 2:
                option2Icon = findViewById(R.id.simple_alternative_option2);
                option2Icon.setVisibility(View.VISIBLE);
                option2Icon.setImageResource(option2IconRes);
                findViewById(R.id.simple_alternative_vertical_divider_2).setVisibility(VISIBLE);
            case 1:
                option1Icon = findViewById(R.id.simple_alternative_option1);
                option1Icon.setImageResource(option1IconRes);
                option1Icon.setVisibility(View.VISIBLE);
                findViewById(R.id.simple_alternative_vertical_divider_1).setVisibility(VISIBLE);
                break;
            default:
        }

        // A second fall-through hides the unused slots: mode 1 hides options 2 and 3, mode 2 hides
        // option 3, and mode 3 or any other value hides nothing.
        switch (optionMode) {
            case 1:
                findViewById(R.id.simple_alternative_option2).setVisibility(View.GONE);
                findViewById(R.id.simple_alternative_vertical_divider_2).setVisibility(GONE);
            case 2:
                findViewById(R.id.simple_alternative_option3).setVisibility(View.GONE);
                findViewById(R.id.simple_alternative_vertical_divider_3).setVisibility(GONE);
            default:
        }
    }

    /**
     * Hides the icons and dividers but keeps the icon fields, so setOptionsEnabled can still reach
     * them.
     */
    public void hideOptions() {
        if (option1Icon != null) {
            option1Icon.setVisibility(View.GONE);
        }
        if (option2Icon != null) {
            option2Icon.setVisibility(View.GONE);
        }
        if (option3Icon != null) {
            option3Icon.setVisibility(View.GONE);
        }

        findViewById(R.id.simple_alternative_vertical_divider_1).setVisibility(GONE);
        findViewById(R.id.simple_alternative_vertical_divider_2).setVisibility(GONE);
        findViewById(R.id.simple_alternative_vertical_divider_3).setVisibility(GONE);
    }

    public void setOptionsEnabled( boolean option1Enable, boolean option2Enable, boolean option3Enable ) {
        if (option1Icon != null) option1Icon.setEnabled(option1Enable);
        if (option2Icon != null) option2Icon.setEnabled(option2Enable);
        if (option3Icon != null) option3Icon.setEnabled(option3Enable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Colors are applied here, after the constructor has run setupOptions, so every option
        // icon that is shown gets the color mode.
        applyColors();
    }

    @Override
    public void onWindowFocusChanged( boolean hasWindowFocus ) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setBackClickListener( View.OnClickListener backClickListener ) {
        backIcon.setOnClickListener(backClickListener);
    }

    public void setBackIcon( int backIconRes ) {
        this.backIconRes = backIconRes;
        backIcon.setImageResource(backIconRes);
    }

    public void setColor( int modeColor ) {
        colorMode = modeColor;
        applyColors();
    }

    /**
     * Switches to a single option; the second switch in setupOptions hides options 2 and 3 and
     * their dividers.
     */
    public void setOption( int option1IconRes ) {
        this.option1IconRes = option1IconRes;
        optionMode = 1;
        setupOptions();
    }

    /**
     * Needs an option mode of at least 1 (at least 2 and 3 for the next two setters); otherwise
     * the icon field is still null.
     */
    public void setOption1ClickListener( View.OnClickListener listener ) {
        option1Icon.setOnClickListener(listener);
    }

    public void setOption2ClickListener( View.OnClickListener listener ) {
        option2Icon.setOnClickListener(listener);
    }

    public void setOption3ClickListener( View.OnClickListener listener ) {
        option3Icon.setOnClickListener(listener);
    }

    /**
     * Only option 1 follows the argument; options 2 and 3 are always set enabled.
     */
    public void setOptionButtonEnabled( boolean enabled ) {
        setOptionsEnabled(enabled, true, true);
    }

    public void setText( String title ) {
        this.title = title;
        titleLabel.setText(title);
    }
}
