/*
 * Builds a rounded icon button with an optional label from the parts_icon_button layout, coloring
 * it from a color index and an ON/OFF status. The constructor reads the IconButton styleable
 * attributes and runs setSize, setOnOff, setColor, setLayoutMode, setPatterns and setEnabled in
 * that order, so a matching pattern replaces the size, color and layout chosen just before it.
 * Four GradientDrawable fields are shared across the class. setSize sets the corner radius on all
 * four and applyColors recolors three of them. The focus and touch handlers swap the icon's
 * background among the focused, pressed and idle drawables. Colors are theme attributes resolved
 * through ThemeUtils each time applyColors runs, so changing status or color index repaints at
 * once.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

public class IconButton extends LinearLayout {

    /**
     * Selects which of two color assignments applyColors uses for each color index; a new button
     * starts OFF.
     */
    public enum Status {
        ON,
        OFF
    }

    Context context;
    private LinearLayout container;
    private SystemIcon icon;
    private TextView label;

    /**
     * containerBackground fills the container, while the focused, pressed and idle drawables are
     * put on the icon itself by onFocusChanged and onTouchEvent.
     */
    private GradientDrawable containerBackground;
    private GradientDrawable focusedBackground;
    private GradientDrawable pressedBackground;
    private GradientDrawable idleBackground;

    /**
     * Starts at 0, so the setOnOff call in the constructor first paints with pattern 0, and
     * setColor then repaints with the attribute value (6 when absent).
     */
    private int colorIndex;
    private Status status = Status.OFF;

    public IconButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.parts_icon_button, this);

        icon = rootView.findViewById(R.id.icon_button_icon);
        container = rootView.findViewById(R.id.icon_button_container);
        label = rootView.findViewById(R.id.icon_button_label);

        containerBackground = new GradientDrawable();
        focusedBackground = new GradientDrawable();
        pressedBackground = new GradientDrawable();
        idleBackground = new GradientDrawable();

        containerBackground.setShape(GradientDrawable.RECTANGLE);
        focusedBackground.setShape(GradientDrawable.RECTANGLE);
        pressedBackground.setShape(GradientDrawable.RECTANGLE);
        idleBackground.setShape(GradientDrawable.RECTANGLE);

        // The idle drawable is fully transparent and is never recolored, so an unfocused,
        // unpressed icon shows only the container color behind it.
        idleBackground.setColor(Color.parseColor("#00000000"));

        // Layout mode -1 matches no case in setLayoutMode, so by default the label and space are
        // hidden and no padding is set.
        final int defaultSize = 2;
        final boolean defaultEnable = true;
        final int defaultLayoutMode = -1;

        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.IconButton);
        int src;
        try {
            // Attributes are read by index within R.styleable.IconButton; setPatterns runs after
            // size, color and layout and overrides them for values 0, 1, 2, 6 and 7, and
            // setEnabled sets the whole view's alpha, which no other setter here changes.
            setSize(typedArray.getInteger(5, defaultSize));
            setOnOff(typedArray.getBoolean(6, false) ? Status.ON : Status.OFF);
            setColor(typedArray.getInteger(2, 6));
            setLayoutMode(typedArray.getInteger(3, defaultLayoutMode), typedArray.getString(7));
            setPatterns(typedArray.getInteger(4, -1));
            setEnabled(typedArray.getBoolean(0, defaultEnable));
            // -1 means the src attribute is absent, and then no image is set by the constructor;
            // the id is applied only after the TypedArray is recycled.
            src = typedArray.getResourceId(1, -1);

        }finally {
            typedArray.recycle();
        }

        if (src != -1){
            setIconImageDrawable(src);
        }

        // Both flags let the view get touch and focus events, which drive the background swaps in
        // onTouchEvent and onFocusChanged.
        setClickable(true);
        setFocusable(true);
    }

    // SystemIconにアイコンを設定
    public void setIconImageDrawable(int resId) {
        icon.setImageResource(resId);
    }

    // ボタンのステータスを設定
    public void setOnOff(Status status) {
        // The status is kept, so later setColor calls use the same ON/OFF branch.
        this.status = status;
        applyColors();
    }

    // ボタンのカラーを設定
    public void setColor(int val) {
        colorIndex = val;
        applyColors();
    }

    // カラーインデックスを参照して色を適用
    private void applyColors() {
        // 属性IDはテーマから解決する
        int iconTint;
        int primaryColor;
        int onSecondaryColor;
        // アイコンの透過度
        int transparent = 100;
        // 背景の透過度
        int backgroundTransparent = 100;
        // Each case picks three theme attributes: iconTint for the icon and for the focus and
        // press highlights, primaryColor for the container fill, and onSecondaryColor for the
        // label; transparent and backgroundTransparent both start at 100 and are lowered only by
        // some cases.
        switch (colorIndex) {
            case 0:
                // In cases 0, 2, 3, 4 and 9, ON swaps the icon tint and container color of OFF, so
                // icon and fill trade colors.
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_03cd;
                    primaryColor = R.attr.uikit_attr_0407;
                } else {
                    iconTint = R.attr.uikit_attr_0407;
                    primaryColor = R.attr.uikit_attr_03cd;
                }
                onSecondaryColor = R.attr.uikit_attr_0407;
                break;

            case 1:
                // Cases 1, 6 and 8 keep one container color and show the status through
                // transparency: OFF passes icon_button_transparent as the background value, ON
                // draws the icon at 100 minus it; if the resource held 30, ON would give icon
                // alpha 70 / 100 = 0.7.
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_03cd;
                    backgroundTransparent = getResources().getInteger(R.integer.icon_button_transparent);
                } else {
                    iconTint = R.attr.uikit_attr_0407;
                    transparent = 100 - getResources().getInteger(R.integer.icon_button_transparent);
                }
                primaryColor = R.attr.uikit_attr_03cd;
                onSecondaryColor = R.attr.uikit_attr_03cd;
                break;

            case 2:
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_03ce;
                    primaryColor = R.attr.uikit_attr_042d;
                } else {
                    iconTint = R.attr.uikit_attr_042d;
                    primaryColor = R.attr.uikit_attr_03ce;
                }
                onSecondaryColor = R.attr.uikit_attr_042d;
                break;

            case 3:
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_042d;
                    primaryColor = R.attr.uikit_attr_04a2;
                } else {
                    iconTint = R.attr.uikit_attr_04a2;
                    primaryColor = R.attr.uikit_attr_042d;
                }
                onSecondaryColor = R.attr.uikit_attr_03d0;
                break;

            case 4:
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_03d0;
                    primaryColor = R.attr.uikit_attr_04a2;
                } else {
                    iconTint = R.attr.uikit_attr_04a2;
                    primaryColor = R.attr.uikit_attr_03d0;
                }
                onSecondaryColor = R.attr.uikit_attr_03d0;
                break;

            case 5:
                // Case 5 changes both the colors and the transparency between the two states.
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_042d;
                    primaryColor = R.attr.uikit_attr_03d0;
                    backgroundTransparent = getResources().getInteger(R.integer.icon_button_transparent);
                } else {
                    iconTint = R.attr.uikit_attr_04a2;
                    primaryColor = R.attr.uikit_attr_042d;
                    transparent = 100 - getResources().getInteger(R.integer.icon_button_transparent);
                }
                onSecondaryColor = R.attr.uikit_attr_03d0;
                break;

            case 6:
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_03d0;
                    backgroundTransparent = getResources().getInteger(R.integer.icon_button_transparent);
                } else {
                    iconTint = R.attr.uikit_attr_04a2;
                    transparent = 100 - getResources().getInteger(R.integer.icon_button_transparent);
                }
                primaryColor = R.attr.uikit_attr_03d0;
                onSecondaryColor = R.attr.uikit_attr_03d0;
                break;

            case 7:
                // Case 7 sets both values in each state, using icon_button_transparent_19 for the
                // icon when OFF and for the background when ON.
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_03d0;
                    backgroundTransparent = getResources().getInteger(R.integer.icon_button_transparent);
                    transparent = getResources().getInteger(R.integer.icon_button_transparent_19);
                } else {
                    iconTint = R.attr.uikit_attr_04a2;
                    transparent = 100 - getResources().getInteger(R.integer.icon_button_transparent);
                    backgroundTransparent = getResources().getInteger(R.integer.icon_button_transparent_19);
                }
                primaryColor = R.attr.uikit_attr_03d0;
                onSecondaryColor = R.attr.uikit_attr_03d0;
                break;

            case 8:
                if (status == Status.OFF) {
                    backgroundTransparent = getResources().getInteger(R.integer.icon_button_transparent);
                } else {
                    transparent = 100 - getResources().getInteger(R.integer.icon_button_transparent);
                }
                iconTint = R.attr.uikit_attr_03cd;
                primaryColor = R.attr.uikit_attr_03cd;
                onSecondaryColor = R.attr.uikit_attr_03d0;
                break;

            case 9:
                if (status == Status.OFF) {
                    iconTint = R.attr.uikit_attr_03c6;
                    primaryColor = R.attr.uikit_attr_0028;
                } else {
                    iconTint = R.attr.uikit_attr_0028;
                    primaryColor = R.attr.uikit_attr_03c6;
                }
                onSecondaryColor = R.attr.uikit_attr_03d0;
                break;

            // どれにも当てはまらない場合は何もしない
            default:
                // Unknown indexes return before touching any view, so the previous colors stay in
                // place.
                return;
        }

        // setTint gets the resolved resource ID as is, whereas the container, label and highlight
        // colors pass theirs through getColor first.
        icon.setTint(ThemeUtils.resolveThemeAttr(iconTint, context));
        // The percentage is scaled to the 0..1 alpha range, e.g. 100 gives 1.0 and 70 gives 0.7.
        icon.setAlpha(transparent / 100.0f);

        int primaryResId = getResources().getColor(ThemeUtils.resolveThemeAttr(primaryColor, context));
        // The highlight color comes from iconTint, so the focus and press overlays follow the
        // icon's color for the current status.
        int secondaryResId = getResources().getColor(ThemeUtils.resolveThemeAttr(iconTint, context));

        containerBackground.setColor(ThemeUtils.withAlpha(primaryResId, backgroundTransparent));
        container.setBackground(containerBackground);

        label.setTextColor(getResources().getColor(ThemeUtils.resolveThemeAttr(onSecondaryColor, context)));

        // Focus fill, focus stroke and press fill each take their own integer resource applied to
        // the icon tint color, with a stroke R.dimen.size1 pixels wide; they show only once
        // onFocusChanged or onTouchEvent puts them on the icon.
        int focusedTransparent = getResources().getInteger(R.integer.icon_button_transparent_focused);
        int focusedTransparentStroke = getResources().getInteger(R.integer.icon_button_transparent_focused_stroke);
        int pressedTransparent = getResources().getInteger(R.integer.icon_button_transparent_pressed);

        focusedBackground.setStroke(getResources().getDimensionPixelSize(R.dimen.size1), ThemeUtils.withAlpha(secondaryResId, focusedTransparentStroke));
        focusedBackground.setColor(ThemeUtils.withAlpha(secondaryResId, focusedTransparent));
        pressedBackground.setColor(ThemeUtils.withAlpha(secondaryResId, pressedTransparent));
    }

    // Padding と Labelの設定
    public void setLayoutMode(int mode, String labelText) {
        // The space separates icon and label and is sized along the orientation axis: as a height
        // in mode 0 and as a width in mode 1.
        Space space = (Space) findViewById(R.id.icon_button_space);
        switch (mode) {
            // 縦並び（labelが空文字もしくはnullの場合はラベルを変更しない）
            case 0:
                setPadding(0, 0, 0, 0);
                space.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);

                LinearLayout containerLayout = (LinearLayout) findViewById(R.id.icon_button_container);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.icon_button_space)));

                // A null or empty label leaves the current text, so a missing label attribute
                // keeps whatever the label already holds.
                if (labelText != null && !labelText.isEmpty()) {
                    label.setText(labelText);
                }
                break;

            // 横並び（labelが空文字もしくはnullの場合はラベルを変更しない）
            case 1:
                setPadding(0, 0, 0, 0);
                space.setVisibility(View.VISIBLE);
                label.setVisibility(View.VISIBLE);

                containerLayout = (LinearLayout) findViewById(R.id.icon_button_container);
                containerLayout.setOrientation(LinearLayout.HORIZONTAL);

                space.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.icon_button_space), ViewGroup.LayoutParams.MATCH_PARENT));

                if (labelText != null && !labelText.isEmpty()) {
                    label.setText(labelText);
                }
                break;

            // アイコンのみ
            case 2:
                // Icon-only mode hides the label and space and pads this view instead, with
                // icon_button_padding on the sides and icon_button_padding_top above and below;
                // the cast truncates each dimension to whole pixels.
                space.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                setPadding(
                        (int) getResources().getDimension(R.dimen.icon_button_padding),
                        (int) getResources().getDimension(R.dimen.icon_button_padding_top),
                        (int) getResources().getDimension(R.dimen.icon_button_padding),
                        (int) getResources().getDimension(R.dimen.icon_button_padding_top));
                break;

            // どれにも当てはまらない場合はラベルを隠しPaddingなし
            default:
                // Mode -1, the constructor default, and any other unknown mode end here, showing
                // the icon alone without padding.
                setPadding(0, 0, 0, 0);
                space.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                break;
        }
    }

    // サイズを設定
    public void setSize(int val) {
        int iconSize;
        // Sizes 0 to 2 give SystemIcon size 1 and size 3 gives 2, each with its own dimension
        // resource; any other value returns without changing anything.
        switch (val) {
            case 0:
                iconSize = getResources().getDimensionPixelSize(R.dimen.icon_button_ar_size);
                icon.setSize(1);
                break;

            case 1:
                iconSize = getResources().getDimensionPixelSize(R.dimen.icon_button_size);
                icon.setSize(1);
                break;

            case 2:
                iconSize = getResources().getDimensionPixelSize(R.dimen.icon_button_size2);
                icon.setSize(1);
                break;

            case 3:
                iconSize = getResources().getDimensionPixelSize(R.dimen.icon_button_size3);
                icon.setSize(2);
                break;

            // どれにも当てはまらない場合は何もしない
            default:
                return;
        }

        // iconSize pixels serves both as the side of the square icon and as the corner radius of
        // all four backgrounds, including the idle one that applyColors never touches.
        icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        containerBackground.setCornerRadius(iconSize);
        focusedBackground.setCornerRadius(iconSize);
        pressedBackground.setCornerRadius(iconSize);
        idleBackground.setCornerRadius(iconSize);
    }

    // パターン一覧（サイズ・カラー・レイアウトの組み合わせ）
    public void setPatterns(int val) {
        // Only 0, 1, 2, 6 and 7 are known; any other value, including the -1 default, changes
        // nothing. Patterns 1, 6 and 7 also switch to icon-only layout, e.g. 1 yields size 0,
        // color 7 and no label, while 0 and 2 keep the current layout mode.
        switch (val) {

            case 0:
                setSize(2);
                setColor(6);
                break;

            case 1:
                setSize(0);
                setColor(7);
                setLayoutMode(2, null);
                break;

            case 2:
                setSize(3);
                setColor(3);
                break;

            case 6:
                setSize(0);
                setColor(2);
                setLayoutMode(2, null);
                break;

            case 7:
                setSize(0);
                setColor(8);
                setLayoutMode(2, null);
                break;

            // どれにも当てはまらない場合は何もしない
            default:
                break;
        }
    }

    // フォーカスの変化時に背景色を変更する
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only the icon's background changes, not the container's; losing focus restores the
        // transparent idle drawable.
        if (gainFocus) {
            icon.setBackground(focusedBackground);
        } else {
            icon.setBackground(idleBackground);
        }
    }

    // タッチ時の挙動の定義
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swap happens before super handles the event and super's result is returned, so click
        // handling still runs; UP or CANCEL sets the idle drawable even while the view keeps
        // focus, so the focus highlight is gone after a touch.
        switch (event.getAction()) {
            // タッチ中は背景色を変更する
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                icon.setBackground(pressedBackground);
                break;
            // タッチ解除時にもとの色に戻す
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                icon.setBackground(idleBackground);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling fades the whole view to button_disabled_alpha percent, e.g. a resource value
        // of 40 gives alpha 0.4; enabling restores full opacity.
        if (!enabled) {
            setAlpha(getResources().getInteger(R.integer.button_disabled_alpha) / 100.0f);
        } else {
            setAlpha(1.0f);
        }
    }
}
