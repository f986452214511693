/*
 * Shows the guidance arrow or lane image for the current route point and keeps it in step with
 * route status notifications from NaviStateHub. If navigation is already running when the view is
 * built, it draws the hub's current route result at once; after that, each ObjectObservable update
 * passes its value to updateArrow. Registration happens in the constructor and again on attach,
 * with a remove first so the view is listed once, and ends on detach. Nothing is set up in edit
 * mode or when the context is not MainActivity.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageView;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.observable.ObjectObservable;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import app.navi.NaviStateHub;

public class DirectionalArrowImageView extends BaseImageView implements Observer {
    public DirectionalArrowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode() || getMainActivity() == null) {
            return;
        }

        if (getMainActivity().isNaviRunning()) {
            updateArrow(NaviStateHub.getInstance().getRouteResult());
        }
        NaviStateHub.getInstance().addRouteStatusObserver(this);
    }

    /**
     * Picks the image in tiers. A tunnel point gets the tunnel image; otherwise the point's
     * distance value chooses lane images (8), a cleared image (7) or the cross index switch. A
     * null snapshot or null point clears the image.
     */
    private void updateArrow(YNNaviWrapper.GuidanceSnapshot data) {
        if (data != null && data.currentPoint != null) {
            // Whether the snapshot carries highway groups. It picks the alternate image for cross
            // indexes 1, 2, 4 and 5 only.
            boolean autoRouteLabel = data.groups != null;
            if (data.currentPoint.hasTunnel) {
                setImageResource(R.drawable.tn_routelab_seg);
            } else {
                int cross = data.currentPoint.crossIndex;
                switch (data.currentPoint.distance) {
                    case 8:
                        if (getMainActivity().getRouteLocations() != null) {
                            ArrayList<LocationModel> lanes = getMainActivity().getRouteLocations();
                            if (data.currentPoint.laneInfo != null && lanes.size() > 1) {
                                // Lanes left after subtracting the passed count: for example, 4
                                // route locations with passNum 2 give 2 and lane_f02. Counts
                                // outside 1 to 3, fewer than two locations or missing lane info
                                // leave the current image unchanged.
                                int count = lanes.size() - data.currentPoint.laneInfo.passNum;
                                if (count == 1) {
                                    setImageResource(R.drawable.lane_f01);
                                } else if (count == 2) {
                                    setImageResource(R.drawable.lane_f02);
                                } else if(count == 3) {
                                    setImageResource(R.drawable.lane_f03);
                                }
                            }
                        }
                        break;
                    case 7:
                        setImageDrawable(null);
                        break;
                    default:
                        // Cross indexes 0 to 7 each map to a turn image; -1 and any other value
                        // clear the image.
                        switch (cross) {
                            case -1:
                                setImageDrawable(null);
                                break;
                            case 0:
                                setImageResource(R.drawable.tn_route_left_md);
                                break;
                            case 1:
                                if (autoRouteLabel) {
                                    setImageResource(R.drawable.tn_routef_lr);
                                } else {
                                    setImageResource(R.drawable.tn_route_lf);
                                }
                                break;
                            case 2:
                                if (autoRouteLabel) {
                                    setImageResource(R.drawable.tn_routef_ls);
                                } else {
                                    setImageResource(R.drawable.tn_route_ls);
                                }
                                break;
                            case 3:
                                setImageResource(R.drawable.tn_route_ut);
                                break;
                            case 4:
                                if (autoRouteLabel) {
                                    setImageResource(R.drawable.tn_routef_rs);
                                } else {
                                    setImageResource(R.drawable.tn_route_rs);
                                }
                                break;
                            case 5:
                                if (autoRouteLabel) {
                                    setImageResource(R.drawable.tn_routef_rr);
                                } else {
                                    setImageResource(R.drawable.tn_route_rr);
                                }
                                break;
                            case 6:
                                setImageResource(R.drawable.tn_route_right_md);
                                break;
                            case 7:
                                setImageResource(R.drawable.tn_route_p);
                                break;
                            default:
                                setImageDrawable(null);
                                break;
                        }
                        break;
                }
            }
        } else {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode() || getMainActivity() == null) {
            return;
        }
        // Removing before adding keeps a single registration even though the constructor already
        // added this view.
        NaviStateHub.getInstance().removeRouteStatusObserver(this);
        NaviStateHub.getInstance().addRouteStatusObserver(this);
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
            // The value is handled as a GuidanceSnapshot, and null clears the image.
            updateArrow(obj.getValue());
        }
    }
}
