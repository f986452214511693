/*
 * Shows a SystemIcon with a TextView, inflated from parts_icon_label and configured from IconLabel
 * attributes. The constructor only stores the attributes in fields and inflates the layout.
 * onFinishInflate then looks up the child views and applies those fields, so setters that touch
 * icon or textView depend on that step having run. setSize re-applies icon and text settings from
 * the fields, so values kept by setText, setTextColor and setTypography survive it.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

/**
 * SystemIcon + Label のViewコンポーネント
 */
public class IconLabel extends LinearLayout {
    private Context context;

    // attr情報 ---------------------------
    private int size;
    private String text;
    private int iconResId;
    private int iconTintResId;
    private int typographyResId;
    private int textColorResId;
    private boolean hasTextColor;

    // レイアウト ---------------------------
    private SystemIcon icon;
    private TextView textView;

    public IconLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        readAttributes(attrs);
        inflateLayout();
    }

    /**
     * コンポーネントのattrを読み取る
     * @param attrs attr
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, jp.co.weltalin.android.apps.navi.R.styleable.IconLabel, 0, 0);
        try {
            // Size defaults to 1; -1 marks a missing icon, tint or typography resource.
            size = typedArray.getInt(4, 1);
            text = typedArray.getString(3);
            iconResId = typedArray.getResourceId(1, -1);
            iconTintResId = typedArray.getResourceId(2, -1);
            typographyResId = typedArray.getResourceId(5, -1);
            // textColorResId holds a color value from getColor, not a resource ID, and
            // hasTextColor tells whether it is set.
            textColorResId = typedArray.getColor(0, -1);
            hasTextColor = typedArray.hasValue(0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * コンポーネントのレイアウトをインフレート
     */
    private void inflateLayout() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(jp.co.weltalin.android.apps.navi.R.layout.parts_icon_label, this);
    }

    /**
     * アイコンの属性を適用
     */
    private void applyIconAttributes() {
        // アイコン画像設定
        if (iconResId != -1) {
            icon.setImageResource(iconResId);
        }

        // アイコン色設定
        if (iconTintResId != -1) {
            // The attribute's resource ID is passed as read, unlike setIconColor, which first
            // resolves a theme attribute.
            icon.setTint(iconTintResId);
        }

        // アイコンサイズ設定
        switch (size) {
            case 1:
                textView.setTextAppearance(context, R.style.TextAppearance_AppCompat_Medium);
                icon.setSize(1);
                break;

            case 2:
                textView.setTextAppearance(context, R.style.TextAppearance_AppCompat_Large);
                icon.setSize(2);
                break;

            default:
                textView.setTextAppearance(context, 2131821746);
                icon.setSize(0);
                break;
        }
    }

    /**
     * テキストの属性を適用
     */
    private void applyTextAttributes() {
        // テキストの値を適用
        textView.setText(text);

        // typography Id
        if (typographyResId != -1) {
            // Both callers run this after applyIconAttributes, so a typography resource replaces
            // the appearance picked by size.
            textView.setTextAppearance(context, typographyResId);
        }

        // テキストの色
        if (hasTextColor) {
            // Applied after the appearance, so an explicit color wins over one the appearance
            // carries.
            textView.setTextColor(textColorResId);
        }
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are lookup-able only once inflation has finished, which is why attribute
        // application waits until here.
        textView = findViewById(jp.co.weltalin.android.apps.navi.R.id.il_text);
        icon = findViewById(jp.co.weltalin.android.apps.navi.R.id.il_icon);

        // 変更された属性をviewに反映
        applyIconAttributes();
        applyTextAttributes();
    }

    public void setIconColor(int resId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(resId, typedValue, true);
        // Resolves the theme attribute and hands the resource ID it refers to to setTint.
        icon.setTint(typedValue.resourceId);
    }

    public void setIconImage(int drawableId) {
        // iconResId is not updated, so a later setSize sets the attribute's drawable again when
        // one was given.
        icon.setImageResource(drawableId);
    }

    public void setSize(int size) {
        this.size = size;
        // Re-applying text attributes restores the typography and color that the size-based
        // appearance would otherwise replace.
        applyIconAttributes();
        applyTextAttributes();
    }

    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    public void setTextColor(int resId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(resId, typedValue, true);
        // The resolved color is stored and hasTextColor set, so a later setSize keeps it.
        textColorResId = getResources().getColor(typedValue.resourceId);
        hasTextColor = true;
        textView.setTextColor(textColorResId);
    }

    public void setTypography(int typographyResId) {
        // Stored so that setSize applies it again over the size-based style.
        this.typographyResId = typographyResId;
        textView.setTextAppearance(context, typographyResId);
    }
}
