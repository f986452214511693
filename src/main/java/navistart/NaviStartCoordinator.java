package navistart;

import android.content.Intent;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MainActivityHolder;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

/**
 * The start of guidance as NaviStartMessageDialogFragment sees it: guidance has already started
 * (the route select screen's startNavi sent "start_navi" to OnNaviService and showed the guidance
 * screen) when the notice asks. Its cancel button takes the start back: guidance stops in the
 * activity, the start screen comes back and the service is told "stop_navi", as the stop button's
 * own stop does.
 */
public class NaviStartCoordinator {

    public static final NaviStartCoordinator instance = new NaviStartCoordinator();

    private NaviStartCoordinator() {
    }

    public void onStartCanceled() {
        MainActivity activity = MainActivityHolder.getMainActivity();
        if (activity == null) {
            return;
        }
        activity.stopNavi();
        activity.changeUIFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);
        Intent intent = new Intent(activity, OnNaviService.class);
        intent.putExtra("send", "stop_navi");
        activity.startService(intent);
    }
}
