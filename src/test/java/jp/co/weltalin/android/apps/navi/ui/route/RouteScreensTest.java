package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.List;

import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.banner.FooterMyRouteInfoFragment;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.naviSoundOnly.NaviSoundOnlyFragment;
import jp.co.weltalin.android.apps.navi.ui.routeFb.RouteFbFragment;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import webapi.ReverseGeocoderStub;

/**
 * The route screens that route select's buttons open (the toll road detail of the toll route tab,
 * with each leg's distance and arrival time) and, for the fragments that no screen type names, each
 * shown over the start screen. Each shows its own views.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {

    private static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View shown(MainActivity activity, int id) {
        View view = activity.getShownFragment().requireView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    @Test
    public void normalDriveIsTheStartScreenWithItsInputBar() {
        MainActivity activity = launch();
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        shown(activity, R.id.app_bar);
    }

    @Test
    public void viaConfigOpensFromRouteSelectWithTheGoal() throws Exception {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option2));
        assertEquals(UIFragmentType.VIA_CONFIG, activity.getCurrentFragmentType());
        TextView goal = Taps.assertOnScreen(activity.findViewById(R.id.fragment_via_config_GoalPoint_Text));
        assertEquals("名古屋駅", goal.getText().toString());
        Taps.assertOnScreen(shown(activity, R.id.fragment_via_config_ViaOKButton));
        // a departure two hours on, then an arrival: each time back on route select, searched again for it
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        String hhmm = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        for (int choice : new int[] {R.id.start, R.id.uikit_id_02f8}) {
            if (choice != R.id.start) {
                Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option2));
            }
            Taps.tap(shown(activity, R.id.time));
            AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("start_goal_time")).getDialog();
            Taps.tap(dialog.findViewById(R.id.uikit_id_01b6));
            Taps.tap(dialog.findViewById(choice));
            ((DatePicker) Taps.assertOnScreen(dialog.findViewById(R.id.uikit_id_01c1)))
                    .updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
            TimePicker time = Taps.assertOnScreen(dialog.findViewById(R.id.time));
            time.setHour(at.get(Calendar.HOUR_OF_DAY));
            time.setMinute(at.get(Calendar.MINUTE));
            Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
            Taps.tap(activity.findViewById(R.id.common_app_bar).findViewById(R.id.simple_alternative_back));
            RouteGuidanceTest.awaitSearch(before);
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            // route select's departure ("M/d HH:mm発") or arrival ("HH:mm着")
            TextView shownTime = activity.findViewById(choice == R.id.start ? R.id.route_id_04eb : R.id.route_id_04e2);
            assertTrue(shownTime.getText().toString(), shownTime.getText().toString().contains(hhmm));
        }
    }

    @Test
    public void aMyRouteSavedFromRouteSelectOpensItsDetailAndIsStoredOnce() throws Exception {
        try (ReverseGeocoderStub geocoder = new ReverseGeocoderStub();
             AppInfoServerStub appInfo = new AppInfoServerStub("{\"Result\":[{\"Category\":\"app_url\",\"Urls\":"
                     + "[{\"Type\":\"reversegeocoder\",\"Url\":\"" + geocoder.url() + "\"}]}]}")) {
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = RouteGuidanceTest.routeSelect();
            for (int i = 0; i < 600 && !geocoder.url().equals(AppInfo.API.getUrl("reversegeocoder")); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            int stored = NaviController.instance.getMyRoutes(20).size();
            // the toolbar's menu, its my route row, then the save dialog's save button (its labels take the touch's end)
            Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option3));
            ViewGroup screen = (ViewGroup) activity.getShownFragment().requireView();
            Taps.tapItem((ListView) screen.getChildAt(screen.getChildCount() - 1), 1);
            SimpleDialog save = null;
            for (int i = 0; i < 600 && save == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof SimpleDialog) save = (SimpleDialog) f;
                }
            }
            Taps.tap(save.getDialog().findViewById(R.id.right_button));
            // the next dialog's button that opens the detail: its label is a hidden (blank) string, and
            // AlertDialog hides a button without a label, so it is pressed as the dialog holds it
            AlertDialog sent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(sent.isShowing());
            sent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(UIFragmentType.MYROUTE_DETAIL, activity.getCurrentFragmentType());
            Taps.assertOnScreen(activity.findViewById(R.id.top_bar));
            assertEquals(stored + 1, NaviController.instance.getMyRoutes(20).size());
            MyRouteDataModel route = activity.getSelectedMyRoute();
            assertEquals("名古屋駅", route.getRouteTitle());
            // the detail's back goes to my routes, which lists the route once
            Taps.tap(activity.findViewById(R.id.top_bar).findViewById(R.id.simple_alternative_back));
            assertEquals(UIFragmentType.MYROUTE_SELECT, activity.getCurrentFragmentType());
            ListView routes = (ListView) shown(activity, R.id.start_id_01db);
            assertEquals(stored + 1, routes.getCount());
            int named = 0;
            for (int i = 0; i < routes.getCount(); i++) {
                if ("名古屋駅".equals(((MyRouteDataModel) routes.getItemAtPosition(i)).getRouteTitle())) named++;
            }
            assertEquals(1, named);
            Taps.assertOnScreen(routes.getChildAt(routes.getCount() - 1).findViewById(R.id.title));
            // my routes' close goes back to route select, whose back goes back to the main screen
            Taps.tap(RouteScreensFromMenuTest.myRoutesClose(activity));
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_back));
            assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    /** The toll road detail of route select's toll route tab. */
    private static MainActivity tollRoadDetail() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        RouteGuidanceTest.tollTab(activity);
        Taps.tap(shown(activity, R.id.route_select_toll_detail));
        assertEquals(UIFragmentType.TOLL_ROAD_DETAIL, activity.getCurrentFragmentType());
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void tollRoadDetailListsEachLegWithItsDistanceAndArrival() throws InterruptedException {
        MainActivity activity = tollRoadDetail();
        assertEquals("TOLLROAD", NaviController.instance.getRouteSelection().conditionName);
        YNNaviWrapper.RouteData route = NaviStateHub.getInstance().getRoutes().get(4);
        assertEquals("TOLLROAD", route.routeName);
        assertEquals("5,420", ((TextView) Taps.assertOnScreen(activity.findViewById(R.id.toll_etc_price))).getText().toString());
        ListView list = Taps.assertOnScreen(activity.findViewById(R.id.route_point_list));
        // start, the toll road's entrance and exit, the goal: each with the leg that leads to it and the time it is reached
        assertEquals(4, list.getAdapter().getCount());
        String[] names = {activity.getString(R.string.start_point), "入口IC", "出口IC", "名古屋駅"};
        int start = 0, seconds = 0, metres = 0;
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            RouteParams point = route.points.get(i);
            assertEquals(names[i], text(row, R.id.route_point_name));
            assertEquals(UiUtils.formatDistance(point.mode), text(row, R.id.route_point_distance));
            metres += point.mode;
            seconds += point.priority;
            if (i == 0) start = minutes(text(row, R.id.route_point_time));
            assertEquals(seconds / 60.0, (minutes(text(row, R.id.route_point_time)) - start + 1440) % 1440, 1.0);
        }
        // the legs make up the route: its length and its time
        assertEquals(route.jamDistance, metres, 2);
        assertEquals(route.totalTime, seconds, 2);
    }

    @Test
    public void etcConfigDialogAppliesTheEtcSwitchOnOk() throws InterruptedException {
        MainActivity activity = tollRoadDetail();
        boolean etc = NaviController.instance.buildVehicleSnapshot().getEnabled();
        Taps.tap(shown(activity, R.id.toll_etc_config_button));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOLL_ROAD_DETAIL_FRAGMENT")).getDialog();
        Taps.tap(dialog.findViewById(R.id.etc_enable_switch));
        Taps.tap(dialog.findViewById(R.id.ok_btn));
        assertEquals(!etc, NaviController.instance.buildVehicleSnapshot().getEnabled());
    }

    private static View showOver(Fragment fragment) {
        return showOver(launch(), fragment);
    }

    private static View showOver(MainActivity activity, Fragment fragment) {
        activity.showFragment(fragment);
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.isResumed());
        return fragment.requireView();
    }

    @Test
    public void naviSoundOnlyShowsTheStopButton() throws InterruptedException {
        assertNotNull(showOver(RouteGuidanceTest.routeSelect(), new NaviSoundOnlyFragment()).findViewById(R.id.stop_navi_button));
    }

    @Test
    public void footerMyRouteInfoShowsItsPanel() {
        assertNotNull(showOver(new FooterMyRouteInfoFragment()).findViewById(R.id.footer_panel_myroute_info));
    }

    @Test
    public void routeFbShowsTheFeedbackEnd() {
        assertNotNull(showOver(new RouteFbFragment()).findViewById(R.id.feedback_end));
    }
}
