/*
 * Shows a label for the next guidance point: its intersection name, the destination name, a
 * waypoint name, a ferry terminal label or a turn direction. The label is picked from the current
 * point of each route snapshot. The destination name is read once at construction, the waypoint
 * list from MainActivity on each update. Route status comes from NaviStateHub, with registration
 * tied to attach and detach. An empty label makes the view invisible, not gone, so its layout
 * space is kept.
 */
package jp.co.weltalin.android.apps.navi.ui.view.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.navi.NaviStateHub;
import app.observable.ObjectObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class GuidePointNameTextView extends BaseTextView implements Observer {
	
	private String destinationName;
	public GuidePointNameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode() && getMainActivity() != null) {
			setTypeface(null, Typeface.BOLD);
			// Falls back to "目的地" when there is no destination or its name is empty; the value is
			// fixed from construction on.
			if(getMainActivity().getDestination() != null && !RouteListUtils.isNullOrEmpty(getMainActivity().getDestination().getName())){
				destinationName = getMainActivity().getDestination().getName();
			}else{
				destinationName = "目的地";
			}
			
			
			if (getMainActivity().isNaviRunning()) {
				updateGuideText(NaviStateHub.getInstance().getRouteResult());
			}
			NaviStateHub.getInstance().addRouteStatusObserver(this);
		}
	}
	
	private void updateGuideText(YNNaviWrapper.GuidanceSnapshot snapshot){
		// The "経由地" default stays only for the waypoint branch; a null snapshot or null current
		// point gives empty text and hides the view.
		String guideText = "経由地";
		if(snapshot != null){
			YNNaviWrapper.GuidePoint2 currentPoint = snapshot.currentPoint;
			if(currentPoint != null){
				if (!RouteListUtils.isNullOrEmpty(currentPoint.crossName)) {
					// The second argument is true only when distance equals 23.
					guideText = UiUtils.replaceRoadNames(currentPoint.crossName, currentPoint.distance == 23);
					
				}else if(currentPoint.hasTunnel){
					// A tunnel point with no cross name shows the destination name.
					guideText = UiUtils.replaceRoadNames(destinationName, currentPoint.distance == 23);
					
				}else if(currentPoint.distance == 8){
					// 経由地の名前はリストの末尾から数えて取得する
					if(getMainActivity().getUserWayPoints() != null){
						ArrayList<LocationModel> mUserWayPoints = getMainActivity().getUserWayPoints();
						// Waypoints are counted from the end of the list. With 4 waypoints and
						// passNum 1, index 4 − 1 − 1 = 2 is chosen. The size must exceed passNum,
						// or the generic label is used.
						if(snapshot.currentPoint.laneInfo != null && mUserWayPoints.size() > snapshot.currentPoint.laneInfo.passNum){
							guideText = mUserWayPoints.get(mUserWayPoints.size() - snapshot.currentPoint.laneInfo.passNum -1).getName();							
						}else{
							guideText = "経由地";
						}
						if(guideText.isEmpty()){
							// An empty waypoint name becomes the label plus its 1-based position;
							// with 4 waypoints and passNum 1 this gives "経由地3".
							guideText = "経由地"+(mUserWayPoints.size() - snapshot.currentPoint.laneInfo.passNum);
						}
					}
				}else if(currentPoint.distance == 7){
					guideText = "フェリー乗り場";					
				} else{
					// crossIndex 0 to 6 map to directions from back-left through straight to
					// back-right. -1 and 7 give the generic intersection label; any other value
					// yields empty text, which hides the view.
					switch (currentPoint.crossIndex) {
						case -1:
						case 7:
							guideText = "案内交差点";
							break;
						case 0:
							guideText = "左斜め後ろ方向";
							break;
						case 1:
							guideText = "左折";
							break;
						case 2:
							guideText = "左斜め方向";
							break;
						case 3:
							guideText = "直進";
							break;
						case 4:
							guideText = "右斜め方向";
							break;
						case 5:
							guideText = "右折";
							break;
						case 6:
							guideText = "右斜め後ろ方向";
							break;
						
						default:
							guideText = "";
							break;
					}
				}
			}else{
				guideText  = "";
			}
		
		}else{
			guideText = "";
		}
		
		if (!RouteListUtils.isNullOrEmpty(guideText)) {
			setText(guideText);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered again when the view returns to a window after a detach.
		if (!isInEditMode() && getMainActivity() != null) {
			// Drops any earlier registration, such as the constructor's, before adding it again.
			NaviStateHub.getInstance().removeRouteStatusObserver(this);
			NaviStateHub.getInstance().addRouteStatusObserver(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		NaviStateHub.getInstance().removeRouteStatusObserver(this);
		super.onDetachedFromWindow();
	}

	
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ObjectObservable) {
			ObjectObservable route = (ObjectObservable) observable;
			updateGuideText(route.getValue());
			
		}
	}
}
