/*
 * Relative-layout counterpart of the linear base. getMainActivity returns the context cast to
 * MainActivity, or null for any other context, including a wrapper around one. Both constructors
 * pass straight to RelativeLayout.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.co.weltalin.android.apps.navi.MainActivity;

public abstract class ActivityAwareRelativeLayout extends RelativeLayout {

    public ActivityAwareRelativeLayout(Context context) {
        super(context);
    }

    protected MainActivity getMainActivity() {
        return getContext() instanceof MainActivity ?
                (MainActivity) getContext() : null;
    }

    public ActivityAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
