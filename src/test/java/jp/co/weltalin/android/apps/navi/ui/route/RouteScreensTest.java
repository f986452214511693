package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.navi.history.NaviController;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import webapi.ReverseGeocoderStub;

/**
 * The route screens that route select's buttons open, the toll road guidance screens that the
 * engine's stand-in routes can't reach, opened by their screen type, and, for the fragments that no
 * screen type names, each shown over the start screen. Each shows its own views.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {

    private static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static MainActivity open(UIFragmentType type) {
        MainActivity activity = launch();
        activity.showFragment(type);
        ShadowLooper.idleMainLooper();
        assertEquals(type, activity.getCurrentFragmentType());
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

    /**
     * A toll road guidance screen, opened on the route searched on route select: the guidance sheet's
     * highway map button opens it, but it goes back to the general road screen as soon as it finds
     * that the route has no toll road section, and the engine's stand-in routes draw no such section.
     */
    private static MainActivity guiding(UIFragmentType type) throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        activity.showFragment(type);
        ShadowLooper.idleMainLooper();
        assertEquals(type, activity.getCurrentFragmentType());
        return activity;
    }

    @Test
    public void naviTollRoadShowsTheConfirmRouteButton() throws InterruptedException {
        shown(guiding(UIFragmentType.NAVI_TOLL_ROAD), R.id.btn_confirm_route);
    }

    @Test
    public void naviTollRoadOnSkewerShowsTheCarIcon() {
        shown(open(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER), R.id.car_icon);
    }

    @Test
    public void viaConfigOpensFromRouteSelectWithTheGoal() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option2));
        assertEquals(UIFragmentType.VIA_CONFIG, activity.getCurrentFragmentType());
        TextView goal = Taps.assertOnScreen(activity.findViewById(R.id.fragment_via_config_GoalPoint_Text));
        assertEquals("名古屋駅", goal.getText().toString());
        Taps.assertOnScreen(shown(activity, R.id.fragment_via_config_ViaOKButton));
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
            Taps.assertOnScreen(save.getDialog().findViewById(R.id.right_button))
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            ShadowLooper.idleMainLooper();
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
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    private static MainActivity tollRoadDetail() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        Taps.tap(shown(activity, R.id.route_select_toll_detail));
        assertEquals(UIFragmentType.TOLL_ROAD_DETAIL, activity.getCurrentFragmentType());
        return activity;
    }

    @Test
    public void tollRoadDetailListsTheRoutePoints() throws InterruptedException {
        shown(tollRoadDetail(), R.id.route_point_list);
    }

    @Test
    public void etcConfigDialogAppliesTheEtcSwitchOnOk() throws InterruptedException {
        MainActivity activity = tollRoadDetail();
        boolean etc = NaviController.instance.buildVehicleSnapshot().getEnabled();
        // the ETC button shows only on a route with tolls, which the engine's stand-in routes don't have
        shown(activity, R.id.toll_etc_config_button).performClick();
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
