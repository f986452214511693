/*
 * Shows an exit icon only when the current route point is the crossing named as the origin of the
 * first matching highway point, and hides it otherwise. It follows NaviStateHub route status
 * updates, registering in the constructor and again on attach. On attach it also redraws from the
 * hub's current result while navigation runs.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageView;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

import app.observable.ObjectObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import app.navi.NaviStateHub;

public class ExitIconImageView extends BaseImageView implements Observer {
    public ExitIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode() || getMainActivity() == null) {
            return;
        }

        NaviStateHub.getInstance().addRouteStatusObserver(this);

        if (getMainActivity().isNaviRunning()) {
            updateExitIcon(NaviStateHub.getInstance().getRouteResult());
        }
    }

    /**
     * Null data hides the icon. Otherwise the first point with limit 11 and a non-empty from name
     * sets fromTitle, and later points are ignored.
     */
    private void updateExitIcon(YNNaviWrapper.GuidanceSnapshot data) {
        if (data == null) {
            setVisibility(GONE);
            return;
        }

        YNNaviWrapper.HighwayGuideResult group = data.groups;
        String fromTitle = "";
        if (group != null && group.points != null) {
            for (RouteParams route : group.points) {
                if (route != null && route.limit == 11 && !RouteListUtils.isNullOrEmpty(route.from)) {
                    fromTitle = route.from;
                    break;
                }
            }
        }

        // For example, a fromTitle equal to currentPoint.crossName shows the icon, while an empty
        // fromTitle or a null current point hides it.
        if (data.currentPoint != null
                && !RouteListUtils.isNullOrEmpty(fromTitle)
                && fromTitle.equals(data.currentPoint.crossName)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode() || getMainActivity() == null) {
            return;
        }
        // Removing then adding keeps one registration after the constructor's.
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        NaviStateHub.getInstance().addRouteStatusObserver(this);
        if (getMainActivity().isNaviRunning()) {
            updateExitIcon(NaviStateHub.getInstance().getRouteResult());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof ObjectObservable) {
            ObjectObservable obj = (ObjectObservable) observable;
            updateExitIcon(obj.getValue());
        }
    }
}
