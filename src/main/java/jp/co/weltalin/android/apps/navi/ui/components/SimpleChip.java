/*
 * Builds a small labelled chip with an optional icon from an inflated layout, configured by XML
 * attributes or setters. initViews applies the text first, then the pattern, height, width,
 * gravity, text style, colors and icon. The pattern runs before the others because it overwrites
 * the style, color and height codes that the later steps read. Every code attribute defaults to
 * -1. Each apply step does nothing for values it does not list, leaving the inflated layout's own
 * settings in place. copy builds a new chip from only the pattern, icon, text and color.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils;

public class SimpleChip extends LinearLayout {
    //AttrTypedArray
    private int iconRes;
    private String text;
    /**
     * 0 is the micro touch height, and 1 to 3 are the compact, normal and large chip heights.
     */
    private int heightType;
    /**
     * Only 0 changes the width, to the fixed chip width.
     */
    private int widthType;
    /**
     * Only 0 has an effect, and it centers the content.
     */
    private int gravityMode;
    /**
     * 0, 1, 3 and 4 select text appearances. Other values leave the label's style unchanged.
     */
    private int styleType;
    private int colorType;
    private int patternType;

    private Context context;

    //Views
    private LinearLayout containerLayout;
    private TextView labelView;

    //Parameters
    private int textColor;
    private int heightPixels;
    /**
     * Style resource id found by name in applyTextStyle.
     */
    private int style;
    /**
     * Only some color cases set this. Others keep the value from an earlier call, which is 0
     * (transparent) on the first call.
     */
    private int fillColor;
    private int strokeColor;

    public SimpleChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }


    private void readAttributes(AttributeSet attrs) {
        // Indices are positions in the SimpleChip styleable array and must follow its order.
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleChip, 0, 0);
        try {
            // getResourceId falls back to -1 when no icon is given, which applyIcon treats as
            // none.
            iconRes = attrArray.getResourceId(0, -1);
            text = attrArray.getString(7);
            heightType = attrArray.getInt(2, -1);
            widthType = attrArray.getInt(3, -1);
            gravityMode = attrArray.getInt(1, -1);
            styleType = attrArray.getInt(6, -1);
            colorType = attrArray.getInt(4, -1);
            patternType = attrArray.getInt(5, -1);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            attrArray.recycle();
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root adds the layout's views as children of the chip.
        inflater.inflate(R.layout.view_simplechip, this);

        containerLayout = (LinearLayout) findViewById(R.id.chip_base);
        labelView = (TextView) findViewById(R.id.chip_label);

        applyText();
        applyPattern();
        applyHeight();
        applyWidth();
        applyGravity();
        applyTextStyle();
        applyColors();
        applyIcon();
    }

    private void applyColors() {
        //Color
        int tintRes = 2131100628;
        float iconAlpha = 1.0F;
        // Every listed case sets the text and stroke colors. Cases 8, 9, 11, 12 and 14 to 17 also
        // set the fill. Case 13 sets no tint of its own and keeps the initial value.
        switch (colorType) {
            case 0:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.colorSuccessLight, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSuccessLight, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSuccessLight, context));
                break;
            case 1:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.colorSecondaryLight, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSecondaryLight, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorSecondaryLight, context));
                break;
            case 2:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.colorDangerLight, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorDangerLight, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorDangerLight, context));
                break;
            case 3:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.colorWarningLight, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorWarningLight, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorWarningLight, context));
                break;
            case 4:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.colorTertiaryLight, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorTertiaryLight, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorTertiaryLight, context));
                break;
            case 5:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.colorBase, context);
                // The percentage becomes a float opacity: 60 gives 0.6. The text and stroke use
                // the same integer through withAlpha.
                iconAlpha = getResources().getInteger(R.integer.map_base__ColorAlpha) / 100.0F;
                textColor = ThemeUtils.withAlpha(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorBase, context)), getResources().getInteger(R.integer.map_base__ColorAlpha));
                strokeColor = ThemeUtils.withAlpha(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorBase, context)), getResources().getInteger(R.integer.map_base__ColorAlpha));
                break;
            case 6:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.uiBplSecondary, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiBplSecondary, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiBplSecondary, context));
                break;
            case 7:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.uiBplPrimary, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiBplPrimary, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiBplPrimary, context));
                break;
            case 8:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.uiFplSecondary, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplSecondary, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplSecondary, context));
                fillColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiScrimLight, context));
                break;
            case 9:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.uiFplPrimary, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplPrimary, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplPrimary, context));
                fillColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiScrim, context));
                break;
            case 11:
                textColor = getResources().getColor(2131100041);
                strokeColor = getResources().getColor(2131100033);
                fillColor = getResources().getColor(2131100033);
                tintRes = 2131100041;
                break;
            case 12:
                textColor = getResources().getColor(2131100041);
                strokeColor = getResources().getColor(2131100028);
                fillColor = getResources().getColor(2131100028);
                tintRes = 2131100041;
                break;
            case 13:
                textColor = getResources().getColor(2131100628);
                strokeColor = getResources().getColor(2131100628);
                break;
            case 14:
                textColor = getResources().getColor(2131100041);
                strokeColor = getResources().getColor(2131100031);
                fillColor = getResources().getColor(2131100031);
                tintRes = 2131100041;
                break;
            case 15:
                textColor = getResources().getColor(2131100041);
                strokeColor = getResources().getColor(2131100627);
                fillColor = getResources().getColor(2131100627);
                tintRes = 2131100041;
                break;
            case 16:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.uiFplSecondary, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplSecondary, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorBase, context));
                fillColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.colorBase, context));
                break;
            case 17:
                tintRes = ThemeUtils.resolveThemeAttr(R.attr.uiFplPrimary, context);
                textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiFplPrimary, context));
                strokeColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiScrim, context));
                fillColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uiScrim, context));
                break;
            default:
                // Values not listed, such as -1 or 10, leave the label color, icon tint and
                // background exactly as they were.
                return;
        }

        labelView.setTextColor(textColor);

        final SystemIcon icon = (SystemIcon) findViewById(R.id.label_image);
        // The tint is passed as a color resource id, not a resolved color value.
        icon.setTint(tintRes);
        icon.setAlpha(iconAlpha);

        //Background
        GradientDrawable shape = new GradientDrawable();

        shape.setShape(GradientDrawable.RECTANGLE);
        // Unlike the button, the radius is a fixed dimension and does not follow the chip height.
        shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.radius__Normal));
        // A thin stroke is always drawn, even where it matches the fill color.
        shape.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke__Thin), strokeColor);
        shape.setColor(fillColor);
        containerLayout.setBackground(shape);

    }

    private void applyGravity() {
        switch (gravityMode) {
            case 0:
                // Other values keep the gravity set in the layout.
                containerLayout.setGravity(Gravity.CENTER); break;
        }
    }

    private void applyHeight() {
        switch (heightType) {
            case 0:
                heightPixels = getResources().getDimensionPixelSize(R.dimen.touch__Micro); break;
            case 1:
                heightPixels = getResources().getDimensionPixelSize(R.dimen.chip__Compact); break;
            case 2:
                heightPixels = getResources().getDimensionPixelSize(R.dimen.chip__Normal); break;
            case 3:
                heightPixels = getResources().getDimensionPixelSize(R.dimen.chip__Large); break;
            // Unlisted heights return before the layout params are touched.
            default: return;
        }

        // Editing the existing params changes only the height and keeps the width and other fields
        // from the layout.
        ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
        params.height = heightPixels;
        containerLayout.setLayoutParams(params);
    }

    private void applyIcon() {
        // No branch hides the icon again, so passing -1 later leaves an icon that is already shown
        // as it is.
        if (iconRes != -1) {
            Space space = (Space) findViewById(R.id.label_space);
            SystemIcon icon = (SystemIcon) findViewById(R.id.label_image);
            space.setVisibility(VISIBLE);
            icon.setVisibility(VISIBLE);

            icon.setImageResource(iconRes);
        }
    }

    private void applyPattern() {
        // Pattern 3 and any unlisted value change nothing. Patterns 0 and 4 keep the current color
        // code.
        switch (patternType) {
            case 0:
                styleType = 0;
                heightType = 1;
                break;
            case 1:
                styleType = 1;
                colorType = 8;
                heightType = 1;
                break;
            case 2:
                styleType = 1;
                colorType = 9;
                heightType = 1;
                break;
            case 4:
                heightType = 2;
                styleType = 3;
                break;
        }
    }

    private void applyText() {
        // A null text keeps the label text from the layout.
        if (text != null) labelView.setText(text);
    }

    private void applyTextStyle() {
        switch (styleType) {
            // getIdentifier returns 0 when no style of that name exists in the app package.
            case 0: style = getResources().getIdentifier("label_5", "style", context.getPackageName()); break;
            case 1: style = getResources().getIdentifier("label_4", "style", context.getPackageName()); break;
            case 3: style = getResources().getIdentifier("label_6", "style", context.getPackageName()); break;
            case 4: style = getResources().getIdentifier("button_3", "style", context.getPackageName()); break;
            // Code 2 and unlisted codes keep the label's current appearance.
            default: return;
        }
        labelView.setTextAppearance(context, style);
    }

    private void applyWidth() {
        switch (widthType) {
            case 0:
                int widthPixels = getResources().getDimensionPixelSize(R.dimen.chip__Width);
                ViewGroup.LayoutParams params = containerLayout.getLayoutParams();
                // Only the width changes. The height set by applyHeight stays.
                params.width = widthPixels;
                containerLayout.setLayoutParams(params);
                break;
        }
    }

    public SimpleChip copy() {
        // A null AttributeSet leaves every code at -1. The setters then apply them, and setColor
        // runs after setPattern, so the copied color wins over the pattern's color. Heights,
        // widths, gravity or text styles set outside the pattern are not carried over.
        SimpleChip copy = new SimpleChip(context, null);
        copy.setPattern(patternType);
        copy.setIconRes(iconRes);
        copy.setText(text);
        copy.setColor(colorType);
        return copy;
    }

    public boolean isTextTruncated() {
        return LayoutUtils.isTextTruncated(labelView);
    }

    public void setColor(int value) {
        colorType = value;
        applyColors();
    }

    public void setHeight(int value) {
        heightType = value;
        applyHeight();
    }

    public void setIconRes(int value) {
        iconRes = value;
        applyIcon();
    }

    public void setPattern(int value) {
        // Reruns every step except the text. The pattern only changes colorType for patterns 1 and
        // 2, so call setColor afterwards to override it.
        patternType = value;

        applyPattern();
        applyHeight();
        applyWidth();
        applyGravity();
        applyTextStyle();
        applyColors();
        applyIcon();
    }

    public void setText(String value) {
        // A null value is stored, but the label keeps its current text.
        text = value;
        applyText();

    }

    public void setTypography(int value) {
        // Code 2 or an unlisted code is stored but changes nothing on screen.
        styleType = value;
        applyTextStyle();
    }
}
