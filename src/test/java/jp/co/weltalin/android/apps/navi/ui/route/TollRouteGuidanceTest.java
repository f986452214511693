package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static jp.co.weltalin.android.apps.navi.ui.route.RouteGuidanceTest.*;

import android.widget.TextView;

import java.util.List;

import app.navi.NaviStateHub;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.RouteSelectTab;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Route select's toll route tab, as RouteGuidanceTest reaches route select: guidance on it shows the
 * toll road screens on the toll stretch (and the facility line that the toll road screen's switch
 * opens) and the general road screen before the entrance and after the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class TollRouteGuidanceTest {

    @Test
    public void theTollRouteIsGuidedWithTheTollRoadScreensOnItsTollStretch() throws InterruptedException {
        MainActivity activity = routeSelect();
        // the toll route is a tab of its own beside the general road route
        assertEquals(2, ((RouteSelectTab) activity.findViewById(R.id.route_select_tab)).items.length);
        tollTab(activity);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        ShadowLooper.idleMainLooper();
        drive(0.05);   // before the entrance, a tenth of the way
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        drive(0.3);
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.btn_confirm_route));
        // the toll road screen's switch shows the toll road's facilities in a line
        Taps.tap(activity.findViewById(R.id.btn_switch_portrait));
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.car_icon));
        drive(0.6);
        assertEquals(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER, activity.getCurrentFragmentType());
        drive(0.95);   // past the exit, a tenth before the goal
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
    }
}
