/*
 * A text label that shows a rounded highlight while pressed and reports clicks through its own
 * stored listener. Attributes are read into fields, and initViews inflates the layout and applies
 * pattern, text layout, typography, text color and background in that order; setPattern reruns the
 * same chain. The pressed background is derived from textColor, so applyTextColor must run before
 * applyBackground.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

public class ClickableLabel extends LinearLayout {

    private LinearLayout container;
    private TextView textView;

    private Context context;
    private int textColor;

    private int pattern;
    private int color;
    private int mode;
    private int typography;
    private int fixedWidth;
    private String text;

    private View.OnClickListener clickListener;

    private static float measuredHeight;

    public ClickableLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        readAttributes(attrs);
        initViews();
    }

    /**
     * XMLから属性を読み込む
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ClickableLabel, 0, 0);
        try {
            text = ta.getString(5);
            mode = ta.getInt(8, 0);
            // Falls back to WRAP_CONTENT when no width is given; it is used only in mode 1.
            fixedWidth = ta.getDimensionPixelSize(6, ViewGroup.LayoutParams.WRAP_CONTENT);
            typography = ta.getInt(7, 0);
            color = ta.getInt(0, 0);
            // The default 5 matches no preset in applyPatternFlags, so the color, typography and
            // mode read above are kept.
            pattern = ta.getInt(1, 5);
        } finally {
            ta.recycle();
        }
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(2131492940, this);
        container = findViewById(2131297150);

        applyPatternFlags();
        applyTextLayout();
        applyTypography();
        applyTextColor();
        applyBackground();
    }

    private void applyTextColor() {
        switch (color) {
            // Codes 1 to 5 pick theme attributes, with code 3 adding an alpha from an integer
            // resource; 0 and any other value use the default attribute. The result is kept in
            // textColor for applyBackground.
            case 5:
                textColor = this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03ce, context));
                break;
            case 4:
                textColor = this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03cd, context));
                break;
            case 3:
                textColor = ThemeUtils.withAlpha(
                        this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context)),
                        this.getResources().getInteger(2131361806));
                break;
            case 2:
                textColor = this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_0028, context));
                break;
            case 1:
                textColor = this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context));
                break;
            default:
                textColor = this.getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context));
                break;
        }
        textView.setTextColor(textColor);
    }

    private void applyPatternFlags() {
        // Patterns 0 to 4 overwrite color, typography and mode; for example, pattern 3 gives color
        // 2, typography 0 and mode 0.
        switch (pattern) {
            case 0:
                color = 1;
                typography = 0;
                mode = 0;
                break;
            case 1:
                color = 1;
                typography = 1;
                mode = 0;
                break;
            case 2:
                color = 0;
                typography = 0;
                mode = 0;
                break;
            case 3:
                color = 2;
                typography = 0;
                mode = 0;
                break;
            case 4:
                color = 3;
                typography = 0;
                mode = 0;
                break;
            default:
                break;
        }
    }

    private void applyBackground() {
        // The container is measured unconstrained to get its natural height before layout, and
        // that height becomes the corner radius of the pressed shape.
        measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure((int)measuredHeight, (int)measuredHeight);
        measuredHeight = (float) container.getMeasuredHeight();

        GradientDrawable normalDrawable = new GradientDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        // The pressed fill is textColor with an alpha from an integer resource, so it follows the
        // current color code.
        pressedDrawable.setColor(ThemeUtils.withAlpha(textColor, this.getResources().getInteger(2131361858)));
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setCornerRadius(measuredHeight);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed drawable needs both enabled and pressed; the empty state set matches every
        // other state and is added last, since StateListDrawable uses the first matching entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[] {}, normalDrawable);
        container.setBackground(stateListDrawable);
    }

    private void applyTypography() {
        // Typography 1 selects one style, and every other value selects the other.
        switch (typography) {
            case 1:
                textView.setTextAppearance(context, 2131821723);
                break;
            default:
                textView.setTextAppearance(context, 2131821724);
                break;
        }
    }

    private void applyTextLayout() {
        // textView is first assigned here, so this step must run before applyTypography and
        // applyTextColor, which use it.
        textView = findViewById(2131298115);
        textView.setText(text);
        // Mode 1 sets the width in pixels and forces a single line; every other mode gives the
        // text wrap_content layout params.
        switch (mode) {
            case 1:
                textView.setWidth(fixedWidth);
                textView.setSingleLine(true);
                break;
            default:
                textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is never registered with View, so clicks are delivered here on an
        // ACTION_UP inside this view while it is enabled, before children see the event.
        if (ev.getAction() == MotionEvent.ACTION_UP && isEnabled()
                && ev.getX() >= 0 && ev.getX() < getWidth() && ev.getY() >= 0 && ev.getY() < getHeight()) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        // The event is still forwarded to super after the listener runs, so children and normal
        // touch handling see it too.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * fixedWidth is the dimension minus the label padding on both sides; for example, 120px with
     * 8px padding gives 104px. For modes other than 1, the resource id is ignored.
     */
    public void setWidthMode(int mode, int fixedWidthResId) {
        this.mode = mode;
        int labelPadding = getResources().getDimensionPixelSize(2131165761);
        if (this.mode == 1) {
            fixedWidth = getResources().getDimensionPixelSize(fixedWidthResId) - labelPadding * 2;
        }
        applyTextLayout();
    }

    /**
     * The background is rebuilt after the color, so the pressed tint follows the new textColor.
     */
    public void setColor(int color) {
        this.color = color;
        applyTextColor();
        applyBackground();
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            this.setAlpha(((float)getResources().getInteger(2131361802))/100);
        } else {
            this.setAlpha(1f);
        }
    }

    /**
     * Only stores the listener for dispatchTouchEvent; a replacement or null takes effect on the
     * next ACTION_UP.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * Patterns 0 to 4 overwrite any color, typography or width mode set earlier through their
     * setters.
     */
    public void setPattern(int pattern) {
        this.pattern = pattern;
        applyPatternFlags();
        applyTextLayout();
        applyTypography();
        applyTextColor();
        applyBackground();
    }

    /**
     * Also stores the text, so a later setPattern or setWidthMode, which reruns applyTextLayout,
     * keeps it.
     */
    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    /**
     * Changes only the text appearance; color and the pressed background are not recomputed.
     */
    public void setTypography(int typography) {
        this.typography = typography;
        applyTypography();
    }
}
