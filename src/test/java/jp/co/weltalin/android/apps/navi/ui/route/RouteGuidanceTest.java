package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.Fragment;

import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.InputAppbar;
import jp.co.weltalin.android.apps.navi.ui.components.RouteConditionTabView;
import jp.co.weltalin.android.apps.navi.ui.components.RouteSelectTab;
import jp.co.weltalin.android.apps.navi.ui.dialog.AvoidanceRouteDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.KeywordSearchTest;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import webapi.LocalSearchStub;

/**
 * A route from the present location to a place, as the search and place screens start one: the
 * engine searches it, route select shows it, its start button starts guidance, and guidance follows
 * the positions that the location source hands over until the arrival; each guidance screen on the
 * way shows its content. (The engine's stand-in keeps the guidance in statics, so each guidance
 * test is a class of its own: TollRouteGuidanceTest, RerouteTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /**
     * The app started at Tokyo Station, in a new process: the engine's wrapper, the navi settings and
     * the reverse geocoder's URL, kept in static fields by an earlier test's application, are made again.
     */
    static MainActivity launch() {
        NaviController.instance = null;
        try {
            java.lang.reflect.Field wrapper = YNNaviWrapper.class.getDeclaredField("instance");
            wrapper.setAccessible(true);
            wrapper.set(null, null);
            java.lang.reflect.Field geocoder = APIReverseGeocoder.class.getDeclaredField("mUrl");
            geocoder.setAccessible(true);
            geocoder.set(APIReverseGeocoder.API, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        return routeSelect(launch(), NAGOYA, "名古屋駅");
    }

    /** Route select's routes from the present location to the place. */
    static MainActivity routeSelect(MainActivity activity, double[] goal, String name) throws InterruptedException {
        List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
        activity.startRoute(new LocationModel(goal[0], goal[1], name, null, null, null, LocationType.GID, null), false);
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

    /** Taps route select's tab of the condition (fails when route select shows none). */
    static void tab(MainActivity activity, ConditionTab condition) {
        RouteSelectTab tabs = activity.findViewById(R.id.route_select_tab);
        for (RouteConditionTabView tab : tabs.items) {
            if (tab.getMCondition() == condition) {
                Taps.tap(tab);
                return;
            }
        }
        throw new AssertionError("route select shows no tab of " + condition);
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
    public void aRouteToAPlaceIsSearchedShownGuidedToTheArrivalAndRemembered() throws Exception {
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
        View bar = Taps.assertOnScreen(activity.findViewById(R.id.fragment_btn_bottom_bar));
        // each of its buttons is one tap area that holds its label
        for (int id : new int[] {R.id.btnLeft, R.id.uikit_id_0158}) {
            View area = ((ViewGroup) bar.findViewById(id)).getChildAt(0).findViewById(R.id.button);
            TextView label = Taps.assertOnScreen(area.findViewById(R.id.label));
            assertTrue(label.getText().length() > 0);
            Taps.assertOnScreen(area);
        }
        Taps.screenshot(bar, "navi_arrived");
        Taps.tap(((ViewGroup) bar.findViewById(R.id.uikit_id_0158)).getChildAt(0).findViewById(R.id.button)); // ends the guidance
        assertFalse(activity.isNaviRunning());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        RouteScreensFromMenuTest.fromMenu(activity, UIFragmentType.DESTINATION_HISTORY);
        ListView history = activity.findViewById(R.id.destinationhistory_listview);
        assertEquals("名古屋駅", ((LocationModel) history.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aSearchedPlacesRouteButtonListsRoutesFromThePoints() throws Exception {
        try (LocalSearchStub server = new LocalSearchStub().add(new LocalSearchStub.Place("名古屋駅", "なごやえき",
                     "愛知県名古屋市中村区名駅1丁目", "23105", "0306", NAGOYA[0], NAGOYA[1]));
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"search\",\"Url\":\"" + server.searchUrl() + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = launch();
            for (int i = 0; i < 600 && !server.searchUrl().equals(AppInfo.API.getUrl("search")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // the user searches "名古屋", opens the result's detail and taps its route button
            Taps.tap(activity.findViewById(R.id.input_text_area));
            InputAppbar bar = activity.getShownFragment().requireView().findViewById(R.id.keywordSelectHeader);
            EditText box = Taps.assertOnScreen(bar.getInputBox().getEditView());
            box.setText("名古屋");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ShadowLooper.idleMainLooper();
            ListView list = activity.getShownFragment().requireView().findViewById(R.id.location_search_result_list)
                    .findViewById(R.id.list_item);
            for (int i = 0; i < 600 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            Taps.tapItem(list, 0);
            KeywordSearchTest.slideUp(Taps.assertOnScreen(activity.findViewById(R.id.ysnMiniView)));
            assertEquals(UIFragmentType.POI_DETAIL, activity.getCurrentFragmentType());
            List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
            Taps.tap(activity.findViewById(R.id.startNaviBtn));
            for (Fragment dialog : activity.getSupportFragmentManager().getFragments()) {
                if (dialog instanceof AvoidanceRouteDialogFragment) Taps.tap(dialog.requireView().findViewById(R.id.btn_not_use));
            }
            awaitSearch(before);
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            // the routes from Tokyo Station to the place: 267.5 km on the great circle
            assertEquals(267536, NaviStateHub.getInstance().getRoutes().get(0).jamDistance, 1000);
            // route select lists them in its tabs
            RouteSelectTab tabs = activity.findViewById(R.id.route_select_tab);
            assertTrue(tabs.items != null && tabs.items.length > 0);
            Taps.assertOnScreen(tabs.items[0]);
            Taps.assertOnScreen(activity.findViewById(R.id.route_select_navi_start));
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    @Test
    public void theConfirmRouteScreensBackAndReturnButtonGoBackToGuidance() throws InterruptedException {
        MainActivity activity = routeSelect();
        tab(activity, ConditionTab.RECOMMEND);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        drive(0.25);
        Taps.tap(activity.findViewById(R.id.confirmRoute));
        assertEquals(UIFragmentType.NAVI_CONFIRM_ROUTE, activity.getCurrentFragmentType());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        Taps.tap(activity.findViewById(R.id.confirmRoute));
        Taps.tap(activity.findViewById(R.id.routeGuidedButton));
        assertEquals(UIFragmentType.NAVI_GENERAL_ROAD, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.destinationInfo));
    }
}
