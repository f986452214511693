/*
 * Keeps this layout's background in step with the map's day or night colour scheme. On attach it
 * picks the drawable from MapFacade.isNightMap() and registers as a colour-scheme observer. Later
 * scheme changes switch the drawable through posted runnables, and detaching unregisters it.
 */
package jp.co.weltalin.android.apps.navi.ui.naviTollRoadOnSkewer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.ActivityAwareRelativeLayout;

public class BackgroundRelativeLayout extends ActivityAwareRelativeLayout implements Observer {

    /**
     * Created during construction, so it binds to the constructing thread's looper; update posts
     * background changes here instead of touching the view from the notifying thread.
     */
    Handler handler = new Handler();

    public BackgroundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Skipped in layout previews, where MapFacade is not called.
        if (!isInEditMode()) {
            // 昼夜見設定
            if (MapFacade.isNightMap()) {
                setBackgroundResource(R.drawable.custom_view_images_input_button_night);
            } else {
                setBackgroundResource(R.drawable.custom_view_images_input_button_day);
            }

            // 昼夜監視設定
            MapFacade.addColorSchemeObservable(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops scheme notifications from reaching this view after it leaves the
        // window.
        MapFacade.deleteColorSchemeObservable(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ColorSchemeController) {
            final ColorSchemeController colorSchemeController = (ColorSchemeController) observable;
            // Any scheme other than NIGHT falls through to the day drawable.
            if (colorSchemeController.getScheme() == ColorScheme.NIGHT) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.custom_view_images_input_button_night);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.custom_view_images_input_button_day);
                    }
                });
            }
        }
    }
}
