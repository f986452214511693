/*
 * Shows one icon-and-text label on a themed background bar, configured from XML attributes. The
 * constructor calls setPattern first, which fills typography, textColor and iconColor. Only then
 * does it call setIcon and setText, which read those fields. The icon is hidden when no icon
 * resource is given or while iconColor is still -1.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.R;

public class SimpleListBar extends LinearLayout {

    private Context context;

    private IconLabel iconLabel;

    int iconColor = -1;

    int textColor = -1;

    int typography = -1;

    /**
     * Constructor
     *
     * @param context
     */
    public SimpleListBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(2131493233, this);
        this.iconLabel = (IconLabel) v.findViewById(2131297964);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleListBar);

        try {

            setPattern(a.getInt(1, -1));

            setIcon(a.getResourceId(0,-1));
            setText(a.getString(2));

        } finally {
            a.recycle();
        }
    }

    /**
     *
     * @param pattern
     */
    private void setColors(int pattern) {
        int colorId = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_04a2, this.context);
        // textColor and iconColor hold theme attribute ids, not resolved colors, and are handed to
        // IconLabel as they are. The bar background, by contrast, is resolved here to a color
        // value.
        this.textColor = R.attr.uikit_attr_042d;
        this.iconColor = R.attr.uikit_attr_042d;

        setBackgroundColor(getResources().getColor(colorId));
    }

    public void setIcon(int resId) {

        if(this.iconLabel != null){
            if(resId == -1 || this.iconColor == -1){
                this.iconLabel.setVisibility(GONE);
            } else {
                this.iconLabel.setIconImage(resId);
                this.iconLabel.setIconColor(this.iconColor);
            }
        }
    }

    public void setPattern(int pattern) {
        setTypography(0);
        setColors(0);
    }

    public void setText(String text) {

        // Null or empty text leaves the label unchanged, including its colors and typography.
        if(this.iconLabel != null && text != null && !text.isEmpty()) {
            this.iconLabel.setTextColor(textColor);
            this.iconLabel.setTypography(this.typography);
            this.iconLabel.setText(text);
        }
    }

    public void setTypography(int pattern) {
        // Stores a style resource id that setText later passes to the label.
        this.typography = 2131821724;
    }

}
