/*
 * Label that shows a caption above a main text in an inflated layout. The constructor only reads
 * attributes and inflates. Text, color, appearance and ellipsizing from XML are applied in
 * onFinishInflate, so they reach the views only when this label is itself inflated from XML. The
 * public setters afterwards change the views directly.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

public class OverlineLabel extends LinearLayout {
    private TextView mainTextView;
    private TextView captionTextView;
    private String mainText;
    private String caption;
    private int ellipsizeMode = 0;
    private Context context;
    private boolean singleLine = false;
    private int appearance;

    public OverlineLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        loadAttributes(attrs);
        initViews();
    }

    /**
     * When absent, caption and main text are null, appearance defaults to 1, and ellipsize mode
     * defaults to 0, for which applyEllipsize sets nothing.
     */
    private void loadAttributes(AttributeSet attrs) {
        final TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.OverlineLabel, 0, 0);

        try {
            caption = a.getString(4);
            mainText = a.getString(6);
            appearance = a.getInt(7, 1);
            a.getInt(5, 0);
            a.getInt(5, 1);
            ellipsizeMode = a.getInt(0, 0);
            singleLine = a.getBoolean(2,false);
        } finally {
            a.recycle();
        }
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(2131493155,this,true);
        mainTextView = (TextView) rootView.findViewById(R.id.main_text);
        captionTextView = (TextView) rootView.findViewById(R.id.text_caption);
    }

    /**
     * Single-line is always applied. Modes 1 to 4 map to start, middle, end and marquee. Mode 0 or
     * any other value keeps the TextView's current ellipsize setting.
     */
    private void applyEllipsize() {
        mainTextView.setSingleLine(singleLine);

        switch (ellipsizeMode) {
            case 1:
                mainTextView.setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                mainTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                mainTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                mainTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
        }
    }

    /**
     * Both texts get the same theme color, and the caption is dimmed to 66% alpha.
     */
    private void applyTexts() {
        captionTextView.setText(caption);
        captionTextView.setAlpha(0.66f);
        captionTextView.setTextColor(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context)));
        mainTextView.setText(mainText);
        mainTextView.setTextColor(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context)));
    }

    /**
     * If a chosen style defines a text color, setTextAppearance replaces the color set in
     * applyTexts, because this method runs afterwards.
     */
    private void applyAppearance() {
        // Captionは共通スタイル
        captionTextView.setTextAppearance(context,2131821747);

        // Appearance 2 picks one main-text style. Any other value, including the default 1, picks
        // the other.
        if (appearance == 2) {
            mainTextView.setTextAppearance(context, 2131821743);
        } else {
            mainTextView.setTextAppearance(context,2131821745);
        }
    }

    public void setEllipsizeOptions(boolean isSingleline, int ellipsize) {
        this.ellipsizeMode = ellipsize;
        singleLine = isSingleline;
        applyEllipsize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Texts go first, then appearance, then ellipsize settings.
        applyTexts();
        applyAppearance();
        applyEllipsize();
    }

    /**
     * Null or "" hides the caption. A non-empty caption only sets the text and does not set the
     * view back to visible.
     */
    public void setCaptionText(String text) {
        this.caption = text;

        if (caption == null || caption.equals("")) {
            captionTextView.setVisibility(View.GONE);
        } else {
            captionTextView.setText(this.caption);
        }
    }

    public void setMainText(String text) {
        this.mainText = text;
        mainTextView.setText(text);
    }

    public void setTextColor(ColorStateList colorStateList) {
        mainTextView.setTextColor(colorStateList);
        captionTextView.setTextColor(colorStateList);
        // The integer resource is read as a percentage; for example, a value of 66 gives an alpha
        // of 0.66.
        captionTextView.setAlpha(getResources().getInteger(2131361806) / 100F);
    }
}
