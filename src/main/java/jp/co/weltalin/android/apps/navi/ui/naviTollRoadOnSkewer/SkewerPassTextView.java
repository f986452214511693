/*
 * Text view whose background and text color follow the map's day or night scheme. It applies the
 * current scheme when attached and registers with MapFacade as a color-scheme observer. Later
 * scheme changes arrive through update, which posts the restyle to a Handler. It unregisters on
 * detach, so a detached view gets no further scheme changes.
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

public class SkewerPassTextView extends BaseTextView implements Observer {
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the view.
     */
    Handler handler = new Handler();

    public SkewerPassTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Skipped in the layout preview, where MapFacade is not available; the view neither styles
        // nor registers there.
        if (!isInEditMode()) {
            if (MapFacade.isNightMap()) {
                setBackgroundResource(R.drawable.skewer_pass_bg_night);
                setTextColor(this.getResources().getColor(R.color.skewer_text_night));
            } else {
                setBackgroundResource(R.drawable.skewer_pass_bg_day);
                setTextColor(this.getResources().getColor(R.color.skewer_text_day));
            }
            MapFacade.addColorSchemeObservable(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs even in edit mode, where nothing was registered.
        MapFacade.deleteColorSchemeObservable(this);
        super.onDetachedFromWindow();
    }

    /**
     * Ignores any observable other than ColorSchemeController. Any scheme other than NIGHT gives
     * the day style.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ColorSchemeController) {
            if (((ColorSchemeController)observable).getScheme() == ColorScheme.NIGHT) {
                // The restyle is posted rather than run directly, so it happens on the handler's
                // thread even when the notification arrives on another thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.skewer_pass_bg_night);
                        setTextColor(SkewerPassTextView.this.getResources().getColor(R.color.skewer_text_night));
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.skewer_pass_bg_day);
                        setTextColor(SkewerPassTextView.this.getResources().getColor(R.color.skewer_text_day));
                    }
                });
            }
        }
    }
}
