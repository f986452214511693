/*
 * Frame that hosts a single AppCompatCheckBox built from the frame's own attributes, tints it from
 * theme attributes and dims the whole frame when disabled. Enabled and checked come from the
 * CheckableFrame styleable at inflation, and setChecked, setEnabled and the listener setter all
 * act on the box.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import jp.co.weltalin.android.apps.navi.R;

public class CheckableFrame extends FrameLayout {

    private AppCompatCheckBox checkBox;

    public CheckableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getDimension returns a float, truncated here to whole pixels; one resource serves left
        // and right, the other top and bottom.
        setPadding((int) getResources().getDimension(2131165377),
                (int) getResources().getDimension(2131165378),
                (int) getResources().getDimension(2131165377),
                (int) getResources().getDimension(2131165378));

        // The box receives the same AttributeSet, so attributes written on the frame in XML are
        // also applied to the box.
        checkBox = new AppCompatCheckBox(context, attrs);
        // The box id is derived from the frame id: a frame id of 5 gives a box id of 10, and a
        // frame without an id (-1) gives -2.
        checkBox.setId(getId() * 2);
        setColor(context);
        addView(checkBox);

        // Runs after the box exists because setEnabled and setChecked write to it; absent
        // attributes leave the box enabled and unchecked.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableFrame);
        try {
            setEnabled(a.getBoolean(0, true));
            setChecked(a.getBoolean(1, false));
        } finally {
            a.recycle();
        }
    }

    private void setColor(Context context) {
        int colorTheme = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_042d, context);
        int colorId = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, context);
        int alpha = getResources().getInteger(2131361806);
        // ColorStateList takes the first spec that matches, and the negated state_checked spec
        // matches whenever the box is unchecked. That case gets the theme color with the integer
        // resource as alpha; checked gets the other theme color.
        checkBox.setSupportButtonTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        ThemeUtils.withAlpha(getResources().getColor(colorId), alpha),
                        getResources().getColor(colorTheme)
                }));
        checkBox.setBackgroundResource(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_00ab, context));
    }

    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    /**
     * Does not call the superclass, so the frame's own enabled flag is left as it was; only the
     * box and the frame alpha change. The integer resource is read as a percent, so a value of 40
     * would give an alpha of 0.4; enabling restores 1.
     */
    @Override
    public void setEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        if (!enabled) {
            setAlpha((float) getResources().getInteger(2131361802) / 100f);
        } else {
            setAlpha((float) 1);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }
}
