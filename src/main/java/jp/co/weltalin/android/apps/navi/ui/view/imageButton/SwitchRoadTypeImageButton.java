/*
 * Button shown during navigation that asks the navigation engine to switch the active route
 * between toll and general roads. A click logs an event for the current navigation screen, derives
 * a flag from whether the current route result has null groups, passes it to
 * NaviEngineManager.changeTollRouteByFlag, and shows a failure toast if that call returns false.
 * On attach it sets its visibility from whether navigation is running and registers with both
 * NaviStateHub observer lists; it removes both registrations on detach. Later notifications either
 * update visibility from a LocationObservable or show the same failure toast after an unrequested
 * new route calculation.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;

import app.navi.NaviEngineManager;
import app.navi.NaviStateHub;
import app.observable.LocationObservable;
import app.observable.RouteObservable;

import beacon2.ActionLogger;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

public class SwitchRoadTypeImageButton extends AnimatedImageButton implements Observer,
        View.OnClickListener {
    /**
     * Mirrors the visibility last set through applyVisibility: true with VISIBLE, false with GONE.
     * Nothing else here writes it.
     */
    public boolean shown = false;

    public SwitchRoadTypeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ------------------------------------------------------------------------------------------ //
    // Private
    // ------------------------------------------------------------------------------------------ //
    private void trackRoadType(MainActivity context, ActionLogger logger) {
        if (context == null || logger == null) {
            return;
        }

        UIFragmentManager.UIFragmentType type = context.getCurrentFragmentType();
        if (type == null) {
            return;
        }

        // Only the three navigation screens log. Both toll-road types share the
        // "route_guide_highway" screen name, and the debug lines go to the app logger only.
        switch (type) {
            case NAVI_GENERAL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road > navi_toll_read "
                        + logger);
                logger.sendClickWithLabel("", "route_guide_maps",
                        "reroute_change_btn", "");
                break;
            case NAVI_TOLL_ROAD:
                AppLogger.writeDebug("devuser", "navi_toll_road > "
                        + "navi_general_road > " + logger);
                logger.sendClickWithLabel("", "route_guide_highway",
                        "reroute_change_btn", "");
                break;
            case NAVI_TOLL_ROAD_ON_SKEWER:
                AppLogger.writeDebug("devuser", "navi_toll_road_on_skewer > navi_general_road > "
                        + logger);
                logger.sendClickWithLabel("", "route_guide_highway",
                        "reroute_change_btn", "");
                break;
            default:
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no layout space.
     */
    private void applyVisibility(boolean visible){
        if(visible){
            setVisibility(View.VISIBLE);
            shown=true;
        }else{
            setVisibility(View.GONE);
            shown=false;
        }
    }
    
    // ------------------------------------------------------------------------------------------ //
    // Operation
    // ------------------------------------------------------------------------------------------ //
    public void showRerouteToast() {
        // Performs the same route switch as onClick, without the analytics step. The toast appears
        // only when the switch fails, and nothing happens without an activity or a route result.
        if (getMainActivity() == null || NaviStateHub.getInstance().getRouteResult() == null) {
            return;
        }

        // Flag is true exactly when the current route result has null groups.
        boolean isGeneral = NaviStateHub.getInstance().getRouteResult().groups == null;
        boolean isChangeRouteSucceeded = NaviEngineManager.changeTollRouteByFlag(isGeneral);

        if (!isChangeRouteSucceeded) {
            Toast.makeText(getContext(), R.string.failed_switch_toll, Toast.LENGTH_SHORT).show();
        }
    }
 
    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onAttachedToWindow() {
        disableAnimation();

        if (!isInEditMode()) {
            setOnClickListener(this);
            // Visibility is set once here from the current navigation state, because the observers
            // registered next report only later changes.
            applyVisibility(NaviStateHub.getInstance().isNaviRunning());
            // Registered on two lists, and both are removed in onDetachedFromWindow. Adding only
            // one here would leave the other list's updates unhandled.
            NaviStateHub.getInstance().addNaviSessionObserver(this);
            NaviStateHub.getInstance().addRouteListObserver(this);
        }
        super.onAttachedToWindow();
    }

    // ------------------------------------------------------------------------------------------ //
    // OnClickListener
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void onClick(View v) {
        // A click without an activity or a current route result does nothing at all, not even
        // logging.
        if (getMainActivity() != null && NaviStateHub.getInstance().getRouteResult() != null) {
            // トラッキング
            ActionLogger logger = getMainActivity().getActionLogger();
            if (logger != null) {
                trackRoadType(getMainActivity(), logger);
            }

            // 有料/無料道路ルート切り替え
            boolean isGeneral = (NaviStateHub.getInstance().getRouteResult().groups == null);
            boolean isChangeRouteSucceeded = NaviEngineManager.changeTollRouteByFlag(isGeneral);

            // 失敗したらToast
            if (!isChangeRouteSucceeded) {
                Toast.makeText(getContext(), R.string.failed_switch_toll, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onDetachedFromWindow() {
        // All listener and observer links are dropped before super, so no update reaches a
        // detached view.
        setOnClickListener(null);
        NaviStateHub.getInstance().removeNaviSessionObserver(this);
        NaviStateHub.getInstance().removeRouteListObserver(this);

        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------------------------------ //
    // Observer
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void update(Observable observable, Object data) {
        // A location notification drives visibility from the observable's active state, overriding
        // the value set on attach.
        if(observable instanceof LocationObservable){
            applyVisibility(((LocationObservable)observable).isActive());
        }else if (observable instanceof RouteObservable && 
                ((RouteObservable)observable).getCalcType() == YNNaviWrapper.YNRouteCalcType.Calc_New &&
                getMainActivity()!=null && 
                !getMainActivity().isNewRouteRequested() && !getMainActivity().isNaviStarting()){
            // Reached only for a Calc_New route calculation while the activity reports neither a
            // pending new-route request nor navigation starting. Such a calculation is reported
            // with the same failure message as a failed switch.
            Toast.makeText(getContext(), R.string.failed_switch_toll, Toast.LENGTH_SHORT).show();
        }
    }
}
