/*
 * Header bar whose background colour follows the map's day or night scheme. On attach it paints
 * the colour for MapFacade's current state and subscribes to scheme changes; detach unsubscribes.
 * Each ColorSchemeController notification posts the new colour through a handler bound to the
 * constructing thread.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;

public class NaviTollRoadHeaderLinearLayout extends ActivityAwareLinearLayout implements Observer {

    /**
     * Created with the view, so posted colour changes run on the thread that built it.
     */
    Handler handler = new Handler();

    public NaviTollRoadHeaderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Skipped in the layout editor, where no colour is set and nothing subscribes; the removal
        // on detach runs either way.
        if (!isInEditMode()) {
            if (MapFacade.isNightMap()) {
                setBackgroundColor(getResources().getColor(R.color.navi_tollroad_header_layout_bg_night));
            } else {
                setBackgroundColor(getResources().getColor(R.color.navi_tollroad_header_layout_bg));
            }
            MapFacade.addColorSchemeObservable(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        MapFacade.deleteColorSchemeObservable(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ColorSchemeController) {
            // NIGHT picks the night colour, and every other scheme the day one.
            if (((ColorSchemeController)observable).getScheme() == ColorScheme.NIGHT) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundColor(getResources().getColor(R.color.navi_tollroad_header_layout_bg_night));
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundColor(getResources().getColor(R.color.navi_tollroad_header_layout_bg));
                    }
                });
            }
        }
    }

}
