/*
 * Switches the map between 2D and 3D and keeps its icon matching the current MapFacade dimension
 * mode. The icon is refreshed on every global layout pass, on MapStateHub notifications, and right
 * after each switch. A click logs which dimension it starts from, per UI fragment, then switches
 * and may collapse the bottom sheet. Listener and observer registration is tied to attach and
 * detach, and the map gesture callbacks are left empty.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Observable;

import beacon2.ActionLogger;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.ui.MapStateHub;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.MapDimensionMode;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

/**
 * 地図の2D/3D表示を切り替えるボタンを表す。
 */
public class SwitchMapDimensionImageButton extends TranslucentImageButton
                                implements MapGestureListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    public SwitchMapDimensionImageButton(Context context) {
        super(context);
    }

    public SwitchMapDimensionImageButton(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        scheduleFadeOut();
        this.setOnClickListener(this);
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Both registrations are removed again in onDetachedFromWindow.
        MapFacade.addMapViewListener(this);
        NaviStateHub.getInstance().addNaviSessionObserver(this);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.setOnClickListener(null);
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        MapFacade.removeMapViewListener(this);
        NaviStateHub.getInstance().removeNaviSessionObserver(this);

        super.onDetachedFromWindow();
    }

    /**
     * The icon shows the mode currently in effect: true selects the 3D drawable, false the 2D one.
     */
    private void setDimensionIcon(boolean mapDimensionMode3D) {
        if (mapDimensionMode3D) {
            this.setImageResource(R.drawable.btn_map_style_3d);
        } else {
            this.setImageResource(R.drawable.btn_map_style_2d);
        }
    }

    /**
     * Re-reads the mode on every layout pass so the icon follows changes made elsewhere. Skipped
     * when no main activity is available.
     */
    @Override
    public void onGlobalLayout() {
        if (getMainActivity() != null) {
            this.setDimensionIcon(MapFacade.getMapDimensionMode() == MapDimensionMode.THREE_DIMENSIONS);
        }
    }

    /**
     * Runs the superclass handler first, then refreshes the icon only for MapStateHub
     * notifications; other observables leave the icon unchanged.
     */
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (o instanceof MapStateHub) {
            this.setDimensionIcon(MapFacade.getMapDimensionMode() == MapDimensionMode.THREE_DIMENSIONS);
        }
    }

    /**
     * Switches the dimension the same way onClick does, but sends no tracking event and leaves the
     * bottom sheet alone. Does nothing without a main activity.
     */
    public void refreshDimension() {
        if (getMainActivity() != null) {
            MapFacade.toggleDimensionMode();
            this.setDimensionIcon(MapFacade.getMapDimensionMode() == MapDimensionMode.THREE_DIMENSIONS);
        }
    }

    /**
     * The MapGestureListener callbacks from here down are implemented empty; this button reacts to
     * none of them.
     */
    @Override
    public void onSingleTap(LatLng origin) {

    }

    @Override
    public void onLongPress(LatLng origin) {

    }

    @Override
    public void onTouchMove(LatLng origin, double heading, double pitch, double zoomLevel) {

    }

    @Override
    public void onZoomChange(double zoomLevel) {

    }

    @Override
    public void onRotate(double heading) {

    }

    @Override
    public void onTouch() {

    }

    @Override
    public void onTilted(double pitch) {

    }
    /**
     * Called while the map is still in 3D, before the switch. It sends label "4" for the navi
     * general road, toll road and normal drive fragments, with the category chosen per fragment.
     * Other fragments, or a null activity or logger, send nothing.
     */
    private void trackMapDimensionFrom3D(MainActivity mainActivity, ActionLogger mtracker){
        if (mainActivity!=null && mtracker!=null) {
            UIFragmentManager.UIFragmentType uiFragment = mainActivity.getCurrentUIFragmentType();
            if (uiFragment == null) return;
            switch (uiFragment) {
                case NAVI_GENERAL_ROAD:
                    if (mtracker != null) {
                        AppLogger.writeDebug("devuser1", "navi_general > 3D " + mtracker);
                        mtracker.sendClickWithLabel("", "route_guide_maps", "mapstat_btn", "4");
                    }
                    break;
                case NAVI_TOLL_ROAD:
                    if (mtracker != null) {
                        AppLogger.writeDebug("devuser1", "navi_general > 3D " + mtracker);
                        mtracker.sendClickWithLabel("", "route_guide_maps", "mapstat_btn", "4");
                    }
                    break;
                case NORMAL_DRIVE:
                    if (mtracker != null) {
                        AppLogger.writeDebug("devuser1", "top > 3D " + mtracker);
                        mtracker.sendClickWithLabel("", "top", "mapstat_btn", "4");
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Same as trackMapDimensionFrom3D, but for a switch that starts in 2D: it sends label "3" with
     * the same fragment-to-category mapping.
     */
    private void trackMapDimensionFrom2D(MainActivity mainActivity, ActionLogger mtracker){
        if (mainActivity!=null && mtracker!=null) {
            UIFragmentManager.UIFragmentType uiFragment = mainActivity.getCurrentUIFragmentType();
            if (uiFragment == null) return;
            switch (uiFragment) {
                case NAVI_GENERAL_ROAD:
                    if (mtracker != null) {
                        AppLogger.writeDebug("devuser1", "navi_general > 2D " + mtracker);
                        mtracker.sendClickWithLabel("", "route_guide_maps", "mapstat_btn", "3");
                    }
                    break;
                case NAVI_TOLL_ROAD:
                    if (mtracker != null) {
                        AppLogger.writeDebug("devuser1", "navi_general > 2D " + mtracker);
                        mtracker.sendClickWithLabel("", "route_guide_maps", "mapstat_btn", "3");
                    }
                    break;
                case NORMAL_DRIVE:
                    if (mtracker != null) {
                        AppLogger.writeDebug("devuser1", "top > 2D " + mtracker);
                        mtracker.sendClickWithLabel("", "top", "mapstat_btn", "3");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tracking reads the mode before toggleDimensionMode, so the event records the starting
     * dimension. Moving it after the switch would swap the "3" and "4" labels.
     */
    @Override
    public void onClick(View view) {
        if (getMainActivity()!=null) {
            ActionLogger mtracker = getMainActivity().getActionLogger();
            if (MapFacade.getMapDimensionMode() == MapDimensionMode.THREE_DIMENSIONS) {
                trackMapDimensionFrom3D(getMainActivity(), mtracker);
            } else {
                trackMapDimensionFrom2D(getMainActivity(), mtracker);
            }

            MapFacade.toggleDimensionMode();
            this.setDimensionIcon(MapFacade.getMapDimensionMode() == MapDimensionMode.THREE_DIMENSIONS);

            // The bottom sheet is collapsed only when NaviController reports that suspending
            // navigation is not enabled.
            if (!NaviController.instance.isEnableSuspendNavi()) {
                NaviFragments.setBottomSheetState(false);
            }
        }

    }
}
