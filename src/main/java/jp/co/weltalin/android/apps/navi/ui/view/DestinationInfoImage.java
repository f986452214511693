/*
 * An image view that starts hidden and, once the activity has a route location list, picks a
 * route-progress icon and becomes visible. The icon depends on the list size and on passNum from
 * the snapshot's lane info.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.view.imageView.BaseImageView;

public class DestinationInfoImage extends BaseImageView {
    public DestinationInfoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // デフォルトでは非表示
        setVisibility(View.GONE);
    }

    /**
     * Shows the indicator whenever a route point list exists. If currentPoint or its laneInfo is
     * null, or no branch below matches, the image set earlier is kept.
     */
    public void updateIndicator(YNNaviWrapper.GuidanceSnapshot snapshot) {
        // With no route list the method returns before setVisibility, so a view that was never
        // shown stays GONE.
        if (getMainActivity().getRouteLocationList() == null) {
            return;
        }
        ArrayList<LocationModel> locationList = getMainActivity().getRouteLocationList();
        if (snapshot.currentPoint != null && snapshot.currentPoint.laneInfo != null) {
            // Icon selection needs at least two points. For a shorter list, or when the current
            // point or its lane info is null, only the visibility change below happens.
            if (locationList.size() > 1) {
                // 中継地点が無い場合は行かない
                int numOfPassedPoint = locationList.size() - snapshot.currentPoint.laneInfo.passNum;
                // numOfPassedPoint is the list size minus passNum. With 4 points and passNum 2 it
                // is 2, which takes the second numbered branch. The size comparison is tested
                // first, so passNum 0 always takes this branch, even with 2 or 3 points.
                if (locationList.size() == numOfPassedPoint) {
                    setImageResource(2131231063);
                } else if (numOfPassedPoint == 1) {
                    setImageResource(2131231129);
                } else if (numOfPassedPoint == 2) {
                    setImageResource(2131231130);
                } else if (numOfPassedPoint == 3) {
                    setImageResource(2131231131);
                }
            }
        }
        // ルートの地点リストがあれば表示する
        setVisibility(View.VISIBLE);
    }
}
