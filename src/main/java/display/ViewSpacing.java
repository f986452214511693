package display;

import android.view.View;
import android.view.ViewGroup;

/** Spacing helpers for views inside a layout. */
public class ViewSpacing {

    /** Sets the start margin of the view, when its layout params have margins. */
    public static void setStartMargin(View view, int margin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(margin);
            view.setLayoutParams(params);
        }
    }
}
