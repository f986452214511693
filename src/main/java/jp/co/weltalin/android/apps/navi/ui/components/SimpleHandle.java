/*
 * Builds a drawer handle from an inflated layout. The view's own background is a drawable tinted
 * with a theme colour, and the inner frame gets a second drawable tinted with another theme colour
 * at a reduced alpha. Colours are resolved once, at construction.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.apps.navi.R;

/**
 * ドロワーの上のラインを持つコンポーネント。
 */
public class SimpleHandle extends RelativeLayout {
    private Context _context;
    private FrameLayout frame;
    public SimpleHandle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        View inflate = LayoutInflater
                .from(context)    // Contextのシステムサービスを使って処理
                .inflate(
                        2131493229,
                        this,
                        true);
        this.frame = (FrameLayout) inflate.findViewById(R.id.frame);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleHandle);
        try
        {
            int handlePattern = a.getInt(0, 0xffffffff);
            setColors(handlePattern);
        }
        finally
        {
            a.recycle();
        }

    }

    /**
     * Both colours are resolved against the constructor's context theme through ThemeUtils, and
     * the body colour gets its alpha from an integer resource through withAlpha.
     */
    private void setColors(int handlePattern){
        Drawable handle = getResources().getDrawable(2131231250);
        Drawable handlebody = getResources().getDrawable(2131231249);

        int barColor = getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_04a2, _context));
        int handleBodyColor = ThemeUtils.withAlpha(getResources().getColor(ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_03d0, _context)), _context.getResources().getInteger(2131361803));

        // SRC_ATOP keeps the drawable's own alpha and shape and replaces only its colour.
        handle.setColorFilter(barColor, PorterDuff.Mode.SRC_ATOP);
        setBackground(handle);
        // SRC_IN also multiplies in the filter colour's alpha, so the body shows the reduced alpha
        // that withAlpha gave it.
        handlebody.setColorFilter(handleBodyColor, PorterDuff.Mode.SRC_IN);
        this.frame.setBackground(handlebody);
    }
}
