package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.banner.FooterMyRouteInfoFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.naviSoundOnly.NaviSoundOnlyFragment;
import jp.co.weltalin.android.apps.navi.ui.routeFb.RouteFbFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
