package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.banner.FooterMyRouteInfoFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.dialog.AvoidanceRouteDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.naviSoundOnly.NaviSoundOnlyFragment;
import jp.co.weltalin.android.apps.navi.ui.routeFb.RouteFbFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The route and guidance screens, each opened the way the app opens it: from route select,
 * MainActivity's screen manager (showFragment of its type), or, for the fragments that no screen type
 * names, shown over the start screen. Each shows its own views.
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
        View view = activity.getCurrentFragment().requireView().findViewById(id);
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
    public void myRouteSelectShowsItsList() {
        assertNotNull(open(UIFragmentType.MYROUTE_SELECT).getCurrentFragment().getView());
    }

    @Test
    public void normalReadMapOpens() {
        assertNotNull(open(UIFragmentType.NORMAL_READ_MAP).getCurrentFragment().getView());
    }

    @Test
    public void myRouteConfigOpens() {
        assertNotNull(open(UIFragmentType.MYROUTE_CONFIG).getCurrentFragment().getView());
    }

    @Test
    public void safetyDriveModeConfigShowsItsAppBar() {
        shown(open(UIFragmentType.SAFETY_DRIVE_MODE_CONFIG), R.id.rgHeaderArea);
    }

    @Test
    public void myRouteDetailShowsItsAppBar() {
        shown(open(UIFragmentType.MYROUTE_DETAIL), R.id.top_bar);
    }

    @Test
    public void naviGeneralRoadShowsTheConfirmRouteButton() {
        shown(guiding(UIFragmentType.NAVI_GENERAL_ROAD), R.id.confirmRoute);
    }

    @Test
    public void naviTollRoadShowsTheConfirmRouteButton() {
        shown(guiding(UIFragmentType.NAVI_TOLL_ROAD), R.id.btn_confirm_route);
    }

    @Test
    public void naviTollRoadOnSkewerShowsTheCarIcon() {
        shown(open(UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER), R.id.car_icon);
    }

    @Test
    public void driveRecordShowsItsAppBar() {
        shown(open(UIFragmentType.DRIVE_RECORD), R.id.drive_record_appbar);
    }

    /**
     * As a place's detail screen starts a route from a chosen departure: route select asks whether
     * to use an avoidance route (no), and shows the routes that the engine searched.
     */
    private static MainActivity routeSelect() {
        MainActivity activity = launch();
        List<YNNaviWrapper.RouteData> before = NaviStateHub.getInstance().getRoutes();
        activity.setDeparture(new LocationModel(35.681, 139.767, "Tokyo", null, null, null, LocationType.GID, null), false);
        activity.startRoute(new LocationModel(35.171, 136.882, "Nagoya", null, null, null, LocationType.GID, null), false);
        ShadowLooper.idleMainLooper();
        for (Fragment dialog : activity.getSupportFragmentManager().getFragments()) {
            if (dialog instanceof AvoidanceRouteDialogFragment) Taps.tap(dialog.requireView().findViewById(R.id.btn_not_use));
        }
        try {
            RouteGuidanceTest.awaitSearch(before);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertFalse(NaviStateHub.getInstance().getRoutes().isEmpty());
        return activity;
    }

    /** A guidance screen, opened on the route searched on route select. */
    private static MainActivity guiding(UIFragmentType type) {
        MainActivity activity = routeSelect();
        activity.showFragment(type);
        ShadowLooper.idleMainLooper();
        assertEquals(type, activity.getCurrentFragmentType());
        return activity;
    }

    @Test
    public void viaConfigOpensFromRouteSelectWithTheGoal() {
        MainActivity activity = routeSelect();
        Taps.tap(shown(activity, R.id.route_select_toolbar).findViewById(R.id.simple_alternative_option2));
        assertEquals(UIFragmentType.VIA_CONFIG, activity.getCurrentFragmentType());
        TextView goal = Taps.assertOnScreen(activity.findViewById(R.id.fragment_via_config_GoalPoint_Text));
        assertEquals("Nagoya", goal.getText().toString());
        Taps.assertOnScreen(shown(activity, R.id.fragment_via_config_ViaOKButton));
    }

    @Test
    public void routeSelectShowsTheTollDetailButton() {
        MainActivity activity = routeSelect();
        assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
        shown(activity, R.id.route_select_toll_detail);
    }

    private static MainActivity tollRoadDetail() {
        MainActivity activity = routeSelect();
        activity.getCurrentFragment().requireView().findViewById(R.id.route_select_toll_detail).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.TOLL_ROAD_DETAIL, activity.getCurrentFragmentType());
        return activity;
    }

    @Test
    public void tollRoadDetailListsTheRoutePoints() {
        shown(tollRoadDetail(), R.id.route_point_list);
    }

    @Test
    public void etcConfigDialogAppliesTheEtcSwitchOnOk() {
        MainActivity activity = tollRoadDetail();
        boolean etc = NaviController.instance.buildVehicleSnapshot().getEnabled();
        shown(activity, R.id.toll_etc_config_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOLL_ROAD_DETAIL_FRAGMENT")).getDialog();
        dialog.findViewById(R.id.etc_enable_switch).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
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
    public void naviSoundOnlyShowsTheStopButton() {
        assertNotNull(showOver(routeSelect(), new NaviSoundOnlyFragment()).findViewById(R.id.stop_navi_button));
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
