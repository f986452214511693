/*
 * Keeps this layout's background drawable in step with the map's color scheme: guide_arrow_back2
 * for the night scheme and guide_arrow_back otherwise. On attach, outside edit mode and only when
 * an activity is found, it sets the drawable from MapFacade.isNightMap and subscribes to
 * color-scheme changes. On detach it unsubscribes. Scheme changes arrive in update, which posts
 * the drawable change to a Handler created with the view.
 */
package jp.co.weltalin.android.apps.navi.ui.naviGeneralRoad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.ActivityAwareLinearLayout;

public class DirectionalArrowLayout extends ActivityAwareLinearLayout implements Observer {
	
	/**
	 * Bound to the looper of the thread that builds the view, so posted changes run there whatever
	 * thread update is called from.
	 */
	Handler handler = new Handler();
	
	public DirectionalArrowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected void onAttachedToWindow() {
		if(!isInEditMode()) {
			MainActivity activity = getMainActivity();
			if(activity != null) {
				if(MapFacade.isNightMap()){
					setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_arrow_back2));
				} else {
					setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_arrow_back));
				}
				MapFacade.addColorSchemeObservable(this);
			}
		}
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unsubscribes unconditionally, even when attach skipped subscribing in edit mode or
		// without an activity.
		MapFacade.deleteColorSchemeObservable(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications from other observables are ignored. Any scheme other than NIGHT selects
		// the day drawable.
		if (observable instanceof ColorSchemeController) {
			ColorSchemeController mapController = (ColorSchemeController)observable;
			if (mapController.getScheme() == ColorScheme.NIGHT) {
				handler.post(new Runnable() {
					public void run() {
						setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_arrow_back2));
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_arrow_back));
					}
				});
			}
		}
	}
}
