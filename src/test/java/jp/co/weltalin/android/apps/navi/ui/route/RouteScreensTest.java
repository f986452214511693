package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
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
 * The route and guidance screens, each opened the way the app opens it: MainActivity's screen
 * manager (showFragment of its type), or, for the fragments that no screen type names, shown over
 * the start screen. Each shows its own views.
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
    public void normalReadMapAndMyRouteConfigOpen() {
        assertNotNull(open(UIFragmentType.NORMAL_READ_MAP).getCurrentFragment().getView());
        assertNotNull(open(UIFragmentType.MYROUTE_CONFIG).getCurrentFragment().getView());
    }

    @Test
    public void naviSuspendShowsTheIllustrationButton() {
        shown(open(UIFragmentType.NAVI_SUSPEND), R.id.illustration_button);
    }

    @Test
    public void parkingAdjusterShowsTheHereButton() {
        shown(open(UIFragmentType.PARKING_AJUSTER), R.id.parkingplace_setting_here_button);
    }

    @Test
    public void safetyDriveModeConfigShowsItsAppBar() {
        shown(open(UIFragmentType.SAFETY_DRIVE_MODE_CONFIG), R.id.rgHeaderArea);
    }

    @Test
    public void viaConfigShowsTheGoal() {
        shown(open(UIFragmentType.VIA_CONFIG), R.id.fragment_via_config_GoalPoint_Text);
    }

    @Test
    public void myRouteDetailShowsItsAppBar() {
        shown(open(UIFragmentType.MYROUTE_DETAIL), R.id.top_bar);
    }

    @Test
    public void naviArrivedShowsTheFeedbackButtons() {
        shown(open(UIFragmentType.NAVI_ARRIVED), R.id.fragment_btn_bottom_bar);
    }

    @Test
    public void naviConfirmRouteShowsTheRouteButton() {
        shown(open(UIFragmentType.NAVI_CONFIRM_ROUTE), R.id.routeGuidedButton);
    }

    @Test
    public void naviGeneralRoadShowsTheConfirmRouteButton() {
        shown(open(UIFragmentType.NAVI_GENERAL_ROAD), R.id.confirmRoute);
    }

    private static View showOver(Fragment fragment) {
        MainActivity activity = launch();
        activity.showFragment(fragment);
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.isResumed());
        return fragment.requireView();
    }

    @Test
    public void naviSoundOnlyShowsTheStopButton() {
        assertNotNull(showOver(new NaviSoundOnlyFragment()).findViewById(R.id.stop_navi_button));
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
