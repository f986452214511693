/*
 * Shows the toll road exit name from the current guidance snapshot, or a "no exit info" text. It
 * hides itself when there is no exit, when the owner sets the hide flag, or when the current guide
 * point shows the same name. Route status comes from NaviStateHub and colour scheme changes from
 * MapFacade. Both listeners are added on attach and removed on detach. updateExitText must run
 * before updateVisibility, because visibility reads hasExitInfo and the text it sets.
 */
package jp.co.weltalin.android.apps.navi.ui.view.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.navi.NaviStateHub;
import app.observable.ObjectObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class ExitInfoTextView extends BaseTextView implements Observer {

	public ExitInfoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Registration needs a MainActivity host; the view is filled at once only if navigation is
		// already running.
		if (!isInEditMode() && getMainActivity() != null) {
			setTypeface(null, Typeface.BOLD);
			NaviStateHub.getInstance().addRouteStatusObserver(this);
			
			if (getMainActivity().isNaviRunning()) {
				updateExitText(NaviStateHub.getInstance().getRouteResult());
				updateVisibility(NaviStateHub.getInstance()
						.getRouteResult());
			}
			
		}
	}

	
	Handler handler = new Handler();
	private boolean hideViewFlag = false;
	/**
	 * Starts true so the view is not hidden before the first snapshot; updateExitText keeps it
	 * current.
	 */
	private boolean hasExitInfo = true;
	
	private void updateExitText(YNNaviWrapper.GuidanceSnapshot snapshot){
		
		if (snapshot != null && snapshot.groups != null) {
			List<RouteParams> mHighwayPoints = snapshot.groups.points;
			if (mHighwayPoints != null) {
				// The first point whose limit equals 11 wins. Its from name is shown after
				// replaceRoadNames, or the generic "有料道路出口" label when from is empty.
				for (RouteParams p : mHighwayPoints) {
					if (p != null && p.limit == 11) {
						if (!RouteListUtils.isNullOrEmpty(p.from)) {
							this.setText(UiUtils.replaceRoadNames(p.from, false));							
						}else{
							this.setText("有料道路出口");
						}
						hasExitInfo = true;
						return;
					}
				}
			}
			
		}
		// Reached when the snapshot, groups or points are null or no point matches; clearing
		// hasExitInfo makes updateVisibility hide the view.
		this.setText("出口情報がありません");
		hasExitInfo = false;
	}
	

	private void updateVisibility(YNNaviWrapper.GuidanceSnapshot snapshot){
		
		// The hide flag and a missing exit come first, so a null snapshot is shown only when an
		// exit text exists.
		if (hideViewFlag || !hasExitInfo) {
			this.setVisibility(View.GONE);
			return;
		}
		if (snapshot == null) {
			this.setVisibility(View.VISIBLE);
			return;
		}
		YNNaviWrapper.GuidePoint2 currentPoint = snapshot.currentPoint;
		if (currentPoint != null){
			if (!RouteListUtils.isNullOrEmpty(currentPoint.crossName)) {
				String name = UiUtils.replaceRoadNames(snapshot.currentPoint.crossName, false);
				// Hides the view when the current point's converted cross name equals the
				// displayed exit text, so the same name is not shown twice.
				if(name.equals(this.getText())){

					this.setVisibility(View.GONE);
					return;
				}				
			}
		}
		this.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		if (!isInEditMode()) {
			if (MapFacade.isNightMap()) {
				setBackgroundColor(getResources().getColor(
						R.color.night_subMenu_color));
			} else {
				setBackgroundColor(getResources().getColor(R.color.submenu));
			}
			MapFacade.addColorSchemeObservable(this);
			if (getMainActivity() != null) {
				// Drops any earlier registration, such as the constructor's, before adding it
				// again.
				NaviStateHub.getInstance().removeRouteStatusObserver(this);
				NaviStateHub.getInstance().addRouteStatusObserver(this);
			}
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		MapFacade.deleteColorSchemeObservable(this);
		// Removes the route observer; it is added again on the next attach.
		NaviStateHub.getInstance().removeRouteStatusObserver(this);
		super.onDetachedFromWindow();
	}

	public void setHideViewFlag(boolean hide){
		hideViewFlag = hide;
		// Re-checks visibility at once against the hub's latest route result.
		updateVisibility(NaviStateHub.getInstance().getRouteResult());
	}

	@Override
	public void update(Observable observable, Object data) {
		
		// Route notifications refresh text and then visibility. Colour scheme notifications switch
		// the background between night and day colours.
		if (observable instanceof ObjectObservable) {
			ObjectObservable route = (ObjectObservable) observable;
			updateExitText(route.getValue());
			updateVisibility(route.getValue());
			
		} else if (observable instanceof ColorSchemeController) {
			ColorSchemeController colorSchemeController = (ColorSchemeController) observable;
			if (colorSchemeController.getScheme() == ColorScheme.NIGHT) {
				// Posted through the handler so the background change runs on the looper of the
				// thread that built the view, whatever thread sends the notification.
				handler.post(new Runnable() {
					public void run() {
						setBackgroundColor(getResources().getColor(
								R.color.night_subMenu_color));
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						setBackgroundColor(getResources()
								.getColor(R.color.submenu));
					}
				});
			}
		}
	}
}
