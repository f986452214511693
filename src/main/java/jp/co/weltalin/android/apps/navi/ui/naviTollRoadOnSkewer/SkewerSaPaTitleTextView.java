/*
 * Title text view for service and parking areas whose background and text color follow the map's
 * day or night scheme. On attach it applies the current scheme and registers as a color-scheme
 * observer with MapFacade; update later restyles it through a Handler post. Detaching unregisters
 * it, so the observer list does not keep views that left the window.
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
import jp.co.weltalin.android.apps.navi.ui.view.textView.BaseTextView;

public class SkewerSaPaTitleTextView extends BaseTextView implements Observer {

    /**
     * Bound to the looper of the constructing thread, because it is created with no arguments.
     */
    Handler handler = new Handler();
    public SkewerSaPaTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // In the layout preview, MapFacade is skipped, so the view gets neither the styling nor
        // the observer registration.
        if (!isInEditMode()) {
            if (MapFacade.isNightMap()) {
                setBackgroundResource(R.drawable.skewer_sapa_title_night);
                setTextColor(this.getResources().getColor(R.color.skewer_text_night));
            } else {
                setBackgroundResource(R.drawable.skewer_sapa_title_day);
                setTextColor(this.getResources().getColor(R.color.skewer_text_day));
            }
            MapFacade.addColorSchemeObservable(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Called even if registration was skipped in edit mode.
        MapFacade.deleteColorSchemeObservable(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any non-NIGHT scheme selects the day drawable and color; notifications from other
        // observables change nothing.
        if (observable instanceof ColorSchemeController) {
            if (((ColorSchemeController)observable).getScheme() == ColorScheme.NIGHT) {
                // Posting moves the view changes onto the handler's thread, whichever thread sent
                // the notification.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.skewer_sapa_title_night);
                        setTextColor(SkewerSaPaTitleTextView.this.getResources().getColor(R.color.skewer_text_night));
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.skewer_sapa_title_day);
                        setTextColor(SkewerSaPaTitleTextView.this.getResources().getColor(R.color.skewer_text_day));
                    }
                });
            }
        }
    }
}
