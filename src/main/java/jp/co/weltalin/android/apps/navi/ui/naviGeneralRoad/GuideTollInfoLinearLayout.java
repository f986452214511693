/*
 * Keeps this layout's background color in step with the map's color scheme: guide_entrance_back2
 * for the night scheme and guide_entrance_back otherwise. On attach outside edit mode it sets the
 * color from MapFacade.isNightMap and subscribes to color-scheme changes, without checking for an
 * activity. On detach it unsubscribes. Scheme changes arrive in update, which posts the color
 * change to a Handler created with the view.
 */
package jp.co.weltalin.android.apps.navi.ui.naviGeneralRoad;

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

public class GuideTollInfoLinearLayout extends ActivityAwareLinearLayout implements Observer {

	/**
	 * Bound to the looper of the thread that builds the view, so posted color changes run there
	 * whatever thread update is called from.
	 */
	Handler handler = new Handler();
	
	public GuideTollInfoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected void onAttachedToWindow() {
		if(!isInEditMode()) {
				if(MapFacade.isNightMap()){
					setBackgroundColor( getResources().getColor(R.color.guide_entrance_back2));
				} else {
					setBackgroundColor( getResources().getColor(R.color.guide_entrance_back));
				}
				MapFacade.addColorSchemeObservable(this);
		}
		
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unsubscribes unconditionally, including in edit mode where attach did not subscribe.
		MapFacade.deleteColorSchemeObservable(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications from other observables are ignored. Any scheme other than NIGHT selects
		// the day color.
		if (observable instanceof ColorSchemeController) {
			ColorSchemeController mapController = (ColorSchemeController)observable;
			if (mapController.getScheme() == ColorScheme.NIGHT) {
				handler.post(new Runnable() {
					public void run() {
						setBackgroundColor(getResources().getColor(R.color.guide_entrance_back2));
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						setBackgroundColor(getResources().getColor(R.color.guide_entrance_back));
					}
				});
			}
		}
	}
}
