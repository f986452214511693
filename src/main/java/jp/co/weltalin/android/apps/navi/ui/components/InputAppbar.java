/*
 * Builds an app bar from an inflated layout that holds a left icon button, a StandardInputbox, up
 * to two option icon buttons with spacers, and two badge views. The constructor reads the XML
 * attributes and inflates the children. It then applies the pattern, which may set the option
 * count and fill in default icons, shows the option buttons and sets the colors. setPattern
 * repeats those last three steps in the same order. Icon fields hold -1 when no icon has been
 * chosen.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Space;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.SystemBarUtils;

public class InputAppbar extends RelativeLayout {

    private int leftIcon;
    private int option1Icon;
    private int option2Icon;
    private ClickableIcon leftButton;
    private ClickableIcon option2Button = null;
    private ClickableIcon option1Button = null;
    private RelativeLayout container;
    private Space option2Space;
    private Space option1Space;
    private String hint;
    private StandardInputbox inputBox;
    private int pattern;
    private int option;
    private View badge;
    private View badgeOption1;
    private Context context;

    /**
     * The order is required: initViews uses the hint read by loadAttributes, applyPattern calls
     * into the inputBox created by initViews, and updateColors can only color the option buttons
     * after updateOptionButtons has looked them up.
     */
    public InputAppbar(Context context, AttributeSet attrs){
        super(context,attrs);

        this.context = context;
        loadAttributes(attrs);
        initViews();
        applyPattern();
        updateOptionButtons();
        updateColors();
        setClickable(true);
    }

    /**
     * Attributes are read by styleable index. A missing pattern or icon gives -1, which
     * applyPattern treats as unset, and a missing option count gives 0, which means no option
     * buttons. The TypedArray is recycled in the finally block even if a read throws.
     */
    private void loadAttributes(AttributeSet attrs) {
        final TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputAppbar, 0, 0);
        try {
            pattern = a.getInt(5, -1);
            option1Icon = a.getResourceId(2, -1);
            option2Icon = a.getResourceId(3, -1);
            leftIcon = a.getResourceId(1, -1);
            hint = a.getString(0);
            option = a.getInt(4,0);
        } finally {
            a.recycle();
        }
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(2131493021,this,true);
        container = (RelativeLayout) rootView.findViewById(R.id.container);
        leftButton = (ClickableIcon) rootView.findViewById(R.id.button_close);
        inputBox = (StandardInputbox) rootView.findViewById(R.id.searchbar);
        inputBox.setText(hint);
        option1Space = (Space) rootView.findViewById(R.id.space_1);
        option2Space = (Space) rootView.findViewById(R.id.space_2);
        badge = rootView.findViewById(R.id.badge);
        badgeOption1 = rootView.findViewById(R.id.badge_option1);

        // The same GradientDrawable object becomes the background of both badges, so any later
        // change to it shows on both.
        GradientDrawable circle = new GradientDrawable();
        int colorRes = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d7, context));
        circle.setColor(colorRes);
        circle.setShape(GradientDrawable.RECTANGLE);
        float radius = getResources().getDimension(2131165722);
        circle.setCornerRadius(radius);
        badge.setBackground(circle);
        badgeOption1.setBackground(circle);
    }

    /**
     * The container and, when the context is an Activity, the status bar get the same color. The
     * translucent-status flag is cleared and the system-bar-backgrounds flag is added so that
     * setStatusBarColor takes effect.
     */
    private void updateColors() {
        // 背景
        int background = getResources().getColor(2131099875);
        container.setBackgroundColor(background);

        // ステータスバー
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(background);

            SystemBarUtils.clearLightStatusBar(window);
        }

        // The option buttons stay null until updateOptionButtons has run, hence the checks.
        if (option1Button != null) {
            option1Button.setColors(99);
        }

        if (option2Button != null) {
            option2Button.setColors(99);
        }

        leftButton.setColors(99);
    }

    /**
     * Both buttons are looked up again on each call. Both buttons and spacers are hidden first,
     * and then only what the option count asks for is shown: 1 shows option 1, 2 shows both, and
     * any other value leaves both hidden.
     */
    private void updateOptionButtons() {
        option2Button = (ClickableIcon) findViewById(R.id.button_option_2);
        option1Button = (ClickableIcon) findViewById(R.id.button_option_1);

        option2Button.setVisibility(View.GONE);
        option2Space.setVisibility(View.GONE);
        option1Button.setVisibility(View.GONE);
        option1Space.setVisibility(View.GONE);

        try {
            switch (option) {
                case 1:
                    option1Button.setImageResource(option1Icon);
                    option1Button.setVisibility(View.VISIBLE);
                    option1Space.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    option2Button.setVisibility(View.VISIBLE);
                    option2Button.setImageResource(option2Icon);
                    option2Space.setVisibility(View.VISIBLE);
                    option1Button.setImageResource(option1Icon);
                    option1Button.setVisibility(View.VISIBLE);
                    option1Space.setVisibility(View.VISIBLE);
                    break;
            }

            leftButton.setImageResource(leftIcon);

        } catch (Resources.NotFoundException e) {
            DebugLog.logException(e);
        }
    }

    // パターンに応じてアイコンとオプションボタンの数を決める
    private void applyPattern() {
        // Patterns 0 and 1 force zero options and default the left icon only when none was given.
        // Pattern 2 forces two options and defaults each missing icon. Pattern 3 always overwrites
        // the left icon and leaves the input box icons as they were. Any other value, including
        // the default -1, leaves option and icons as they were read.
        switch (pattern) {
            case 0:
                option = 0;
                if (leftIcon == -1) {
                    leftIcon = 2131231404;
                }

                inputBox.setIcons(2131231427, 2131231466);
                break;
            case 1:
                option = 0;
                if (leftIcon == -1) {
                    leftIcon = 2131231272;
                }

                inputBox.setRightIcon(2131231336);
                break;
            case 2:
                option = 2;

                if (option1Icon == -1) {
                    option1Icon = 2131231336;
                }

                if (option2Icon == -1) {
                    option2Icon = 2131231397;
                }

                if (leftIcon == -1) {
                    leftIcon = 2131231272;
                }
                inputBox.resetIcons();
                break;
            case 3:
                option = 0;
                leftIcon = 2131231272;
                break;
        }
    }

    /**
     * オプションボタンの有効無効を切り替える
     * @param option1 第一オプションの有効無効状態
     * @param option2 第二オプションの有効無効状態
     */
    public void setOptionsEnabled(boolean option1, boolean option2) {
        // These checks only matter if the lookup in updateOptionButtons found no button.
        if (option1Button != null) {
            option1Button.setEnabled(option1);
        }

        if (option2Button != null) {
            option2Button.setEnabled(option2);
        }
    }

    public StandardInputbox getInputBox() {
        return inputBox;
    }

    public void setBadge(boolean isVisible) {
        if(isVisible) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    public void setBadgeOption1(boolean isVisible) {
        if(isVisible) {
            badgeOption1.setVisibility(View.VISIBLE);
        } else {
            badgeOption1.setVisibility(View.GONE);
        }
    }

    /**
     * The hint is put into the input box as its text, not as a separate hint.
     */
    public void setHint(String hint) {
        this.hint = hint;
        inputBox.setText(hint);
    }

    public void setLeftButton(int iconRes) {
        this.leftIcon = iconRes;
        leftButton.setImageResource(iconRes);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setLeftLongClickListener(View.OnLongClickListener listener) {
        leftButton.setOnLongClickListener(listener);
    }

    /**
     * This forces a single option button with the given icon and also reapplies the left icon. It
     * does not call applyPattern, so a later setPattern(2) brings back two buttons.
     */
    public void setOption(int iconRes) {
        option = 1;
        this.option1Icon = iconRes;
        updateOptionButtons();
    }

    public void setOption1ClickListener(View.OnClickListener listener) {
        option1Button.setOnClickListener(listener);
    }

    public void setOption2ClickListener(View.OnClickListener listener) {
        option2Button.setOnClickListener(listener);
    }

    /**
     * Only option 1 follows the argument; option 2 is always enabled.
     */
    public void setOptionButtonEnabled(boolean isEnabled) {
        setOptionsEnabled(isEnabled, true);
    }

    /**
     * Icons filled in by an earlier pattern are no longer -1, so they are kept. For example, after
     * pattern 0 has set its default left icon, switching to pattern 1 keeps that icon instead of
     * the pattern 1 default.
     */
    public void setPattern(int pattern) {
        this.pattern = pattern;

        applyPattern();
        updateOptionButtons();
        updateColors();
    }
}
