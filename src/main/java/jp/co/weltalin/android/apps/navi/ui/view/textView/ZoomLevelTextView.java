package jp.co.weltalin.android.apps.navi.ui.view.textView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoom level label of the map controller (id zoom_text), between the zoom-in and zoom-out
 * buttons. MapControllerStyles gives it its background and text colour; it is a plain text view
 * without font padding, like the other labels of the map.
 */
public class ZoomLevelTextView extends BaseTextView {
    public ZoomLevelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
