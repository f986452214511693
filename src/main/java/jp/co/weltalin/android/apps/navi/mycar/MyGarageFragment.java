package jp.co.weltalin.android.apps.navi.mycar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;

/**
 * The my-garage tab (UIFragmentType.MY_GARAGE), written from its callers: the bottom navigation's
 * garage tab, the Flutter my-car sheet's showMyGarage and the yjcarnavi://mygarage scheme open it
 * by type. The garage page itself is the Flutter main fragment's, which MainActivity switches to
 * the garage (NaviFragments.controlFlutterFragment) when this screen is shown; this screen holds
 * the place of the tab in the screen history and hides the banner (NaviFragments.updateBannerLayout).
 * Back goes to the screen before it, as the drive record opened from the garage does.
 */
public class MyGarageFragment extends AbstractUIFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_garage, container, false);
    }

    @Override
    public void onBackPressed() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
    }
}
