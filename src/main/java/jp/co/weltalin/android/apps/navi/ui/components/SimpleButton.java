/*
 * Builds a rounded button from an inflated layout and configures it through XML attributes or
 * public setters. The constructor reads the attributes, inflates the view, then applies the
 * preset, line mode, size, typography and colors in that order, so a preset rewrites the size,
 * typography and color fields before any of them are used. applySize must run before applyColors
 * because it sets cornerRadius, which both background drawables read. Colors go on the outer
 * stroke layout. A touch listener on the inner button layout fades a highlight in the label color
 * in and out behind the label. A disableState of 0 dims the outer layout and swallows touches.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

/**
 * Every configuration value is kept in a field, so any setter can rerun one apply step on its own
 * without reading the attributes again.
 */
public class SimpleButton extends LinearLayout {
    //AttrTypedArray
    private String text;
    /**
     * The caption is only made visible when it is non-empty.
     */
    private String caption;
    /**
     * Values above 1 give a two-line label. The default of 1, or anything lower, keeps a single
     * line.
     */
    private int lineMode;
    /**
     * -1 means no preset, so the width, height, typography and color values read from XML are
     * kept.
     */
    private int presetType;
    /**
     * -2 wraps, -1 matches the parent, 1 uses widthPixels, and any other value wraps.
     */
    private int widthMode;
    /**
     * 0 is mini, 2 is normal and 3 is large. 1 and any other value give the compact touch height.
     */
    private int heightMode;
    private int typographyStyle;
    private int colorStyle;
    /**
     * 0 is disabled. Any other value counts as enabled in the touch listener.
     */
    private int disableState;
    /**
     * Only read when widthMode is 1.
     */
    private int widthPixels;

    private Context context;

    //Views
    private LinearLayout strokeLayout;
    private LinearLayout buttonLayout;

    private TextView labelView;
    private TextView captionView;

    //Parameters
    private int fillColor;
    private int textColor;

    /**
     * Set to the label color by applyColors and used by applyBackground as the highlight color.
     */
    private int backgroundColor;
    /**
     * Equals the button height in pixels from applySize.
     */
    private float cornerRadius;

