/*
 * Footer bar that sizes itself by screen orientation and paints a day or night background. Height
 * is set in the constructor and again on each configuration change. The background is set on
 * attach and then changed by ColorSchemeController notifications while attached.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;

public class NaviFooterLinearLayout extends ActivityAwareLinearLayout implements Observer {

    /**
     * Bound to the looper of the thread that constructs the view; every height and background
     * change is posted through it.
     */
    Handler handler = new Handler();

    public NaviFooterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        updateHeight(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The write is posted because layout params are not yet assigned during construction, so
     * getLayoutParams() would be null there. Posting defers it past the current message. Only the
     * height field of the existing params object is changed.
     */
    private void updateHeight(boolean isLandscape) {
        if (isLandscape) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.navi_footer_layout_land_height);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.navi_footer_layout_height);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The scheme is read on every attach, so a change made while the view was detached is
        // still picked up before it subscribes.
        if (!isInEditMode()) {
            if (MapFacade.isNightMap()) {
                setBackgroundColor(getResources().getColor(R.color.navi_footer_layout_bg_night));
            } else {
                setBackgroundColor(getResources().getColor(R.color.navi_footer_layout_bg));
            }
            MapFacade.addColorSchemeObservable(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        updateHeight(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        MapFacade.deleteColorSchemeObservable(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ColorSchemeController) {
            // Only NIGHT selects the night colour; every other scheme gets the day colour. Posting
            // moves the change onto the handler's thread, whichever thread sent the notification.
            if (((ColorSchemeController)observable).getScheme() == ColorScheme.NIGHT) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundColor(getResources().getColor(R.color.navi_footer_layout_bg_night));
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundColor(getResources().getColor(R.color.navi_footer_layout_bg));
                    }
                });
            }
        }
    }

}
