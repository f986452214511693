/*
 * Shows either a SwitchCompat or an AppCompatCheckBox inside a FrameLayout, chosen by an
 * appearance code. Both children are built in the constructor from the same XML attributes and
 * tinted from theme colours. setAppearance then swaps which one is attached and remembered as
 * currentView. setChecked, setEnabled and the listener setter act only on currentView, so they
 * must follow a successful setAppearance, and state set on one child does not carry over when the
 * appearance changes.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.AppCompatCheckBox;

import jp.co.weltalin.android.apps.navi.R;

public class SwitchRowView extends FrameLayout {

    private Context context;

    private SwitchCompat switchView;
    private AppCompatCheckBox checkBoxView;
    private CompoundButton currentView;

    public SwitchRowView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // SwitchRowView のデフォルトgravityはCENTERとする
        setForegroundGravity(Gravity.CENTER);

        switchView = new SwitchCompat(this.context, attrs);
        checkBoxView = new AppCompatCheckBox(this.context, attrs);

        // The child ids derive from the row's id so the two differ from each other: a row id of 5
        // gives 10 for the switch and 11 for the checkbox.
        switchView.setId(this.getId() * 2);
        checkBoxView.setId(this.getId() * 2 + 1);

        // Tinting happens once here and setAppearance does not repeat it, so both children keep
        // these colours across appearance changes.
        applySwitchTint();
        applyCheckBoxTint();
        final TypedArray attr = context.obtainStyledAttributes(
                attrs, R.styleable.SwitchRowView);
        try {
            // Order matters: the appearance (index 2, default 0 = switch) picks currentView before
            // enabled (index 0, default true) and checked (index 1, default false) are applied to
            // it.
            setAppearance(attr.getInteger(2, 0));
            setEnabled(attr.getBoolean(0, true));
            setChecked(attr.getBoolean(1, false));
        } finally {
            attr.recycle();
        }
    }

    private void applyCheckBoxTint() {
        int checkedColor = 0;
        int uncheckedColor = ThemeUtils.resolveThemeAttr(R.attr.color_text_normal, context);
        int alpha = getResources().getInteger(R.integer.gstyle_alpha_medium_emphasis);
        checkedColor = ThemeUtils.resolveThemeAttr(R.attr.google_blue_500, context);
        // ColorStateList takes the first entry whose states match, so the first colour shows when
        // unchecked and the second when checked. Only the unchecked colour is faded, by the
        // medium-emphasis percentage through withAlpha.
        ColorStateList csl = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        }, new int[]{
                ThemeUtils.withAlpha(getResources().getColor(uncheckedColor), alpha),
                getResources().getColor(checkedColor)
        });
        checkBoxView.setSupportButtonTintList(csl);

        // resolveThemeAttr yields a resource id, which is used directly as the background
        // resource.
        int backgroundResourceId = ThemeUtils.resolveThemeAttr(R.attr.check_box_bg, context);
        checkBoxView.setBackgroundResource(backgroundResourceId);
    }

    private void applySwitchTint() {
        int thumbCheckedColor;
        int thumbUncheckedColor;
        int trackCheckedColor;
        int trackUncheckedColor = ThemeUtils.resolveThemeAttr(R.attr.color_text_normal, context);
        int alpha = getResources().getInteger(R.integer.gstyle_alpha_medium_emphasis);

        thumbCheckedColor = ThemeUtils.resolveThemeAttr(R.attr.google_blue_500, context);
        thumbUncheckedColor = ThemeUtils.resolveThemeAttr(R.attr.state_normal_bg_color, context);
        trackCheckedColor = ThemeUtils.resolveThemeAttr(R.attr.google_blue_500, context);

        // Thumb: the normal background colour when unchecked and blue when checked, both opaque.
        ColorStateList thumbColor = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        }, new int[]{
                getResources().getColor(thumbUncheckedColor),
                getResources().getColor(thumbCheckedColor)
        });
        switchView.setThumbTintList(thumbColor);

        // Track: the text colour when unchecked and blue when checked, both faded by the same
        // medium-emphasis percentage.
        ColorStateList trackColor = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        }, new int[]{
                ThemeUtils.withAlpha(getResources().getColor(trackUncheckedColor), alpha),
                ThemeUtils.withAlpha(getResources().getColor(trackCheckedColor), alpha)
        });
        switchView.setTrackTintList(trackColor);

        int backgroundResourceId = ThemeUtils.resolveThemeAttr(R.attr.state_normal_bd_color, context);
        switchView.setBackgroundResource(backgroundResourceId);
    }

    public void setAppearance(int appearance) {
        FrameLayout dummyView;
        // Clearing the children and the padding first lets setAppearance run repeatedly without
        // stacking views or padding.
        removeAllViews();
        setPadding(0, 0, 0, 0);
        switch (appearance) {
            case 0:  // switch
                currentView = switchView;
                // The dummy frame holds an invisible, disabled switch, with the margins set as its
                // padding. INVISIBLE views still take part in measuring, so the dummy gives the
                // row its size, while the real switch, set to MATCH_PARENT, fills that area.
                dummyView = new FrameLayout(context);
                CompoundButton dummy = new SwitchCompat(this.context);
                dummy.setEnabled(false);
                dummy.setVisibility(View.INVISIBLE);
                dummyView.setPadding((int) getResources().getDimension(R.dimen.activity_vertical_margin),
                        (int) getResources().getDimension(R.dimen.switch_padding),
                        (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                        (int) getResources().getDimension(R.dimen.switch_padding));
                dummyView.addView(dummy);
                switchView.setPadding(0, 0, (int) getResources().getDimension(R.dimen.activity_vertical_margin), 0);
                currentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                break;
            case 1:  // checkbox
                // For the checkbox, the padding goes on this row itself and the dummy frame stays
                // empty.
                currentView = checkBoxView;
                dummyView = new FrameLayout(context);
                setPadding((int) getResources().getDimension(R.dimen.activity_vertical_margin),
                        (int) getResources().getDimension(R.dimen.switch_padding),
                        (int) getResources().getDimension(R.dimen.activity_vertical_margin),
                        (int) getResources().getDimension(R.dimen.switch_padding));
                break;
            default:
                // Any other code returns after the children were removed, which leaves the row
                // empty and currentView unchanged.
                return;
        }
        // The dummy is added after currentView, so it is drawn on top of it.
        addView(currentView);
        addView(dummyView);
    }

    public void setChecked(boolean checked) {
        currentView.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        currentView.setEnabled(enabled);
        if (!enabled) {
            // Only currentView and this row's alpha change; the disabled alpha is a percentage, so
            // a value of 38 gives 0.38.
            setAlpha(getResources().getInteger(R.integer.gstyle_alpha_disabled) / 100f);
        } else {
            setAlpha(1f);
        }
    }

    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener l) {
        currentView.setOnCheckedChangeListener(l);
    }
}
