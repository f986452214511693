/*
 * Toggles rerouting between two server route modes on click and shows an on or off label image
 * that follows the status reported by a LocationObservable. The button registers as a navi session
 * observer and click listener when attached and removes both when detached. Each update stores the
 * reroute flag and swaps the image only while the observable is active. A click sends analytics,
 * then passes the inverse of the current flag to NaviFacade.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;

import beacon2.ActionLogger;
import beacon2.LogHelper;
import app.navi.bridge.NaviFacade;
import app.observable.LocationObservable;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import jp.co.weltalin.android.apps.navi.utility.GeoUtils;
import app.navi.NaviStateHub;

public class RerouteButton extends AnimatedImageButton implements Observer, View.OnClickListener {
    /**
     * Last known reroute state, where status 1 means on. It is kept current even when the image is
     * not refreshed, so a click toggles from the newest status.
     */
    private boolean rerouteOn = false;

    public RerouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackground(null);
    }

    private void trackRerouteClick(MainActivity mainActivity, ActionLogger logger) {
        if (mainActivity == null || logger == null) {
            return;
        }

        UIFragmentManager.UIFragmentType type = mainActivity.getCurrentFragmentType();
        if (type == null) {
            return;
        }

        // Other fragment types send no click event.
        switch (type) {
            case NORMAL_DRIVE:
            case NORMAL_READ_MAP:
                AppLogger.writeDebug("navidev", "top > reroute_change_btn " + logger);
                // The label records the state before this click toggles it, for example "1" when
                // rerouting was on.
                logger.sendClickWithLabel("", "top", "reroute_change_btn", rerouteOn ? "1" : "0");
                LogHelper.logTopEventParams(mainActivity, "RoadChng", "view", "reroute_in_noguide", "rerouten", GeoUtils.getMeshCodeAtLevel(MapFacade.getPresentLatLng(), 2));
                break;
        }
    }

    private void applyRerouteState(LocationObservable observable) {
        rerouteOn = observable.getStatus() == 1;
        if (!observable.isActive()) {
            return;
        }

        if (!rerouteOn) {
            setImageResource(R.drawable.label_btn_reroute);
        } else {
            setImageResource(R.drawable.label_btn_reroute_on);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        disableAnimation();

        if (!isInEditMode()) {
            setOnClickListener(this);
            NaviStateHub.getInstance().addNaviSessionObserver(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        if (getMainActivity() != null && NaviStateHub.getInstance().getRouteResult() != null) {
            ActionLogger logger = getMainActivity().getActionLogger();
            if (logger != null) {
                trackRerouteClick(getMainActivity(), logger);
            }

            // A false return means the change was not applied, and the user sees the
            // now-initializing message. rerouteOn itself is not changed here; it waits for the
            // next update.
            if (!NaviFacade.setServerUrlTollOrFree(!rerouteOn, getMainActivity().isNaviRunning())) {
                Toast.makeText(getContext(), R.string.now_initialize, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        NaviStateHub.getInstance().removeNaviSessionObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof LocationObservable) {
            applyRerouteState((LocationObservable) observable);
        }
    }
}
