package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.Fragment;

import app.navi.NaviStateHub;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.RouteConditionTabView;
import jp.co.weltalin.android.apps.navi.ui.components.RouteSelectTab;
import jp.co.weltalin.android.apps.navi.ui.dialog.AvoidanceRouteDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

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
 * the positions that the location source hands over until the arrival; each guidance screen on the
 * way shows its content. (The engine's stand-in keeps the guidance in statics, so each guidance
 * test is a class of its own: TollRouteGuidanceTest, RerouteTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class RouteGuidanceTest {

    static final double[] TOKYO = {35.6812, 139.7671};
    static final double[] NAGOYA = {35.1709, 136.8815};

    static void drive(double fraction) {
        drive(TOKYO[0] + fraction * (NAGOYA[0] - TOKYO[0]), TOKYO[1] + fraction * (NAGOYA[1] - TOKYO[1]));
    }

    static void drive(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** The app started at Tokyo Station. */
    static MainActivity launch() {
        ShadowBuild.setManufacturer("SHARP");   // the device's location source is the LocationManager
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        drive(0);
        return activity;
    }

    /** Route select's routes from Tokyo Station to Nagoya Station. */
    static MainActivity routeSelect() throws InterruptedException {
        MainActivity activity = launch();
        List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
        activity.startRoute(new LocationModel(NAGOYA[0], NAGOYA[1], "名古屋駅", null, null, null, LocationType.GID, null), false);
        ShadowLooper.idleMainLooper();
        // Asked first whether to use an avoidance route (with VICS on): no; route select comes back a second later.
        for (Fragment dialog : activity.getSupportFragmentManager().getFragments()) {
            if (dialog instanceof AvoidanceRouteDialogFragment) Taps.tap(dialog.requireView().findViewById(R.id.btn_not_use));
        }
        awaitSearch(before);
        assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
        return activity;
    }

    /**
     * Waits until the engine has answered route select's search (each search gives new route objects):
     * after the avoidance dialog, route select comes back on a java.util.Timer, in real time.
     */
    static void awaitSearch(List<YNNaviWrapper.RouteData> before) throws InterruptedException {
        for (int i = 0; i < 600 && NaviStateHub.getInstance().getRoutes().equals(before); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals(before, NaviStateHub.getInstance().getRoutes());
    }

    /** Taps route select's tab of the condition. */
    static void tab(MainActivity activity, ConditionTab condition) {
        RouteSelectTab tabs = activity.findViewById(R.id.route_select_tab);
        for (RouteConditionTabView tab : tabs.items) {
            if (tab.getMCondition() == condition) Taps.tap(tab);
        }
    }

    /** Route select's toll route tab (the engine's route for the toll road condition). */
    static void tollTab(MainActivity activity) {
        tab(activity, ConditionTab.HIGHWAY);
    }

    /** A button of the guidance sheet, as its Dart side sends it. */
    static void sheet(String button) {
        new BasicMessageChannel<>(FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger(),
                "dev.flutter.pigeon.NativeNaviApi." + button, new StandardMessageCodec()).send(null, reply -> { });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRouteToAPlaceIsSearchedShownGuidedToTheArrivalAndRemembered() throws InterruptedException {
        MainActivity activity = routeSelect();
        // The routes that route select shows: 267.5 km on the great circle, at the engine's 40 km/h
        YNNaviWrapper.RouteData route = NaviStateHub.getInstance().getRoutes().get(0);
        assertEquals(267536, route.jamDistance, 1);
        assertEquals(267536 / 11.1, route.totalTime, 1);

        tab(activity, ConditionTab.RECOMMEND);   // the general road route
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        for (double fraction : new double[] {0.25, 0.5, 0.75}) {
            drive(fraction);
            assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
            int left = NaviStateHub.getInstance().getRouteResult().currentPoint.laneInfo.destinationDistance;
            assertEquals(route.jamDistance * (1 - fraction), left, 1000);
            // the guidance screen's footer shows the distance left
            TextView info = Taps.assertOnScreen(activity.findViewById(R.id.destinationInfo));
            assertTrue(info.getText().toString().contains(UiUtils.formatDistance(left)));
        }
        // A touch on the map reads the map; back returns to the guidance.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 200, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 240, 200, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NAVI_READ_MAP, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.zoom_in));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The route button confirms the route; the guidance sheet's route button (Dart) returns.
        Taps.tap(activity.findViewById(R.id.confirmRoute));
        assertEquals(UIFragmentType.NAVI_CONFIRM_ROUTE, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.destinationLayout3));
        sheet("showRoute");
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        drive(1);
        assertEquals(UIFragmentType.NAVI_ARRIVED, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.fragment_btn_bottom_bar));

        activity.onBackPressed(); // ends the guidance
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        RouteScreensFromMenuTest.fromMenu(activity, UIFragmentType.DESTINATION_HISTORY);
        ListView history = activity.findViewById(R.id.destinationhistory_listview);
        assertEquals("名古屋駅", ((LocationModel) history.getAdapter().getItem(0)).getName());
    }
}
