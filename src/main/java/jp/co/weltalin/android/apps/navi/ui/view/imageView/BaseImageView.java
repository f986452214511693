/*
 * Gives image views the hosting MainActivity when the view's context is that activity itself.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.weltalin.android.apps.navi.MainActivity;

public abstract class BaseImageView extends ImageView {
    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null for any other context, including a wrapper around the activity, so callers
     * check for null before use.
     */
    protected MainActivity getMainActivity() {
        return getContext() instanceof MainActivity ? (MainActivity) getContext() : null;
    }
}
