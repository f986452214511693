/*
 * Shows the sound-only navigation screen. When the view is created, it inflates the layout, keeps
 * the stop button and subscribes to NaviStateHub as an active observer. It then starts navigation
 * if none is running and leaves the screen again if that start fails; onDestroyView drops the
 * subscription.
 */
package jp.co.weltalin.android.apps.navi.ui.naviSoundOnly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Observable;
import java.util.Observer;

import app.navi.NaviStateHub;
import app.observable.BooleanObservable;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.view.imageButton.StopNaviImageButton;

public class NaviSoundOnlyFragment extends AbstractUIFragment implements Observer {
    private StopNaviImageButton mStopNaviButton = null;

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the stop button's confirmation dialog,
        // and does nothing before onCreateView has bound the button.
        if (mStopNaviButton != null) mStopNaviButton.showStopDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navi_sound_only, container, false);
        mStopNaviButton = (StopNaviImageButton) view.findViewById(R.id.stop_navi_button);

        if (getMainActivity() != null) {
            NaviStateHub.getInstance().addActiveObserver(this);
            // Navigation is started only when the activity reports none running, and popFragment
            // runs only when startNavigation returns false.
            if(!getMainActivity().isNaviRunning()) {
                if(!getMainActivity().startNavigation()) {
                    getMainActivity().popFragment();
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        NaviStateHub.getInstance().removeActiveObserver(this);
        super.onDestroyView();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof BooleanObservable) {
            BooleanObservable b = (BooleanObservable) o;
        }
    }
}
