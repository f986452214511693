/*
 * An icon with an optional label, inside a container whose rounded background appears only while
 * pressed. The constructor inflates the layout and sets default padding. It then applies enabled
 * state, label, size and color from attributes, optionally switches to a second padding pair, and
 * sets the image last. setColors stores colorRes, which updateBackground uses to build a new
 * GradientDrawable. onTouchEvent raises that drawable's alpha on ACTION_DOWN and drops it to 0 on
 * ACTION_UP or ACTION_CANCEL.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import jp.co.weltalin.android.apps.navi.R;

public class ClickableIcon extends LinearLayout {

    private ImageView icon;
    private TextView label;
    private LinearLayout container;

    private Context context;

    /**
     * Stays -1 until setColors matches a case; while -1, the background drawable gets no fill
     * color.
     */
    private int colorRes = -1;
    /**
     * 0 selects the small icon and 1 the large one; other values leave the icon's layout params
     * unchanged.
     */
    private int size;

    public ClickableIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(2131493019, this);
        icon = view.findViewById(R.id.icon);
        label = view.findViewById(2131297294);
        container =  view.findViewById(2131298084);
        container.setPadding(
                (int) getResources().getDimension(2131165726),
                (int) getResources().getDimension(2131165727),
                (int) getResources().getDimension(2131165726),
                (int) getResources().getDimension(2131165727));

        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.ClickableIcon);
        int resId;
        try {
            setEnabled(ta.getBoolean(0, true));
            setLabel(ta.getBoolean(6, false), ta.getString(2));
            setSize(ta.getInteger(4, 0));
            setColors(ta.getInteger(3, 0));
            // The image id is read inside try but applied after recycle; -1 means the attribute is
            // absent, leaving the image from the layout.
            resId = ta.getResourceId(1, -1);
            // When this flag is set, a second pair of dimensions replaces the default padding set
            // above.
            if (ta.getBoolean(5, false)) {
                container.setPadding(
                        (int) getResources().getDimension(2131166321),
                        (int) getResources().getDimension(2131166322),
                        (int) getResources().getDimension(2131166321),
                        (int) getResources().getDimension(2131166322));
            }
        } finally {
            ta.recycle();
        }
        if (resId != -1) {
            setImageResource(resId);
        }
        // Making the view clickable lets it keep receiving the press sequence after ACTION_DOWN
        // even without a click listener.
        setClickable(true);
    }

    /**
     * 設定したサイズからIconをResize
     */
    private void updateSize() {
        int smallIconSize = (int) getResources().getDimension(2131165728);
        int largeIconSize = (int) getResources().getDimension(2131165779);
        LinearLayout.LayoutParams params;
        switch (size) {
            case 0:
                params = new LinearLayout.LayoutParams(smallIconSize, smallIconSize);
                icon.setLayoutParams(params);
                break;
            case 1:
                params = new LinearLayout.LayoutParams(largeIconSize, largeIconSize);
                icon.setLayoutParams(params);
                break;
        }
    }

    /**
     * タッチ時の背景を更新
     */
    private void updateBackground() {
        // A new drawable is built on every call, with a corner radius equal to the view height, so
        // its short sides are fully rounded.
        GradientDrawable gDrawable = new GradientDrawable();
        if (colorRes != -1) {
            gDrawable.setColor(getResources().getColor(colorRes));
        }
        gDrawable.setShape(GradientDrawable.RECTANGLE);
        gDrawable.setCornerRadius(getHeight());
        container.setBackground(gDrawable);
    }

    /**
     * ラベルの表示非表示とテキストを設定するためのセッター
     * @param isLabeled ラベルを表示するかどうか
     * @param text 表示するテキスト
     */
    public void setLabel(boolean isLabeled, CharSequence text) {
        if (isLabeled) {
            label.setVisibility(VISIBLE);
            label.setText(text);
        }
        else {
            label.setVisibility(GONE);
        }
    }

    /**
     * ラベルのテキストを取得する
     * @return ラベルのテキスト
     */
    public CharSequence getLabel() {
        // A hidden label still returns its last text, because setLabel(false, ...) only hides it
        // without clearing the text.
        CharSequence labelText = label.getText();
        if (labelText == null || labelText.length() == 0) {
            return "";
        }
        return labelText;
    }

    /**
     * サイズを取得する
     * @return サイズ指標の値(場合分け等に利用) 0 または 1
     */
    public int getSize(){
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When width and height differ, each draw replaces the container background with a new
        // fully transparent one.
        if (getHeight() != getWidth()) {
            updateBackground();
            container.getBackground().setAlpha(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With a visible label and a non-square size, the container is forced to an h by h square.
        if (w != h && label.getVisibility() == View.VISIBLE) {
            container.setLayoutParams(new LinearLayout.LayoutParams(h, h));
        }
        super.onSizeChanged(h, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The integer resource is a percentage scaled to 0 to 255; for example, 12 gives
        // 12*255/100 = 30 with integer division.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateBackground();
            container.getBackground().setAlpha(getResources().getInteger(2131361858)*255/100);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            container.getBackground().setAlpha(0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Codes 97 to 99 use fixed color resources and return early, and in 97 the background color
     * differs from the icon and label color. Codes 0 to 4 resolve theme attributes, with code 3
     * using different ones for icon tint and label. Any other code changes nothing.
     */
    public void setColors(int colorStyle) {
        int colorAttr1;
        int colorAttr2;
        switch(colorStyle) {
            case 99:
                this.colorRes = 2131099861;
                icon.setColorFilter(getResources().getColor(2131099861));
                label.setTextColor(getResources().getColor(2131099861));
                return;
            case 98:
                this.colorRes = 2131100025;
                icon.setColorFilter(getResources().getColor(2131100025));
                label.setTextColor(getResources().getColor(2131100025));
                return;
            case 97:
                this.colorRes = 2131099877;
                icon.setColorFilter(getResources().getColor(2131099864));
                label.setTextColor(getResources().getColor(2131099864));
                return;
            case 0:
                colorAttr1 = R.attr.uikit_attr_03cd;
                colorAttr2 = R.attr.uikit_attr_03cd;
                break;
            case 1:
                colorAttr1 = R.attr.uikit_attr_03ce;
                colorAttr2 = R.attr.uikit_attr_03ce;
                break;
            case 2:
                colorAttr1 = R.attr.uikit_attr_03d0;
                colorAttr2 = R.attr.uikit_attr_03d0;
                break;
            case 3:
                colorAttr1 = R.attr.uikit_attr_042d;
                colorAttr2 = R.attr.uikit_attr_03d0;
                break;
            case 4:
                colorAttr1 = R.attr.uikit_attr_03c6;
                colorAttr2 = R.attr.uikit_attr_03c6;
                break;
            default:
                return;
        }
        colorAttr1 = ThemeUtils.resolveThemeAttr(colorAttr1, context);
        colorAttr2 = ThemeUtils.resolveThemeAttr(colorAttr2, context);
        // colorRes takes the icon's resolved attribute, so the pressed background matches the icon
        // tint.
        this.colorRes = colorAttr1;
        icon.setColorFilter(getResources().getColor(colorAttr1));
        label.setTextColor(getResources().getColor(colorAttr2));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // A disabled view is faded by the integer resource divided by 100; enabling it
            // restores full opacity.
            this.setAlpha(((float)getResources().getInteger(2131361802))/100);
        } else {
            this.setAlpha(1f);
        }
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    /**
     * サイズを設定する
     * IconのImageViewのサイズを変更する
     * @param sizeType 0 または 1
     */
    public void setSize(int sizeType) {
        size = sizeType;
        updateSize();
    }

}
