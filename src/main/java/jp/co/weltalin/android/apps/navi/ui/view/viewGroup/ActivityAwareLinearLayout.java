/*
 * Base for linear layouts that need their hosting MainActivity: getMainActivity casts the view's
 * context when it is one and returns null otherwise, so callers must null-check.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.MainActivity;

public abstract class ActivityAwareLinearLayout extends LinearLayout {

    public ActivityAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected MainActivity getMainActivity() {
        return getContext() instanceof MainActivity ?
                (MainActivity) getContext() : null;
    }

}
