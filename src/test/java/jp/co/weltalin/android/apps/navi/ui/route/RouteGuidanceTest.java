package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navi.NaviStateHub;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.dialog.AvoidanceRouteDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * A route from the present location to a place, as the search and place screens start one: the
 * engine searches it, route select shows it, its start button starts guidance, and guidance follows
 * the positions that the location source hands over until the arrival.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteGuidanceTest {

    private static final double[] TOKYO = {35.6812, 139.7671};
    private static final double[] NAGOYA = {35.1709, 136.8815};

    private static void drive(double fraction) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(TOKYO[0] + fraction * (NAGOYA[0] - TOKYO[0]));
        fix.setLongitude(TOKYO[1] + fraction * (NAGOYA[1] - TOKYO[1]));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRouteToAPlaceIsSearchedShownGuidedToTheArrivalAndRemembered() throws InterruptedException {
        ShadowBuild.setManufacturer("SHARP");   // the device's location source is the LocationManager
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        drive(0);

        activity.startRoute(new LocationModel(NAGOYA[0], NAGOYA[1], "名古屋駅", null, null, null, LocationType.GID, null), false);
        ShadowLooper.idleMainLooper();
        // Asked first whether to use an avoidance route: no; route select comes back a second later.
        for (Fragment dialog : activity.getSupportFragmentManager().getFragments()) {
            if (dialog instanceof AvoidanceRouteDialogFragment) Taps.tap(dialog.requireView().findViewById(R.id.btn_not_use));
        }
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
        // The routes that route select shows: 267.5 km on the great circle, at the engine's 40 km/h
        YNNaviWrapper.RouteData route = NaviStateHub.getInstance().getRoutes().get(0);
        assertEquals(267536, route.jamDistance, 1);
        assertEquals(267536 / 11.1, route.totalTime, 1);

        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        for (double fraction : new double[] {0.25, 0.5, 0.75}) {
            drive(fraction);
            assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
            int left = NaviStateHub.getInstance().getRouteResult().currentPoint.laneInfo.destinationDistance;
            assertEquals(route.jamDistance * (1 - fraction), left, 1000);
        }
        drive(1);
        assertEquals(UIFragmentType.NAVI_ARRIVED, activity.getCurrentFragmentType());

        activity.showFragment(UIFragmentType.DESTINATION_HISTORY);
        ShadowLooper.idleMainLooper();
        ListView history = activity.findViewById(R.id.destinationhistory_listview);
        assertEquals("名古屋駅", ((LocationModel) history.getAdapter().getItem(0)).getName());
    }
}
