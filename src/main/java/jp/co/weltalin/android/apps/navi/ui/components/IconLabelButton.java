/*
 * Builds a rounded icon-and-label button from the parts_icon_label_button layout, with
 * buttonLayout holding the fill and backgroundLayout an overlay for the pressed look. The
 * constructor reads attributes, inflates and measures once, then applies width, height, typography
 * and colors. Visual state is an int passed to setStates: 1 shows the press overlay, 2 dims
 * buttonLayout, and any other value clears the overlay and reruns applyColors. A touch listener on
 * buttonLayout drives these states, and setOnClickListener forwards to the same view, so touch and
 * click come from one place.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

public class IconLabelButton extends LinearLayout {
    private Context context;
    private LinearLayout buttonLayout;
    private LinearLayout backgroundLayout;

    private SystemIcon icon;
    private TextView labelView;

    private int colorIndex; // 色パターン
    private int widthMode; // 1の場合はwidthで幅を指定、それ以外はwrap
    private int heightMode; // 高さのパターン
    private int typographyIndex; // テキストのスタイル
    private int width;

    private int backgroundColor;
    private int textColor;
    /**
     * Copy of textColor, used by setRippleAlpha as the press overlay color.
     */
    private int storedTextColor;

    /**
     * Natural height of buttonLayout taken in initViews and used as the corner radius of both
     * drawables; setHeight and setWidth do not measure again.
     */
    private float measuredHeight;

    private String text;
    private int iconResId;
    private int enableState; // 0: 無効, 1: 有効
    /**
     * Only 2 has an effect, dimming the button in initViews while enableState stays as read.
     */
    private int initialState;

    public IconLabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        readAttributes(attrs);
        initViews();
        applyWidth();
        applyHeight();
        applyTypography();
        applyColors();
    }

    /**
     * 背景のアルファをセット
     *
     * @param state 状態
     */
    private void setRippleAlpha(boolean state) {
        // A new drawable is built on each call, filled with the label color at alpha 30 of 255
        // (about 12%) when pressed and 0 otherwise, and set on backgroundLayout rather than
        // buttonLayout.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(storedTextColor);
        if (state) {
            drawable.setAlpha(30);
        }
        if (!state) {
            drawable.setAlpha(0);
        }
        drawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(measuredHeight);
        backgroundLayout.setBackground(drawable);
    }

    /**
     * コンポーネントのattrを読み取る
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IconLabelButton, 0, 0);
        try {
            text = typedArray.getString(6);
            // Defaults: height mode 1 (size48), enabled (1), initial state 0, typography 0, color
            // index 1 and no icon (-1).
            heightMode = typedArray.getInt(3, 1);
            // WRAP_CONTENT is -2, which is not 1, so by default applyWidth wraps and the width
            // attribute is unused.
            widthMode = typedArray.getInt(9, LayoutParams.WRAP_CONTENT);
            width = typedArray.getDimensionPixelSize(4, LayoutParams.WRAP_CONTENT);
            enableState = typedArray.getInt(8, 1);
            initialState = typedArray.getInt(5, 0);
            typographyIndex = typedArray.getInt(7, 0);
            colorIndex = typedArray.getInt(2, 1);
            iconResId = typedArray.getResourceId(0, -1);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * 各種Viewの初期化
     */
    private void initViews() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.parts_icon_label_button, this);

        buttonLayout = (LinearLayout) findViewById(R.id.il_button);
        backgroundLayout = (LinearLayout) findViewById(R.id.il_button_background);
        icon = (SystemIcon) findViewById(R.id.il_button_icon);
        labelView = (TextView) findViewById(R.id.il_button_label);

        // 各種viewの高さを決定
        measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        buttonLayout.measure((int) measuredHeight, (int) measuredHeight);

        measuredHeight = buttonLayout.getMeasuredHeight();

        // applyColors never resets alpha, so this dimming lasts until setEnable(1).
        if (initialState == 2) {
            setStates(2);
        }

        buttonLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A disabled button consumes the touch, so it neither highlights nor clicks.
                if (enableState == 0) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setStates(1); // 押下状態
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setStates(0); // 通常状態
                        break;
                    default:
                        break;
                }
                // Returning false lets buttonLayout carry on with its own handling, so a click
                // still fires after the state change.
                return false;
            }
        });
    }

    /**
     * 色パターンを適用
     */
    private void applyColors() {
        // アイコン画像設定
        if (iconResId != -1) {
            icon.setImageResource(iconResId);
        }

        // 属性IDはテーマから解決する
        int icon;
        int background;
        int text;
        // 背景色を透過させるか
        boolean translucentBackground = false;
        // Index 1 and any unknown index share the default colors; cases 2 and 3 also make the
        // background translucent.
        switch (colorIndex) {
            case 0:
                icon = R.attr.uikit_attr_03cd;
                background = R.attr.uikit_attr_0407;
                text = R.attr.uikit_attr_03cd;
                break;

            case 2:
                icon = R.attr.uikit_attr_042d;
                background = R.attr.uikit_attr_03d0;
                text = R.attr.uikit_attr_042d;
                translucentBackground = true;
                break;

            case 3:
                icon = R.attr.uikit_attr_03d0;
                background = R.attr.uikit_attr_03d0;
                text = R.attr.uikit_attr_03d0;
                translucentBackground = true;
                break;

            case 4:
                icon = R.attr.uikit_attr_03c6;
                background = R.attr.uikit_attr_0028;
                text = R.attr.uikit_attr_03c6;
                break;

            case 5:
                icon = R.attr.uikit_attr_042d;
                background = R.attr.uikit_attr_04a2;
                text = R.attr.uikit_attr_042d;
                break;

            case 6:
                icon = R.attr.uikit_attr_03d0;
                background = R.attr.uikit_attr_04a2;
                text = R.attr.uikit_attr_03d0;
                break;

            case 1:
            default:
                icon = R.attr.uikit_attr_03ce;
                background = R.attr.uikit_attr_042d;
                text = R.attr.uikit_attr_03ce;
                break;
        }

        backgroundColor = getResources().getColor(ThemeUtils.resolveThemeAttr(background, context));
        if (translucentBackground) {
            // The translucent patterns pass 15 to ThemeUtils.withAlpha instead of keeping the
            // opaque theme color.
            backgroundColor = ThemeUtils.withAlpha(backgroundColor, 15);
        }
        textColor = getResources().getColor(ThemeUtils.resolveThemeAttr(text, context));

        // iconColorを適用
        this.icon.setTint(ThemeUtils.resolveThemeAttr(icon, context));

        // enable設定
        if (enableState == 0) {
            setStates(2);
        }

        storedTextColor = textColor;
        // A fresh rounded drawable per call carries the fill, with measuredHeight as its corner
        // radius.
        GradientDrawable background_grade = new GradientDrawable();
        background_grade.setColor(backgroundColor);
        background_grade.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        background_grade.setCornerRadius(measuredHeight);
        buttonLayout.setBackground(background_grade);
        background_grade.setCornerRadius(measuredHeight);

        labelView.setTextColor(textColor);
        // The label text is set only here and in the layout, so setText relies on this method to
        // show its value.
        labelView.setText(this.text);
    }

    /**
     * buttonLayoutの高さを適用
     */
    private void applyHeight() {
        LinearLayout internalLayout = (LinearLayout) findViewById(R.id.il_button_background);
        if (heightMode != 2) {
            internalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.size48)));
        } else {
            internalLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.size64)));
        }
    }

    /**
     * labelViewのtypographyを適用
     */
    private void applyTypography() {
        if (typographyIndex != 1) {
            labelView.setTextAppearance(context, R.style.IconLabelButton2);
        } else {
            labelView.setTextAppearance(context, R.style.IconLabelButton);
        }
    }

    /**
     * buttonLayoutの幅を適用
     */
    private void applyWidth() {
        if (widthMode != 1) {
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * 各ステート毎の処理
     *
     * @param state 状態（1: 押下, 2: 無効, それ以外: 通常）
     */
    private void setStates(int state) {
        // State 2 only lowers alpha; only setEnable(1) sets it back to 1.
        switch (state) {
            case 1:
                setRippleAlpha(true);
                break;

            case 2:
                buttonLayout.setAlpha((float) 0.36);
                break;

            default:
                // The overlay is cleared first, then applyColors rebuilds the fill, icon tint and
                // label color on each release.
                setRippleAlpha(false);
                applyColors();
                break;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setColor(int colorIndex) {
        this.colorIndex = colorIndex;
        applyColors();
    }

    /**
     * Values other than 0 and 1 change neither alpha nor colors; 1 restores full opacity and
     * redraws through setStates(0).
     */
    public void setEnable(int isEnable) {
        this.enableState = isEnable;
        if (this.enableState == 0) {
            setStates(2);
        }

        if (enableState == 1) {
            buttonLayout.setAlpha(1f);
            setStates(0);
        }
    }

    public void setHeight(int mode) {
        // Any mode other than 2 gives the size48 height.
        this.heightMode = mode;
        applyHeight();
    }

    /**
     * -1 is ignored; the stored id lets applyColors set the image again on each recolor.
     */
    public void setIconImageDrawable(int id) {
        if (id != -1) {
            iconResId = id;
            icon.setImageResource(id);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The touch listener sits on the same view, and touches on a disabled button are consumed
        // there before they can produce a click.
        buttonLayout.setOnClickListener(listener);
    }

    public void setText(String str) {
        this.text = str;
        applyColors();
    }

    public void setTypography(int index) {
        this.typographyIndex = index;
        applyTypography();
    }

    public void setWidth(int width) {
        // Has effect only while widthMode is 1, and the value is passed to LayoutParams as pixels.
        this.width = width;
        applyWidth();
    }

}
