/*
 * Holds a single RerouteButton whose visibility follows the navigation state. The button exists
 * only when the context is MainActivity; otherwise naviButton stays null and update returns at
 * once. Initial visibility comes from NaviStateHub.isNaviRunning. Later changes come from the
 * navi-session observer registered while the view is attached.
 */
package jp.co.weltalin.android.apps.navi.ui.view.viewGroup;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Observable;
import java.util.Observer;

import app.navi.NaviStateHub;
import app.observable.LocationObservable;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.RerouteButton;

public class NaviButtonRelativeLayout extends ActivityAwareRelativeLayout implements Observer {

    private RerouteButton naviButton;

    public NaviButtonRelativeLayout(Context context) {
        super(context);

        if (context != null) {
            if (getMainActivity() != null) {

                // The container takes the frame_button_map id only on this path, so a view built
                // without a MainActivity host has no id.
                setId(R.id.frame_button_map);

                naviButton = new RerouteButton(context, null);
                if (NaviStateHub.getInstance().isNaviRunning()) {
                    naviButton.setVisibility(View.VISIBLE);
                } else {
                    naviButton.setVisibility(View.GONE);
                }

                layoutButton(context);
                addView(naviButton);
            }
        }
    }

    /**
     * Only normalParam is applied to the button. In landscape it is centred vertically and placed
     * to the right of frame_guide_index; in portrait it sits below the divider view.
     */
    private void layoutButton(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        LayoutParams normalParam = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.navi_button_width),
                getResources().getDimensionPixelSize(R.dimen.navi_button_height));

        LayoutParams speedParam = new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.speed_width),
                getResources().getDimensionPixelSize(R.dimen.speed_height));


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向き
            normalParam.addRule(RelativeLayout.CENTER_VERTICAL);
            normalParam.addRule(RelativeLayout.RIGHT_OF, R.id.frame_guide_index);
            speedParam.setMargins(0, getResources().getDimensionPixelSize(R.dimen.space_speed_top), 0, 0);
        } else {
            // 縦向き
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.left_side_unit), 0, 0, 0);
            speedParam.addRule(RelativeLayout.BELOW, R.id.divider);
            normalParam.addRule(RelativeLayout.BELOW, R.id.divider);
        }

        naviButton.setLayoutParams(normalParam);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes on each attach. Detach unsubscribes after super, so a detached view gets no
        // session updates.
        NaviStateHub.getInstance().addNaviSessionObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NaviStateHub.getInstance().removeNaviSessionObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Without a MainActivity host there is no button to update.
        if (naviButton == null) {
            return;
        }
        if (observable instanceof LocationObservable) {
            // An active session shows both the container and the button. An inactive one hides
            // only the button and leaves the container's own visibility as it was.
            if (((LocationObservable)observable).isActive()) {
                setVisibility(VISIBLE);
                naviButton.setVisibility(View.VISIBLE);
            } else if (getMainActivity() != null && !getMainActivity().isTouchDisabled()) {
                naviButton.setVisibility(View.GONE);
            } else {
                naviButton.setVisibility(View.GONE);
            }
        }
    }

}
