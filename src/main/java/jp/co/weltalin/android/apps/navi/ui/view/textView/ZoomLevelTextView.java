package jp.co.weltalin.android.apps.navi.ui.view.textView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The map controls' zoom level label (id zoom_text), which utility.MapControllerStyles restyles
 * with the other map buttons. Written from that caller: it only sets the label's background and
 * text colour, so the label is a plain text view of the app's kind.
 */
public class ZoomLevelTextView extends BaseTextView {
    public ZoomLevelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
