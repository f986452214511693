/*
 * Switches the side icon's nine-patch background between its day and night drawables to follow the
 * map colour scheme. The initial drawable comes from MapFacade.isNightMap() when the view is
 * attached, and the view then registers as an observer of the scheme. Later changes reach update,
 * which posts the background change to the handler's thread. Detaching removes the registration.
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
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.ActivityAwareLinearLayout;

public class SkewerIconLinearLayout extends ActivityAwareLinearLayout implements Observer {
    public SkewerIconLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // No facade call is made while rendering in the layout editor.
        if(!this.isInEditMode()){
            if(MapFacade.isNightMap()){
                setBackgroundResource(R.drawable.base_mappage_skewer_side_icon_night_9png);
            }else{
                setBackgroundResource(R.drawable.base_mappage_skewer_side_icon_9png);
            }
            // Registration comes after the initial background, so changes from here on are handled
            // by update.
            MapFacade.addColorSchemeObservable(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        MapFacade.deleteColorSchemeObservable(this);
        super.onDetachedFromWindow();
    }

    /**
     * Bound to the Looper of the thread that constructed the view. Posting through it keeps
     * setBackgroundResource on that thread whatever thread notifies.
     */
    Handler handler = new Handler();

    @Override
    public void update(Observable observable, Object data) {
        // Only a ColorSchemeController notification changes the background.
        if(observable instanceof ColorSchemeController){
            ColorSchemeController observer = (ColorSchemeController) observable;
            // NIGHT gives the night drawable. Any other scheme gives the day one.
            if(observer.getScheme() == ColorScheme.NIGHT){
                handler.post(new Runnable() {
                    public void run() {
                        setBackgroundResource(R.drawable.base_mappage_skewer_side_icon_night_9png);
                    }
                });
            }else {
                handler.post(new Runnable() {
                    public void run() {
                        setBackgroundResource(R.drawable.base_mappage_skewer_side_icon_9png);
                    }
                });
            }
        }
    }
}
