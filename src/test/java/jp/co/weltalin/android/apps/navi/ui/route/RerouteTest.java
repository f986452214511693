package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static jp.co.weltalin.android.apps.navi.ui.route.RouteGuidanceTest.*;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Guidance on route select's toll route, as RouteGuidanceTest starts it: driving on 200 m off
 * the route brings the reroute banner and a new route from the present position, which guidance then
 * follows.
 */
@RunWith(RobolectricTestRunner.class)
public class RerouteTest {

    /** A fix of a car driving at 40 km/h. */
    private static void driving(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setSpeed(11);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPositionOffTheRouteBringsANewRouteFromThere() throws InterruptedException {
        MainActivity activity = routeSelect();
        tollTab(activity);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        ShadowLooper.idleMainLooper();
        drive(0.5);
        // driving on 200 m off the line, square to it (the wrapper searches once the car has moved on off the route)
        double k = Math.cos(Math.toRadians(TOKYO[0])), east = (NAGOYA[1] - TOKYO[1]) * k, north = NAGOYA[0] - TOKYO[0];
        double length = Math.hypot(east, north), metre = 1 / 111195.0, latitude = 0, longitude = 0;
        List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
        for (double fraction = 0.5; fraction < 0.52 && NaviStateHub.getInstance().getRoutes().equals(before); fraction += 0.001) {
            latitude = TOKYO[0] + fraction * (NAGOYA[0] - TOKYO[0]) + 200 * metre * east / length;
            longitude = TOKYO[1] + fraction * (NAGOYA[1] - TOKYO[1]) - 200 * metre * north / length / k;
            driving(latitude, longitude);
        }
        awaitSearch(before);
        TextView banner = activity.findViewById(R.id.banner_fragment).findViewWithTag(BannerType.REROUTE_INFO.getTag());
        assertEquals("ルートを変更しました", Taps.assertOnScreen(banner).getText().toString());
        YNNaviWrapper.RouteData route = NaviStateHub.getInstance().getRoutes().get(0);
        assertEquals(latitude, route.points.get(0).distance, 1e-4);
        assertEquals(longitude, route.points.get(0).time, 1e-4);
        // driving on along the new route to Nagoya Station: no further search (a fix off the line guided along
        // would bring one), the distance left falls from the new route's own length, and its own toll stretch
        // (from a tenth of the way) shows the toll road screen
        List<YNNaviWrapper.RouteData> rerouted = NaviStateHub.getInstance().getRoutes();
        for (double fraction : new double[] {0, 0.05, 0.3, 0.6}) {
            driving(latitude + fraction * (NAGOYA[0] - latitude), longitude + fraction * (NAGOYA[1] - longitude));
            assertEquals(rerouted, NaviStateHub.getInstance().getRoutes());
            int left = NaviStateHub.getInstance().getRouteResult().currentPoint.laneInfo.destinationDistance;
            assertEquals(route.jamDistance * (1 - fraction), left, 100);
            assertEquals(fraction < 0.1 ? UIFragmentType.NAVI_GENERAL_ROAD : UIFragmentType.NAVI_TOLL_ROAD,
                    activity.getCurrentFragmentType());
        }
    }
}
