/*
 * Builds a settings row. The constructor reads three styled attributes (a colour flag and the left
 * and right texts), inflates the row layout into this view, and then pushes the texts and colours
 * into the inflated labels. setColor re-runs only the colour step. The text setters write straight
 * to the labels, so the stored leftText and rightText keep their attribute values. Every setter
 * relies on initViews having run, which the constructor ensures.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.R;

public class SettingRowView extends LinearLayout {

    private Context context;
    private LinearLayout contentLayout;
    private SimpleLabel leftLabel;
    private ClickableLabel rightLabel;
    private int color;
    private String leftText;
    private String rightText;

    public SettingRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        // Attributes are read by index into the SettingRowView styleable array: 0 is the colour
        // flag (default 0), and 1 and 2 are the left and right texts, which are null when absent.
        final TypedArray attr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SettingRowView, 0, 0);
        try {
            color = attr.getInt(0, 0);
            leftText = attr.getString(1);
            rightText = attr.getString(2);
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if a read throws.
            attr.recycle();
        }
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.row_setting, this);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        leftLabel = (SimpleLabel) findViewById(R.id.left_label);
        rightLabel = (ClickableLabel) findViewById(R.id.right_label);
        applyTexts();
        applyColors();
    }

    private void applyColors() {
        int backgroundColor = 0;
        // Any non-zero flag gives the theme's normal background colour with alpha 0, which is
        // fully transparent; zero keeps that colour as resolved.
        if (color != 0) {
            backgroundColor = ThemeUtils.withAlpha(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.state_normal_bg_color, context)), 0);
        } else {
            backgroundColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.state_normal_bg_color, context));
        }
        contentLayout.setBackgroundColor(backgroundColor);
        leftLabel.setTextColor(R.attr.color_text_normal);
        // The integer resource is a percentage, so a value of 60 becomes alpha 0.6.
        leftLabel.setAlpha(getResources().getInteger(R.integer.gstyle_alpha_medium_emphasis) / 100f);
        rightLabel.setColor(1);
    }

    private void applyTexts() {
        leftLabel.setText(leftText);
        leftLabel.setTypography(R.style.BodyText2);
        rightLabel.setText(rightText);
        rightLabel.setTypography(R.style.ButtonText2);
    }

    public void setColor(int color) {
        this.color = color;
        applyColors();
    }

    public void setLeftText(final String text) {
        leftLabel.setText(text);
    }

    public void setOptionClickListener(final OnClickListener l) {
        rightLabel.setOnClickListener(l);
    }

    public void setRightText(final String text) {
        rightLabel.setText(text);
    }
}
