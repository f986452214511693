/*
 * Shows the route's guide points as a list with the passed and current points at the bottom, below
 * a blank header that leaves part of the map free to touch. updateGuidance drives the list.
 * buildRoutePoints picks the last key point before the current one, then the current point, then
 * each later key point with the mode and priority of skipped points added in. updateGuidance
 * clones these, makes mode a running total, fills names for limits 101 and 8 from the location
 * list, reverses the order and refreshes the adapter. The list scrolls back to the bottom when it
 * changes size or after 30 seconds without a touch scroll or fling.
 */
package jp.co.weltalin.android.apps.navi.ui.naviGeneralRoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Space;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper.GuidanceSnapshot;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper.GuidePoint2;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper.RouteData;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.utility.ScreenUtils;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class GuidePointListView extends ListView 
								implements AbsListView.OnScrollListener {
	
	/**
	 * Idle time in milliseconds (30 s) after the last touch scroll or fling before updateGuidance
	 * scrolls back to the bottom.
	 */
	private final static double AUTO_SCROLL_INTERVAL_IN_MS = 30 * 1000;
	
	/**
	 * Handed to the adapter in the constructor, so it is only cleared and refilled in place, never
	 * replaced.
	 */
	private final ArrayList<RouteParams> guidePoints = new ArrayList<RouteParams>();
	private RouteGuideAdapter adapter = null;
	private int lastItemCount = 0;
	private ArrayList<LocationModel> locations = null;
	private LocationModel currentLocation = null;
	/**
	 * Reused buffer returned by buildRoutePoints. Each call clears it, so entries must be copied
	 * before the next call, as updateGuidance does by cloning.
	 */
	private final ArrayList<RouteParams> routePoints = new ArrayList<>();

	/**
	 * Starts at construction time, so the first idle auto-scroll can come 30 s after the view is
	 * built.
	 */
	private final Date lastTouchTime = new Date();


	/**
	 * Set at construction and whenever the list shrinks; cleared once the next updateGuidance call
	 * has scrolled.
	 */
	private boolean needsScroll;
	int lastListSize = 0;

	public GuidePointListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            // GuidePointListViewの最初のアイテムをスペーサにすることで地図の操作を有効にする
            Space space = new Space(context);
            // The spacer height is half the smaller screen side, e.g. 540 px on a 1080 by 1920
            // screen. It is added as a non-selectable header, so getCount includes it.
            space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) / 2) ); // スペーサの縦サイズ
            addHeaderView(space, null, false);
            // locations and currentLocation are still null here; setLocationData passes real
            // values to the adapter later. In edit mode no adapter is made, which is why other
            // methods check it for null.
            adapter = new RouteGuideAdapter(
            		getContext(),
            		0,
            		guidePoints,
            		locations,
            		currentLocation);
            setAdapter(adapter);

            setOnScrollListener(this);
             // 次回の更新時に最下部までスクロールする
            needsScroll = true;
        }
    }
	
	/**
	 * Limits 0, 1, 7, 8, 10, 11, 100 and 101 always count as key points, and 9, 16 and 26 never
	 * do. Any other limit counts unless passIndex is 3. A null point does not count.
	 */
	private boolean isKeyPoint(RouteParams point) {
		if (point == null) {
			return false;
		}
        final int limit = point.limit;
        switch (limit) {
        case 1:
        case 0:
        case 100:
        case 101:
        case 7:
        case 8:
        case 10:
        case 11:
        	return true;
        case 9:
        case 16:
        case 26:
        	return false;
        default:
        	final int passIndex = point.passIndex;
        	return passIndex != 3; // passIndex=3の場合は除外する
        }

	}
	private void autoScrollIfIdle() {
		Date now = new Date();
		long duration = now.getTime() - lastTouchTime.getTime();
		// Uses strictly greater than, and resets the timer after scrolling, so the next idle
		// scroll needs another full interval. For example, with a touch at 0 s and updates at 20 s
		// and 31 s, only the 31 s update scrolls.
		if (duration > AUTO_SCROLL_INTERVAL_IN_MS) {
			DebugLog.writeDebug("", "自動スクロール");
			scrollToBottom();
			lastTouchTime.setTime(System.currentTimeMillis());
		}

	}
	
	private ArrayList<RouteParams> buildRoutePoints(GuidanceSnapshot guidance, RouteData route) {
		if (routePoints != null) {
			routePoints.clear();
		}
		if (route == null ) {
			return routePoints;
		}
		
		if(guidance == null) {
			return  routePoints;
		}

		// ガイドポイント数の取得
		int pointCnt = 0;
		if (route.points != null) {
			pointCnt = route.points.size();
		}
		
		// index stays 0 without a current point. That skips the backward search and starts the
		// forward scan at point 1.
		int index = 0;
		if (guidance.currentPoint != null) {
			index = guidance.currentPoint.pointIndex;

			if (guidance.currentPoint.hasTunnel) { // hasTunnel == true の場合は末尾から2番目を起点にする
				// For example, 6 points give index 4, so the backward search starts at point 3 and
				// the forward scan below is skipped.
				index = route.points.size() - 2;
			}
		}

		// Walks backward from the point before index and keeps only the nearest key point, so at
		// most one earlier point is listed.
		if (index > 0 && route.points != null) {
			for (int i=index-1; i>=0; i--) {
				if(route.points.get(i) != null) {
					RouteParams p = (RouteParams) route.points.get(i).clone();
					if (isKeyPoint(p)) {
						routePoints.add(p);
						break;
					}
				}
			}
		}
		
		// ガイドポイントのセット
		RouteParams p = new RouteParams();
		// The current point is copied field by field into differently named fields: count into
		// mode, index into priority, crossIndex into passIndex, crossName into from and distance
		// into limit.
		GuidePoint2 guidePoint = guidance.currentPoint;
		if (guidePoint != null) {
			p.mode = guidePoint.count;
			p.priority = guidePoint.index;
			p.passIndex = guidePoint.crossIndex;
			p.from = guidePoint.crossName;
			p.limit = guidePoint.distance;
			routePoints.add(p);
		}
		
		// 以降のガイドポイントを値を合算しながらセットする
		if ((guidePoint == null || !guidePoint.hasTunnel) && route.points != null) {
			// Worked example with index 2 and 6 points. Point 3 (not key, mode 2, priority 1) and
			// point 4 (key, mode 3, priority 4) give one entry with mode 5 and priority 5. A
			// trailing non-key point 5 adds to the totals but is never listed.
			int tempMode = 0, tempLinkCnt = 0;
			for (int i = index + 1; i < pointCnt; i++) {
				RouteParams p1 = (RouteParams) route.points.get(i).clone();
				if (p1 == null) {
					continue;
				}
				tempMode += p1.mode;
				tempLinkCnt += p1.priority;
				if (isKeyPoint(p1)) {
					p1.mode = tempMode;
					p1.priority = tempLinkCnt;
					if(routePoints != null) {
						routePoints.add(p1);
					}
					tempMode = 0;
					tempLinkCnt = 0;
				}
			}
		}
		return routePoints;
	}
	
	// リストの一番下までスクロールさせる処理
	public void scrollToBottom() {
		// getCount includes the header spacer, so with no guide points this selects the spacer at
		// position 0.
		setSelection( getCount() - 1);
	}
	
	public void setLocationData(ArrayList<LocationModel> locations, LocationModel currentLocation) {
		this.locations = locations;
		this.currentLocation = currentLocation;
		// Requires the adapter, which exists only outside edit mode.
		this.adapter.setLocations(locations, currentLocation);
	}
	
	public void updateGuidance(final GuidanceSnapshot guidance, final RouteData route) {
		// A null guidance leaves the list as it is, but the idle and pending scroll checks at the
		// end still run.
		if (guidance != null && guidePoints != null) {

			guidePoints.clear();
			
			ArrayList<RouteParams> routePoints = buildRoutePoints(guidance, route);
			
			if (routePoints != null) {
				int i = 0;
				int tempLinkCount = 0;
				int tempMode = 0;
				// The first entry keeps its own mode. From the second entry on, mode becomes the
				// running sum of modes starting at the second entry, e.g. modes 4, 2, 3 become 4,
				// 2, 5.
				for ( RouteParams point : routePoints) {
					RouteParams p = (RouteParams)point.clone();
					if (i>0 && p != null) {
						tempMode = tempMode + p.mode;
						p.mode = tempMode;
					}
					if (p != null && guidePoints != null) {
						switch (p.limit) {
						case 101:
							p.from = "";
							if (this.locations != null) {
								p.from = this.locations.get(this.locations.size()-1).getName(); // 目的地
							}
							break;
						case 8:
							// Limit-8 entries are numbered in order, so the nth one takes the name
							// at locations index n-1; without locations its name is that number as
							// text. A limit-101 entry takes the last location's name when
							// locations are set.
							tempLinkCount++;
							p.from = "" + tempLinkCount;
							if (this.locations != null) {
								p.from = this.locations.get(tempLinkCount-1).getName(); // 経由地
							}
							break;
						default:
							// ignore
							break;
						}
						guidePoints.add(p);
					}
					i++;
				}
			}
				
			DebugLog.writeDebug("", "itemcount:" + adapter.getCount() + "" + guidePoints.size());
			// A list shorter than last time, for example after a point is passed, marks a scroll
			// to the bottom for the end of this call.
			if (lastListSize > guidePoints.size()) {
				needsScroll = true;
			}

			if (guidePoints != null && adapter != null) {
				// Reversed so the earlier points end up at the bottom, where scrollToBottom lands,
				// with later points above them.
				Collections.reverse(guidePoints);
				lastListSize = guidePoints.size();
				adapter.notifyDataSetChanged();
				
				// A change in item count scrolls at once, in addition to the needsScroll path
				// below.
				if (lastItemCount != guidePoints.size()) {
					lastItemCount = guidePoints.size();
					
					scrollToBottom();
				}
				
			}
			
		}
		autoScrollIfIdle();
		if (needsScroll ) {
			scrollToBottom();
			needsScroll = false;
		}
	}
	
	public void updateAdapterState(boolean isDarkMode, boolean isHighContrast) {
		if (adapter != null) {
			adapter.updateDisplayMode(isDarkMode, isHighContrast);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollStage) {
		// Only touch scrolls and flings reset the idle timer; reaching the idle state leaves it
		// unchanged.
		switch (scrollStage) {
			case OnScrollListener.SCROLL_STATE_IDLE :
				// ignore
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				lastTouchTime.setTime(System.currentTimeMillis());
				break;
			case OnScrollListener.SCROLL_STATE_FLING :
				lastTouchTime.setTime(System.currentTimeMillis());
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
	/**
	 * Night map maps to the adapter's dark mode and tunnel mode to high contrast. Both setters do
	 * nothing when no adapter exists.
	 */
	public void setIsNightMap(boolean isNightMap) {
		if (adapter != null) {
			adapter.setDarkMode(isNightMap);
		}
	}

	public void setIsTunnelMode(boolean isTunnelMode) {
		if (adapter != null) {
			adapter.setHighContrast(isTunnelMode);
		}
	}
}