    /**
     * If lineMode is above 1, applyLineMode already forces height mode 0 and typography 0. The
     * later applySize and applyTypography calls reapply those values, so a multi-line button
     * ignores the preset's height and typography.
     */
    public SimpleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        readAttributes(attrs);
        initViews();
        applyPreset();
        applyLineMode();
        applySize();
        applyTypography();
        applyColors();
    }

    /**
     * Replaces the inner layout's background with a fresh rounded rectangle each time, so the
     * stored cornerRadius and backgroundColor at touch time decide its look.
     */
    private void applyBackground(boolean hover) {
        //Background
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setShape(GradientDrawable.RECTANGLE);

        shape.setCornerRadius(cornerRadius);
        buttonLayout.setBackground(shape);
        if (hover) {
            // The alpha integer is a percentage scaled to 0–255. Multiplying before dividing keeps
            // precision: 20 gives 20*255/100 = 51, while dividing first would give 0.
            buttonLayout.getBackground().setAlpha(getResources().getInteger(R.integer.normal__ColorAlpha) * 255 / 100);
        } else {
            // At alpha 0 the highlight is invisible but the drawable stays in place for the next
            // press.
            buttonLayout.getBackground().setAlpha(0);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // Each index below is a position in the SimpleButton styleable array, so these reads must
        // follow that array's order.
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleButton, 0, 0);
        try {
            text = attrArray.getString(8);
            caption = attrArray.getString(9);
            heightMode = attrArray.getInt(2, 1);
            widthMode = attrArray.getInt(5, LayoutParams.WRAP_CONTENT);
            disableState = attrArray.getInt(7, 1);
            // The pixel default is only used if widthMode later becomes 1. In that case -2 passes
            // through as WRAP_CONTENT.
            widthPixels = attrArray.getDimensionPixelSize(6, LayoutParams.WRAP_CONTENT);
            attrArray.getInt(4, 0);
            presetType = attrArray.getInt(3, -1);
            typographyStyle = attrArray.getInt(10, 0);
            colorStyle = attrArray.getInt(1, 2);
            lineMode = attrArray.getInt(0, 1);
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws.
            attrArray.recycle();
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root adds the layout's views as children of this button.
        inflater.inflate(R.layout.view_simplebutton, this);

        strokeLayout = (LinearLayout) findViewById(R.id.base);
        // The inflated root is this view's first child, and the inner button is looked up inside
        // it.
        buttonLayout = (LinearLayout) getChildAt(0).findViewById(R.id.button);

        labelView = (TextView) findViewById(R.id.label);
        captionView = (TextView) findViewById(R.id.caption);

        // When the caption is null or empty, the layout's own visibility for the caption view is
        // left as it is.
        if (caption != null && !caption.isEmpty()) captionView.setVisibility(VISIBLE);

        // Runs before applyColors, which dims the outer layout the same way again for a disabled
        // button.
        if (disableState == 0) setStates(2);

        buttonLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the touch reach the inner layout's own handling, so the click
            // listener fires. A disabled button consumes the touch, so it neither highlights nor clicks.
            if (disableState == 0) return true;

                // getAction is compared unmasked. ACTION_MOVE and other actions fall through, so
                // the highlight stays until UP or CANCEL.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setStates(1);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clears the highlight and also restores both layouts to full opacity.
                        setStates(0);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Maps colorStyle to fill, label and stroke colors. Only styles 3 and 4 draw a stroke, and
     * they use a fillColor of 0, fully transparent.
     */
    private void applyColors() {
        //Color
        int strokeColor = 0;
        int labelColor = 0;
        boolean hasStroke = true;
        fillColor = 0;
        // Style 2, the attribute default, and any value not listed take the default branch:
        // primary fill with the on-primary label color.
        switch (colorStyle) {
            case 0:
                fillColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorMono, context));
                labelColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplBase, context));
                hasStroke = false;
                break;
            case 3:
                labelColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorPrimary, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorPrimary, context));
                break;
            case 4:
                labelColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorBase, context));
                strokeColor = ThemeUtils.withAlpha(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorBase, context)), getResources().getInteger(R.integer.normal__ColorStrokeAlpha));
                break;
            case 5:
                fillColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiBplBase, context));
                labelColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorTertiary, context));
                hasStroke = false;
                break;
            case 1:
                labelColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplBase, context));
                fillColor = ThemeUtils.withAlpha(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplBase, context)), getResources().getInteger(R.integer.mono_basealpha__ColorAlpha));
                hasStroke = false;
                break;
            default:
                fillColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorPrimary, context));
                labelColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorOnPrimary, context));
                hasStroke = false;
                break;
        }
        // The cast keeps the division in floating point. A value of 40 gives 0.4, whereas integer
        // division would give 0 and hide the button.
        if (disableState == 0) strokeLayout.setAlpha(((float) getResources().getInteger(R.integer.mono_primary_disable__ColorAlpha) / 100));

        //Background
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setShape(GradientDrawable.RECTANGLE);

        // cornerRadius comes from the most recent applySize, so this must run after it for the
        // background to be rounded.
        shape.setCornerRadius(cornerRadius);
        // The stroke width is only applied for styles 3 and 4, the only branches that leave
        // hasStroke true.
        if (hasStroke) shape.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke__Normal), strokeColor);
        // The fill and stroke sit on the outer layout, and the press highlight on the inner layout
        // draws over them.
        strokeLayout.setBackground(shape);

        //Text Color
        labelView.setText(text);
        labelView.setTextColor(labelColor);

        captionView.setText(caption);
        captionView.setTextColor(labelColor);
        textColor = labelColor;
        backgroundColor = labelColor;
    }

    private void applyLineMode() {
        // The default lineMode of 1 keeps a single line.
        if (lineMode > 1) {
            setMultiLine();
        } else {
            labelView.setSingleLine(true);
        }
    }

    // A preset overrides width, height, typography and color settings
    private void applyPreset() {
        // Without a preset the attribute values are kept as read.
        if (presetType == -1) return;
        // Presets 10 and 11 change nothing. Unknown values get wrap width, compact height, label_2
        // and color style 2.
        switch (presetType) {
            case 1:
                // With the default widthPixels of -2, width mode 1 still ends up as WRAP_CONTENT
                // in applySize.
                widthMode = 1;
                heightMode = 1;
                typographyStyle = 0;
                colorStyle = 2;
                break;
            case 2:
                widthMode = LayoutParams.WRAP_CONTENT;
                heightMode = 1;
                typographyStyle = 1;
                colorStyle = 0;
                break;
            case 3:
                widthMode = 1;
                heightMode = 1;
                typographyStyle = 0;
                colorStyle = 0;
                break;
            case 4:
                widthMode = LayoutParams.WRAP_CONTENT;
                heightMode = 1;
                typographyStyle = 1;
                colorStyle = 3;
                break;
            case 5:
                widthMode = 1;
                heightMode = 1;
                typographyStyle = 0;
                colorStyle = 3;
                break;
            case 6:
                widthMode = LayoutParams.WRAP_CONTENT;
                heightMode = 1;
                typographyStyle = 1;
                colorStyle = 4;
                break;
            case 7:
                widthMode = 1;
                heightMode = 1;
                typographyStyle = 0;
                colorStyle = 4;
                break;
            case 8:
                widthMode = LayoutParams.WRAP_CONTENT;
                heightMode = 1;
                typographyStyle = 1;
                colorStyle = 5;
                break;
            case 9:
                widthMode = 1;
                heightMode = 1;
                typographyStyle = 0;
                colorStyle = 5;
                break;
            case 10:
            case 11:
                break;
            case 12:
                widthMode = LayoutParams.WRAP_CONTENT;
                typographyStyle = 0;
                // Height mode 0 selects the mini touch height.
                heightMode = 0;
                colorStyle = 3;
                break;
            case 13:
                widthMode = LayoutParams.WRAP_CONTENT;
                typographyStyle = 0;
                heightMode = 0;
                colorStyle = 4;
                break;
            default:
                widthMode = LayoutParams.WRAP_CONTENT;
                heightMode = 1;
                typographyStyle = 1;
                colorStyle = 2;
                break;
        }
    }

    private void applySize() {
        //Height + Width
        int heightPixels, widthPixelValue;
        // LayoutParams here is LinearLayout.LayoutParams, where WRAP_CONTENT is -2 and
        // MATCH_PARENT is -1, so those two codes pass through unchanged.
        switch (widthMode) {
            case -2: widthPixelValue = LayoutParams.WRAP_CONTENT; break;
            case -1: widthPixelValue = LayoutParams.MATCH_PARENT; break;
            case 1: widthPixelValue = widthPixels; break;
            default: widthPixelValue = LayoutParams.WRAP_CONTENT;
        }
        switch (heightMode) {
            case 0:
                heightPixels = getResources().getDimensionPixelSize(R.dimen.touch__Mini); break;
            case 2:
                heightPixels = getResources().getDimensionPixelSize(R.dimen.touch__Normal); break;
            case 3:
                heightPixels = getResources().getDimensionPixelSize(R.dimen.touch__Large); break;
            default: //Compact
                heightPixels = getResources().getDimensionPixelSize(R.dimen.touch__Compact);
        }
        // Both layouts get identical sizes so the stroke background and the highlight line up.
        buttonLayout.setLayoutParams(new LayoutParams(widthPixelValue, heightPixels));
        strokeLayout.setLayoutParams(new LayoutParams(widthPixelValue, heightPixels));
        cornerRadius = heightPixels;
    }

    private void applyTypography() {
        // Only style 1 selects label_2. Every other value gets label_3.
        if (typographyStyle != 1) labelView.setTextAppearance(context, R.style.label_3);
        else labelView.setTextAppearance(context, R.style.label_2);
    }

    /**
     * State 1 shows the pressed highlight. State 2 dims the outer layout without touching the
     * highlight. Any other state clears the highlight and resets both alphas to 1.
     */
    private void setStates(int state) {
        switch (state) {
            case 1:
                applyBackground(true);
                break;
            case 2:
                strokeLayout.setAlpha(((float) getResources().getInteger(R.integer.mono_primary_disable__ColorAlpha) / 100));
                break;
            default:
                applyBackground(false);
                buttonLayout.setAlpha(1);
                strokeLayout.setAlpha(1);
        }
    }

    /**
     * Also forces mini height and the label_3 style through the public setters, which resize the
     * button at once.
     */
    public void setMultiLine() {
        labelView.setSingleLine(false);
        labelView.setMaxLines(2);
        setHeight(0);
        setTypography(0);
    }

    /**
     * applyPreset rewrites heightMode and typographyStyle, so a multi-line button's forced mini
     * height and label_3 style can be replaced. A nonzero pixelValue then switches to fixed width
     * mode and overrides the preset's width. A pixelValue of 0 keeps the preset's width mode.
     */
    public void setPreset(int value, int pixelValue) {
        presetType = value;
        widthPixels = pixelValue;
        applyPreset();
        applyColors();
        if (pixelValue != 0) setSize(1, pixelValue);
        applySize();
        applyTypography();
    }

    /**
     * value uses the widthMode codes. pixelValue only takes effect when value is 1.
     */
    public void setSize(int value, int pixelValue) {
        widthMode = value;
        widthPixels = pixelValue;
        applySize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * GONE removes the caption from layout entirely, so the label takes its space.
     */
    public void setCaptionText(String value) {
        caption = value;
        if (caption != null && !caption.isEmpty()) {
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setVisibility(View.GONE);
        }
        captionView.setText(caption);
    }

    /**
     * Reapplying colors also resets the label and caption text from the fields and redraws the
     * background with the current cornerRadius.
     */
    public void setColor(int value) {
        colorStyle = value;
        applyColors();
    }

    /**
     * Only 0 and 1 change the look. The touch listener still treats any nonzero value as enabled.
     */
    public void setDisable(int value) {
        disableState = value;
        if (disableState == 0) setStates(2);
        if (disableState == 1) setStates(0);
    }

    public void setHeight(int value) {
        heightMode = value;
        applySize();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Clicks come from the inner button layout, where the touch listener also runs, not from
        // this outer view.
        buttonLayout.setOnClickListener(listener);
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
        // Only the label changes. The caption keeps its text.
        labelView.setText(value);
    }

    public void setTypography(int value) {
        // 1 selects label_2. Any other value selects label_3.
        typographyStyle = value;
        applyTypography();
    }
}
