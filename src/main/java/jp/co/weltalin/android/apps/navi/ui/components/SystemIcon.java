/*
 * Compound view that inflates a layout into itself, hides one child view and shows an ImageView
 * whose image, size and tint come from XML attributes or setters. The size selects one of four
 * dimension resources for the icon's width and height. Tinting goes either through a color filter
 * with setTint or through applyTintWithAlphas. applyTintWithAlphas wraps the current image in an
 * AlphaLayerDrawable so its alpha follows the drawable state.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;


import jp.co.weltalin.android.apps.navi.R;

public class SystemIcon extends LinearLayout {

    private int size;
    private ImageView icon;

    public SystemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(2131493019, this);
        View ninepatch = view.findViewById(2131297294);
        ninepatch.setVisibility(View.GONE);
        icon = (ImageView) view.findViewById(R.id.icon);

        int resId = -1;
        int tint = -1;

        // Attribute index 2 is the size (default 1), applied before any image. Index 0 is the
        // image resource and index 1 the tint color resource. -1 marks an absent resource and
        // skips the matching call below.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SystemIcon);
        try {
            setSize(a.getInteger(2, 1));
            resId = a.getResourceId(0, resId);
            tint = a.getResourceId(1, tint);
        } finally {
            a.recycle();
        }

        if (resId != -1) {
            setImageResource(resId);
        }

        if (tint != -1) {
            setTint(tint);
        }
    }

    /**
     * Does nothing when the icon has no drawable yet, so an image must be set first. Each call
     * wraps whatever drawable is current, so a second call nests the earlier wrapper inside a new
     * one.
     */
    public void applyTintWithAlphas(ColorStateList colors, StateAlphas alphas) {
        Drawable drawable = icon.getDrawable();

        if (drawable == null) {
            return;
        }

        LayerDrawable layers = new AlphaLayerDrawable(new Drawable[]{ drawable }, alphas);
        // The tint list goes on the wrapper, not on the inner drawable.
        layers.setTintList(colors);
        icon.setImageDrawable(layers);
    }

    private void applyLayoutParams() {
        int defaultPx = (int) getResources().getDimension(2131166084);
        int smallPx = (int) getResources().getDimension(2131165728);
        int mediumPx = (int) getResources().getDimension(2131165779);
        int largePx = (int) getResources().getDimension(2131165719);
        LayoutParams params = null;

        // size 0..3; any other value leaves the current layout params untouched
        switch (size) {
            case 0:
                params = new LayoutParams(defaultPx, defaultPx);
                break;
            case 1:
                params = new LayoutParams(smallPx, smallPx);
                break;
            case 2:
                params = new LayoutParams(mediumPx, mediumPx);
                break;
            case 3:
                params = new LayoutParams(largePx, largePx);
                break;
        }

        if (params != null) {
            // The new LayoutParams replace any margins or weights the icon had before.
            icon.setLayoutParams(params);
        }
    }

    public int getSize() {
        return size;
    }

    public ColorFilter getTint() {
        return icon.getColorFilter();
    }

    /**
     * -1 hides the icon; a later call with a real id sets the image and leaves visibility as it
     * is.
     */
    public void setImageResource(int resId) {
        if (resId == -1) {
            icon.setVisibility(icon.GONE);
        } else {
            icon.setImageResource(resId);
        }
    }

    public void setSize(int size) {
        this.size = size;
        applyLayoutParams();
    }

    /**
     * Takes a color resource id, not a color value; it is resolved and applied as a color filter,
     * which getTint then returns.
     */
    public void setTint(int color) {
        icon.setColorFilter(getResources().getColor(color));
    }
}
