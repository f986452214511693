/*
 * LinearLayout that forwards orientation changes to one optional RotateListener.
 * onConfigurationChanged passes true for portrait and false for landscape, and does nothing when
 * no listener is set or the orientation is neither of those.
 */
package jp.co.weltalin.yconnect.sso;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutWithListener extends LinearLayout {

    public interface RotateListener {
        void onRotate(boolean isPortrait);
    }

    /**
     * Holds a single listener; setRotateListener replaces any earlier one, and clearRotateListener
     * drops it so no further callbacks fire.
     */
    private RotateListener rotateListener;

    public LinearLayoutWithListener(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearRotateListener() {
        rotateListener = null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rotateListener == null) {
            return;
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rotateListener.onRotate(true);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rotateListener.onRotate(false);
                break;
            // Undefined or square orientations are ignored rather than reported.
            default:
                break;
        }
    }

    public void setRotateListener(final RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }
}
