package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;

import app.domain.DomainRegistry;
import io.flutter.plugin.common.MethodChannel;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens that the Flutter sheet's buttons open (their Dart side sends what the button sends):
 * the guidance sheet's pause, the main sheet's parking place with its adjuster.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSheetTest {

    @Test
    public void theGuidanceSheetsPauseShowsTheSuspendedGuidance() throws InterruptedException {
        MainActivity activity = RouteGuidanceTest.routeSelect();
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        RouteGuidanceTest.drive(0.25);
        RouteGuidanceTest.sheet("pauseNavigation");
        assertEquals(UIFragmentType.NAVI_SUSPEND, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.navi_suspend_stop_button));
    }

    /**
     * The main sheet's parking button, as its Dart side sends it, for a user to whom the parking shortcut
     * was offered before: the code names the shortcut's id blank, which Android refuses, so a first offer
     * a second after the parking screen opens ends the app.
     */
    static void parkingButton(MainActivity activity) {
        DomainRegistry.getInstance().getServiceC().getServiceD().getShortcutShown().set(true);
        new MethodChannel(FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger(), "")
                .invokeMethod("showParkingPoint", null);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.PARKING_LOCATION, activity.getCurrentFragmentType());
    }

    @Test
    public void theParkingButtonMarksTheParkingPlaceWhichTheAdjusterMoves() {
        MainActivity activity = RouteGuidanceTest.launch();
        parkingButton(activity);
        Taps.assertOnScreen(activity.findViewById(R.id.parkingplace_posted_time_view));
        Taps.tap(activity.findViewById(R.id.simple_alternative_option2));
        assertEquals(UIFragmentType.PARKING_AJUSTER, activity.getCurrentFragmentType());
        Taps.assertOnScreen(activity.findViewById(R.id.parkingplace_setting_here_button));
    }
}
